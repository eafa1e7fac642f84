/*
 * A plain mutable holder for one version entry: names and versions, a length and verify string,
 * remote, local and image paths, text fields and a long update time. It has no logic beyond a full
 * constructor, getters, setters and a one-line toString.
 */
package com.ixberel.bean;

public class VersionBean {
    private String Name;
    private String DeviceVersion;
    private String LastTime;

    /**
     * NetVersion is filled by the constructor's version argument and by setNetVersion.
     * DeviceVersion is separate and only setDeviceVersion sets it.
     */
    private String NetVersion;
    /**
     * Length is an int, so a size above 2,147,483,647 cannot be held.
     */
    private int Length;
    private String Verify;
    private String FilePath;
    private String LocalFilePath;

    private String ImagePath;
    private String Explain;
    private String UpdataMsg;
    private String UpdataFilePath;

    private long updateTime;


    /**
     * Joins all thirteen fields on one line, two spaces apart. Unset strings print as null and
     * unset numbers as 0.
     */
    @Override
    public String toString() {
        return "Name = " + Name
                + "  DeviceVersion = " + DeviceVersion
                + "  LastTime = " + LastTime
                + "  NetVersion = " + NetVersion
                + "  Length = " + Length
                + "  Verify = " + Verify
                + "  FilePath = " + FilePath
                + "  LocalFilePath = " + LocalFilePath
                + "  ImagePath = " + ImagePath
                + "  Explain = " + Explain
                + "  UpdataMsg = " + UpdataMsg
                + "  UpdataFilePath = " + UpdataFilePath
                + "  updateTime = " + updateTime;
    }

    /**
     * Leaves every string null, and Length and updateTime at 0, until setters run.
     */
    public VersionBean() {
    }

    /**
     * Sets eleven fields, while DeviceVersion and LastTime stay null. The parameter UpdataMsg
     * shadows the field, hence this.UpdataMsg, and the version argument goes to NetVersion.
     */
    public VersionBean(String name, String version, int length, String verify, String filePath, String localFilePath, String imagePath, String explain, String UpdataMsg, String updataFilePath, long updateTime) {
        Name = name;
        NetVersion = version;
        Length = length;
        Verify = verify;
        FilePath = filePath;
        LocalFilePath = localFilePath;
        ImagePath = imagePath;
        Explain = explain;
        this.UpdataMsg = UpdataMsg;
        UpdataFilePath = updataFilePath;
        this.updateTime = updateTime;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public String getDeviceVersion() {
        return DeviceVersion;
    }

    public void setDeviceVersion(String deviceVersion) {
        DeviceVersion = deviceVersion;
    }

    public String getLastTime() {
        return LastTime;
    }

    public void setLastTime(String lastTime) {
        LastTime = lastTime;
    }

    public String getNetVersion() {
        return NetVersion;
    }

    /**
     * The argument is stored as NetVersion, not DeviceVersion.
     */
    public void setNetVersion(String version) {
        NetVersion = version;
    }

    public int getLength() {
        return Length;
    }

    public void setLength(int length) {
        Length = length;
    }

    public String getVerify() {
        return Verify;
    }

    public void setVerify(String verify) {
        Verify = verify;
    }

    public String getFilePath() {
        return FilePath;
    }

    public void setFilePath(String filePath) {
        FilePath = filePath;
    }

    public String getLocalFilePath() {
        return LocalFilePath;
    }

    public void setLocalFilePath(String localFilePath) {
        LocalFilePath = localFilePath;
    }

    public String getImagePath() {
        return ImagePath;
    }

    public void setImagePath(String imagePath) {
        ImagePath = imagePath;
    }

    public String getExplain() {
        return Explain;
    }

    public void setExplain(String explain) {
        Explain = explain;
    }

    public String getUpdataMsg() {
        return UpdataMsg;
    }

    public void setUpdataMsg(String updataMsg) {
        UpdataMsg = updataMsg;
    }

    public String getUpdataFilePath() {
        return UpdataFilePath;
    }

    public void setUpdataFilePath(String updataFilePath) {
        UpdataFilePath = updataFilePath;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }
}
