/*
 * A nested holder for an update description: a version string and a data object that carries one
 * list of app entries and one list of device entries. Each nested class is plain mutable state
 * with getters and setters and no checks, so any field or list can be null when never set. An
 * entry is reached through getData, then getApp or getDevice, then a list index.
 */
package com.ixberel.bean;

import java.util.List;

public class VersionBean_1 {

    /**
     * version sits beside data at the top level, separate from the per-entry AppVersion and
     * DeviceVersion strings.
     */
    private String version;
    private DataBean data;

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    /**
     * Static nested, so it is created without an outer VersionBean_1 instance.
     */
    public static class DataBean {
        private List<AppBean> app;
        private List<DeviceBean> device;

        /**
         * Returns the stored list itself, not a copy, so changes made through it change this bean.
         * It is null until setApp is called.
         */
        public List<AppBean> getApp() {
            return app;
        }

        public void setApp(List<AppBean> app) {
            this.app = app;
        }

        /**
         * Like getApp, it hands out the stored list, which is null until setDevice runs.
         */
        public List<DeviceBean> getDevice() {
            return device;
        }

        public void setDevice(List<DeviceBean> device) {
            this.device = device;
        }

        /**
         * One app entry. Its file length and code are ints that read 0 when unset, while
         * AppInstructionsFileLength is a String, so it must be parsed before any arithmetic.
         */
        public static class AppBean {
            private String AppName;
            private String AppVersion;
            private String AppVerify;
            /**
             * AppCode is an int, unlike DeviceCode in DeviceBean, which is a String.
             */
            private int AppCode;
            private int AppFileLength;
            private String AppFilePath;
            private String AppADImagePath;
            private String AppUpdataMsg;
            private String AppInstructionsFilePath;
            private String AppInstructionsFileLength;

            public String getAppName() {
                return AppName;
            }

            public void setAppName(String appName) {
                AppName = appName;
            }

            public String getAppVersion() {
                return AppVersion;
            }

            public void setAppVersion(String appVersion) {
                AppVersion = appVersion;
            }

            public int getAppCode() {
                return AppCode;
            }

            public void setAppCode(int code) {
                AppCode = code;
            }

            public String getAppFilePath() {
                return AppFilePath;
            }

            public void setAppFilePath(String appFilePath) {
                AppFilePath = appFilePath;
            }

            /**
             * A 0 here can mean the length was never set as well as a zero length.
             */
            public int getAppFileLength() {
                return AppFileLength;
            }

            public void setAppFileLength(int appFileLength) {
                AppFileLength = appFileLength;
            }

            public String getAppADImagePath() {
                return AppADImagePath;
            }

            public void setAppADImagePath(String appADImagePath) {
                AppADImagePath = appADImagePath;
            }

            public String getAppUpdataMsg() {
                return AppUpdataMsg;
            }

            public void setAppUpdataMsg(String appUpdataMsg) {
                AppUpdataMsg = appUpdataMsg;
            }

            public String getAppInstructionsFilePath() {
                return AppInstructionsFilePath;
            }

            public void setAppInstructionsFilePath(String appInstructionsFilePath) {
                AppInstructionsFilePath = appInstructionsFilePath;
            }

            /**
             * Returned as text, unlike getInstructionsFileLength in DeviceBean, which returns an
             * int.
             */
            public String getAppInstructionsFileLength() {
                return AppInstructionsFileLength;
            }

            public void setAppInstructionsFileLength(String appInstructionsFileLength) {
                AppInstructionsFileLength = appInstructionsFileLength;
            }

            public String getAppVerify() {
                return AppVerify;
            }

            public void setAppVerify(String appVerify) {
                AppVerify = appVerify;
            }

            /**
             * Lists only name, version, length, path and verify; AppCode, the image path, the
             * message and the instructions fields are left out.
             */
            @Override
            public String toString() {
                return "appName = " + AppName
                        + " appVersion = " + AppVersion
                        + " appLength = " + AppFileLength
                        + " appPath = " + AppFilePath
                        + "  AppVerify = " + AppVerify;

            }
        }

        /**
         * One device entry that mirrors AppBean with setup-file names, but its code is a String
         * and its instructions length is an int. It has no toString, so printing it shows only the
         * class name and hash.
         */
        public static class DeviceBean {
            private String DeviceName;
            private String DeviceVersion;
            private String DeviceCode;
            /**
             * SetupFileLength and InstructionsFileLength are ints, so values past 2,147,483,647 do
             * not fit.
             */
            private int SetupFileLength;
            private String SetupFileVerify;
            private String SetupFilePath;
            private String ADImagePath;
            private String Explain;
            private String UpdataMsg;
            private String InstructionsFilePath;
            private int InstructionsFileLength;

            public String getDeviceName() {
                return DeviceName;
            }

            public void setDeviceName(String deviceName) {
                DeviceName = deviceName;
            }

            public String getDeviceVersion() {
                return DeviceVersion;
            }

            public void setDeviceVersion(String deviceVersion) {
                DeviceVersion = deviceVersion;
            }

            public String getDeviceCode() {
                return DeviceCode;
            }

            public void setDeviceCode(String deviceCode) {
                DeviceCode = deviceCode;
            }

            public int getSetupFileLength() {
                return SetupFileLength;
            }

            public void setSetupFileLength(int setupFileLength) {
                SetupFileLength = setupFileLength;
            }

            public String getSetupFileVerify() {
                return SetupFileVerify;
            }

            public void setSetupFileVerify(String setupFileVerify) {
                SetupFileVerify = setupFileVerify;
            }

            public String getSetupFilePath() {
                return SetupFilePath;
            }

            public void setSetupFilePath(String setupFilePath) {
                SetupFilePath = setupFilePath;
            }

            public String getADImagePath() {
                return ADImagePath;
            }

            /**
             * The parameter shares the field's name, hence this.ADImagePath; setExplain below does
             * the same.
             */
            public void setADImagePath(String ADImagePath) {
                this.ADImagePath = ADImagePath;
            }

            public String getExplain() {
                return Explain;
            }

            public void setExplain(String Explain) {
                this.Explain = Explain;
            }

            public String getUpdataMsg() {
                return UpdataMsg;
            }

            public void setUpdataMsg(String updataMsg) {
                UpdataMsg = updataMsg;
            }

            public String getInstructionsFilePath() {
                return InstructionsFilePath;
            }

            public void setInstructionsFilePath(String instructionsFilePath) {
                InstructionsFilePath = instructionsFilePath;
            }

            public int getInstructionsFileLength() {
                return InstructionsFileLength;
            }

            public void setInstructionsFileLength(int instructionsFileLength) {
                InstructionsFileLength = instructionsFileLength;
            }
        }
    }
}
