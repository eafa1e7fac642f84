/*
 * Declares how the result of a sent command is reported back. An implementer receives succeed or
 * failed together with an ActionTypes value naming the command and the raw reply bytes, whose
 * layout depends on that command.
 */
package com.ixberel.sportcamera.runnable;

/**
 * 发送指令的回调
 *
 */
public interface ResponseCallBack {

    /**
     * One constant per command kind, handed back with each reply so that a single callback
     * implementation can tell which request the bytes answer.
     */
    public enum ActionTypes {
        LOGIN,
        LOGOUT,
        HEART,
        SETTIME,
        FW_VERSION,
        CUR_STATUS,
        BAT_REMAIN,
        START_RTP,
        STOP_RTP,
        SET_RECORD_POLICY,
        GET_RECORD_POLICY,
        SET_RECORD_QUALITY,
        GET_RECORD_QUALITY,
        SET_RECORD_MODE,
        GET_RECORD_MODE,
        SET_RECORD_RESOLUTION,
        GET_RECORD_RESOLUTION,
        START_RECORD,
        PAUSE_RECORD,
        STOP_RECORD,
        PHOTO_RESOLUTION,
        TAKE_PHOTO,
        SET_WB_MODE,
        GET_WB_MODE,
        SET_EXPOSURE_MODE,
        GET_EXPOSURE_MODE,
        GET_SD_INFO,
        GET_TV_MODE,
        SET_TV_MODE,
        GET_OSD_MODE,
        SET_OSD_MODE,
        RECOVERY_DEFAULT_SET,
        PHOTO_NAME,
        VIDEO_NAME,
        D_CAM_DO_UPGRADE
    }

    ;

    /**
     * 请求成功
     *
     * @param actionType 动作类型
     * @param response   返回数据根据不同的actionType有差别
     */
    public void succeed(ActionTypes actionType, byte[] response);

    /**
     * 发送失败
     *
     * @param actionType 动作类型
     * @param response   返回的错误结果
     */
    public void failed(ActionTypes actionType, byte[] response);
}
