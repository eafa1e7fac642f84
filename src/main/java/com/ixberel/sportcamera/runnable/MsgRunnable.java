/*
 * Runs a receive loop on a UDP socket and reads the message code at byte 11 of each datagram. It
 * maps that code to a ResponseCallBack.ActionTypes value and posts succeed or failed to the
 * callback through the main handler, so the callback runs on that handler's thread. For most codes
 * byte 12 decides between succeed and failed, while a few codes are always reported as succeed.
 * Closing the socket from another thread makes the blocked receive throw, and the check at the top
 * of the next iteration then ends the loop.
 */
package com.ixberel.sportcamera.runnable;

import android.os.Handler;

import com.ixberel.utils.LogUtils;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;

/**
 * 系统命令线程
 *
 */
public class MsgRunnable implements Runnable {
    /**
     * May be null; packets are then still received, but nothing is dispatched.
     */
    private ResponseCallBack callBack;
    /**
     * Handler whose thread runs every succeed and failed call; it is used without a null check.
     */
    private Handler mainHandler;
    /**
     * Only read from in this class. Each iteration first checks that it is non-null and open.
     */
    private DatagramSocket sendSocket;
    /**
     * Replaced by a fresh packet every iteration; it is kept in a field but used only inside run.
     */
    private DatagramPacket inPacket;
    public MsgRunnable(Handler handler, DatagramSocket socket, ResponseCallBack callBack){
        this.mainHandler = handler;
        this.callBack = callBack;
        sendSocket = socket;
    }

    /**
     * Wraps the call in a Runnable posted to mainHandler, so succeed runs later on the handler's
     * thread and not on this receive thread. The parameters are final because the anonymous class
     * captures them.
     */
    private void handleSuccess(final ResponseCallBack callBack, final ResponseCallBack.ActionTypes type, final byte[] response) {
        if (null != callBack) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    callBack.succeed(type, response);
                }
            });
        }
    }

    /**
     * Mirror of handleSuccess for failed; it also does nothing when callBack is null.
     */
    private void handleFailure(final ResponseCallBack callBack, final ResponseCallBack.ActionTypes type, final byte[] response) {
        if (null != callBack) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    callBack.failed(type, response);
                }
            });
        }
    }

    @Override
    public void run() {
        // Each iteration handles at most one datagram.
        while (true) {
            // A new array is needed on every pass because it is handed to callbacks that run later
            // on another thread; one reused buffer would be overwritten by the next receive before
            // they read it. Unused tail bytes stay 0, so indexes 11 and 12 can always be read,
            // even for short packets.
            byte[] receiveData = new byte[1024];
            inPacket = new DatagramPacket(receiveData, receiveData.length);

            // Checked before each receive; once the socket is null or closed, the else branch
            // breaks and run returns.
            if (null != sendSocket && !sendSocket.isClosed()) {
                try {
                    // Blocks until a datagram arrives. If the socket is closed meanwhile this
                    // throws, the error is only printed, and the next check ends the loop.
                    sendSocket.receive(inPacket);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // A packet whose receive threw keeps its constructed length of 1024, so it is
                // skipped here; a datagram that fills all 1024 bytes is skipped too.
                if (null != inPacket && inPacket.getLength() != 1024) {
                    // getData returns the whole 1024-byte array, not a copy trimmed to the packet
                    // length, so receivers must work out the real length themselves.
                    byte[] response = inPacket.getData();
                    // Without a callback the packet is discarded without being decoded.
                    if (null != callBack) {
                        // byte 11 is the message code, byte 12 the result (0 = success)
                        switch (response[11]) {
                            // Codes 24, 23 and 22 are reported as succeed without looking at byte
                            // 12.
                            case 24:
                                handleSuccess(callBack, ResponseCallBack.ActionTypes.BAT_REMAIN, response);
                                break;
                            case 23:
                                handleSuccess(callBack,ResponseCallBack.ActionTypes.CUR_STATUS , response);
                                break;
                            case 22:
                                handleSuccess(callBack, ResponseCallBack.ActionTypes.FW_VERSION, response);
                                break;
                            // From here most codes check byte 12: 0 posts succeed, and any other
                            // value posts failed, with the same ActionTypes value either way.
                            case 17:
                                if (response[12] == 0) {
                                    handleSuccess(callBack, ResponseCallBack.ActionTypes.LOGIN, response);
                                } else {
                                    handleFailure(callBack, ResponseCallBack.ActionTypes.LOGIN, response);
                                }
                                break;
                            case 19:
                                if (response[12] == 0) {
                                    handleSuccess(callBack, ResponseCallBack.ActionTypes.LOGOUT, response);
                                } else {
                                    handleFailure(callBack, ResponseCallBack.ActionTypes.LOGOUT, response);
                                }                                break;
                            // For example, a datagram with byte 11 = 33 and byte 12 = 0 posts
                            // succeed(START_RTP, response); with byte 12 = 1 it posts
                            // failed(START_RTP, response).
                            case 33:
                                if (response[12] == 0) {
                                    handleSuccess(callBack, ResponseCallBack.ActionTypes.START_RTP, response);
                                } else {
                                    handleFailure(callBack, ResponseCallBack.ActionTypes.START_RTP, response);
                                }
                                break;
                            case 35:
                                if (response[12] == 0) {
                                    handleSuccess(callBack, ResponseCallBack.ActionTypes.STOP_RTP, response);
                                } else {
                                    handleFailure(callBack, ResponseCallBack.ActionTypes.STOP_RTP, response);
                                }
                                break;
                            // Codes 49 to 69 are matched one by one, so an unlisted value in that
                            // range, such as 50, reaches default and is dropped.
                            case 49:
                                if (response[12] == 0) {
                                    handleSuccess(callBack, ResponseCallBack.ActionTypes.SET_RECORD_POLICY, response);
                                } else {
                                    handleFailure(callBack, ResponseCallBack.ActionTypes.SET_RECORD_POLICY, response);
                                }
                                break;
                            case 51:
                                if (response[12] == 0) {
                                    handleSuccess(callBack, ResponseCallBack.ActionTypes.GET_RECORD_POLICY, response);
                                } else {
                                    handleFailure(callBack, ResponseCallBack.ActionTypes.GET_RECORD_POLICY, response);
                                }
                                break;
                            case 53:
                                if (response[12] == 0) {
                                    handleSuccess(callBack, ResponseCallBack.ActionTypes.SET_RECORD_MODE, response);
                                } else {
                                    handleFailure(callBack, ResponseCallBack.ActionTypes.SET_RECORD_MODE, response);
                                }
                                break;
                            case 55:
                                if (response[12] == 0) {
                                    handleSuccess(callBack, ResponseCallBack.ActionTypes.GET_RECORD_MODE, response);
                                } else {
                                    handleFailure(callBack, ResponseCallBack.ActionTypes.GET_RECORD_MODE, response);
                                }
                                break;
                            case 57:
                                if (response[12] == 0) {
                                    handleSuccess(callBack, ResponseCallBack.ActionTypes.SET_RECORD_RESOLUTION, response);
                                } else {
                                    handleFailure(callBack, ResponseCallBack.ActionTypes.SET_RECORD_RESOLUTION, response);
                                }
                                break;
                            case 59:
                                if (response[12] == 0) {
                                    handleSuccess(callBack, ResponseCallBack.ActionTypes.GET_RECORD_RESOLUTION, response);
                                } else {
                                    handleFailure(callBack, ResponseCallBack.ActionTypes.GET_RECORD_RESOLUTION, response);
                                }
                                break;
                            case 61:
                                if (response[12] == 0) {
                                    handleSuccess(callBack, ResponseCallBack.ActionTypes.SET_RECORD_QUALITY, response);
                                } else {
                                    handleFailure(callBack, ResponseCallBack.ActionTypes.SET_RECORD_QUALITY, response);
                                }
                                break;
                            case 63:
                                if (response[12] == 0) {
                                    handleSuccess(callBack, ResponseCallBack.ActionTypes.GET_RECORD_QUALITY, response);
                                } else {
                                    handleFailure(callBack, ResponseCallBack.ActionTypes.GET_RECORD_QUALITY, response);
                                }
                                break;
                            case 65:
                                if (response[12] == 0) {
                                    handleSuccess(callBack, ResponseCallBack.ActionTypes.START_RECORD, response);
                                } else {
                                    handleFailure(callBack, ResponseCallBack.ActionTypes.START_RECORD, response);
                                }
                                break;
                            case 67:
                                if (response[12] == 0) {
                                    handleSuccess(callBack, ResponseCallBack.ActionTypes.PAUSE_RECORD, response);
                                } else {
                                    handleFailure(callBack, ResponseCallBack.ActionTypes.PAUSE_RECORD, response);
                                }
                                break;
                            case 69:
                                if (response[12] == 0) {
                                    handleSuccess(callBack, ResponseCallBack.ActionTypes.STOP_RECORD, response);
                                } else {
                                    handleFailure(callBack, ResponseCallBack.ActionTypes.STOP_RECORD, response);
                                }
                                break;
                            case 81:
                                if (response[12] == 0) {
                                    handleSuccess(callBack, ResponseCallBack.ActionTypes.PHOTO_RESOLUTION, response);
                                } else {
                                    handleFailure(callBack, ResponseCallBack.ActionTypes.PHOTO_RESOLUTION, response);
                                }
                                break;
                            case 83:
                                if (response[12] == 0) {
                                    handleSuccess(callBack, ResponseCallBack.ActionTypes.TAKE_PHOTO, response);
                                } else {
                                    handleFailure(callBack, ResponseCallBack.ActionTypes.TAKE_PHOTO, response);
                                }
                                break;
                            // Codes 85 and 84 are reported as succeed whatever byte 12 holds, like
                            // 22 to 24.
                            case 85:
                                handleSuccess(callBack, ResponseCallBack.ActionTypes.VIDEO_NAME, response);
                                break;
                            case 84:
                                handleSuccess(callBack, ResponseCallBack.ActionTypes.PHOTO_NAME, response);
                                break;

                            // Codes 97 to 115 follow the same byte-12 rule.
                            case 97:
                                if (response[12] == 0) {
                                    handleSuccess(callBack, ResponseCallBack.ActionTypes.SET_WB_MODE, response);
                                } else {
                                    handleFailure(callBack, ResponseCallBack.ActionTypes.SET_WB_MODE, response);
                                }
                                break;

                            case 99:
                                if (response[12] == 0) {
                                    handleSuccess(callBack, ResponseCallBack.ActionTypes.GET_WB_MODE, response);
                                } else {
                                    handleFailure(callBack, ResponseCallBack.ActionTypes.GET_WB_MODE, response);
                                }
                                break;

                            case 101:
                                if (response[12] == 0) {
                                    handleSuccess(callBack, ResponseCallBack.ActionTypes.SET_OSD_MODE, response);
                                } else {
                                    handleFailure(callBack, ResponseCallBack.ActionTypes.SET_OSD_MODE, response);
                                }
                                break;

                            case 103:
                                if (response[12] == 0) {
                                    handleSuccess(callBack, ResponseCallBack.ActionTypes.GET_OSD_MODE, response);
                                } else {
                                    handleFailure(callBack, ResponseCallBack.ActionTypes.GET_OSD_MODE, response);
                                }
                                break;

                            case 113:
                                if (response[12] == 0) {
                                    handleSuccess(callBack, ResponseCallBack.ActionTypes.SET_EXPOSURE_MODE, response);
                                } else {
                                    handleFailure(callBack, ResponseCallBack.ActionTypes.SET_EXPOSURE_MODE, response);
                                }
                                break;

                            case 115:
                                if (response[12] == 0) {
                                    handleSuccess(callBack, ResponseCallBack.ActionTypes.GET_EXPOSURE_MODE, response);
                                } else {
                                    handleFailure(callBack, ResponseCallBack.ActionTypes.GET_EXPOSURE_MODE, response);
                                }
                                break;

                            // byte 11 is a signed Java byte, so codes above 127 appear as negative
                            // numbers: -127 is the unsigned value 129 (0x81), since -127 + 256 =
                            // 129.
                            case -127:
                                if (response[12] == 0) {
                                    handleSuccess(callBack, ResponseCallBack.ActionTypes.GET_SD_INFO, response);
                                } else {
                                    handleFailure(callBack, ResponseCallBack.ActionTypes.GET_SD_INFO, response);
                                }
                                break;
                            // As unsigned bytes, -107 is 149 (0x95) and -109 below is 147 (0x93).
                            case -107:
                                if (response[12] == 0) {
                                    handleSuccess(callBack, ResponseCallBack.ActionTypes.SET_TV_MODE, response);
                                } else {
                                    handleFailure(callBack, ResponseCallBack.ActionTypes.SET_TV_MODE, response);
                                }
                                break;
                            case -109:
                                if (response[12] == 0) {
                                    handleSuccess(callBack, ResponseCallBack.ActionTypes.GET_TV_MODE, response);
                                } else {
                                    handleFailure(callBack, ResponseCallBack.ActionTypes.GET_TV_MODE, response);
                                }
                                break;
                            // -95 is 161 (0xA1) as an unsigned byte.
                            case -95:
                                if (response[12] == 0) {
                                    handleSuccess(callBack, ResponseCallBack.ActionTypes.RECOVERY_DEFAULT_SET, response);
                                } else {
                                    handleFailure(callBack, ResponseCallBack.ActionTypes.RECOVERY_DEFAULT_SET, response);
                                }
                                break;
                            // -79 is 177 (0xB1) as an unsigned byte. This is the only case that
                            // logs bytes 11 and 12 before dispatching.
                            case -79:
                                LogUtils.e("response[11] ---------- " + response[11]);
                                LogUtils.e("response[12] ----------  " + response[12]);
                                if (response[12] == 0) {
                                    handleSuccess(callBack, ResponseCallBack.ActionTypes.D_CAM_DO_UPGRADE, response);
                                } else {
                                    handleFailure(callBack, ResponseCallBack.ActionTypes.D_CAM_DO_UPGRADE, response);
                                }
                                break;
                            // Any other code is ignored: no callback is posted, and the loop moves
                            // on to the next datagram.
                            default:
                                break;
                        }
                    }
                }

            } else {
                // The only break out of the loop; run then returns and the thread ends.
                break;
            }
        }
    }
}
