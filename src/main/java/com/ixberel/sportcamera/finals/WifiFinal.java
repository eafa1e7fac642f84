/*
 * Distinct int codes for the preview socket's timeout and I/O exception cases.
 */
package com.ixberel.sportcamera.finals;

public class WifiFinal {

	public static final int PreviewSocketTimeout = 100;
	public static final int PreviewSocketIOException = 200;
	
}
