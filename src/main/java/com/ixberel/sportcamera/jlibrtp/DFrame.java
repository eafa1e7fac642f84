package com.ixberel.sportcamera.jlibrtp;

public class DFrame {
	public final int HeaderLen = 8;
	/**
	 * Bytes 4 and 5 are read only when lengthPkt exceeds the 8-byte header. aRawPkt must hold at
	 * least lengthPkt bytes.
	 */
	public  DFrame(byte[] aRawPkt,int lengthPkt){
		//Verify that packet is long enough of minimum is met and if it can is contain the full packet
		int finalPktLen = lengthPkt - HeaderLen;
		if(finalPktLen > 0){
			// The big-endian 16-bit length at bytes 4-5 must equal the byte count after the
			// header.
			int dgLen = ((aRawPkt[4] << 8) & 0xff00) | (aRawPkt[5] & 0xff);
			if(dgLen == finalPktLen){
				long chksumSrc = calculateChecksum(aRawPkt, lengthPkt);
				if(chksumSrc != 0){
					
				}
			}
		}
		
	}

	/**
	 * Inverted 16-bit ones' complement sum of big-endian byte pairs. An odd last byte is padded as
	 * the high byte. Example: 00 01 F2 03 sums to 0xF204 and returns 0x0DFB.
	 */
	static long calculateChecksum(byte buf[], int length) {
		int i = 0;
		long sum = 0;
		long data;

		// Handle all pairs
		while (length > 1) {
			data = (((buf[i] << 8) & 0xFF00) | ((buf[i + 1]) & 0xFF));
			sum += data;
			// 1's complement carry bit correction in 16-bits (detecting sign
			// extension)
			if ((sum & 0xFFFF0000) > 0) {
				// The sum stays below 0x20000, so one end-around carry fold is enough, e.g.
				// 0x10001 becomes 0x0002.
				sum = sum & 0xFFFF;
				sum += 1;
			}

			i += 2;
			length -= 2;
		}

		// Handle remaining byte in odd length buffers
		if (length > 0) {
			sum += (buf[i] << 8 & 0xFF00);

			// 1's complement carry bit correction in 16-bits (detecting sign
			// extension)
			if ((sum & 0xFFFF0000) > 0) {
				sum = sum & 0xFFFF;
				sum += 1;
			}
		}

		// Final 1's complement value correction to 16-bits
		sum = ~sum;
		sum = sum & 0xFFFF;
		return sum;

	}

}
