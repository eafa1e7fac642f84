/*
 * A Parcelable record of one file, holding a path, name, size, times, thumbnail and cache paths,
 * type, two int markers and a selection flag. The Parcel constructor and writeToParcel must use
 * the same field order so the object can pass between Android components through CREATOR. isSelect
 * is not part of that order, and the other members are plain getters and setters.
 */
package com.ixberel.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class FileBean implements Parcelable {
    private String nfsPath;
    private String fileName;
    private long size;
    private long fileTime;
    private String time;
    private String thumbPath;
    private String cachePath;
    private String fileType;
    /**
     * isLocal and isNfs start at 10 when the empty constructor is used; the full constructor and
     * the Parcel constructor overwrite them.
     */
    private int isLocal = 10;
    private int isNfs = 10;
    private int position;
    /**
     * Not written to the Parcel, so a copy rebuilt by CREATOR starts with isSelect false.
     */
    private boolean isSelect;

    public FileBean() {}

    /**
     * Takes every field except fileType and isSelect, so fileType stays null until setFileType is
     * called.
     */
    public FileBean(String nfsPath, String fileName, String time, String cachePath, String thumbPath, long size, long fileTime, int position, int isLocal, int isNfs) {
        this.nfsPath = nfsPath;
        this.fileName = fileName;
        this.time = time;
        this.cachePath = cachePath;
        this.size = size;
        this.fileTime = fileTime;
        this.position = position;
        this.isLocal = isLocal;
        this.isNfs = isNfs;
        this.thumbPath = thumbPath;

    }

    /**
     * Reads in the exact order that writeToParcel writes: nfsPath, fileName, size, fileType,
     * fileTime, position, cachePath, thumbPath, isLocal, isNfs, time. Any new field must be added
     * at the same place in both methods, or every later read takes the wrong value.
     */
    protected FileBean(Parcel in) {
        nfsPath = in.readString();
        fileName = in.readString();
        size = in.readLong();
        fileType = in.readString();
        fileTime = in.readLong();
        position = in.readInt();
        cachePath = in.readString();
        thumbPath = in.readString();
        isLocal = in.readInt();
        isNfs = in.readInt();
        time = in.readString();
    }

    /**
     * Used by Parcel to rebuild beans; newArray returns an array of nulls of the requested size.
     */
    public static final Creator<FileBean> CREATOR = new Creator<FileBean>() {
        @Override
        public FileBean createFromParcel(Parcel in) {
            return new FileBean(in);
        }

        @Override
        public FileBean[] newArray(int size) {
            return new FileBean[size];
        }
    };

    public int getIsLocal() {
        return isLocal;
    }

    public void setIsLocal(int isLocal) {
        this.isLocal = isLocal;
    }

    public int getIsNfs() {
        return isNfs;
    }

    public void setIsNfs(int isNfs) {
        this.isNfs = isNfs;
    }

    public String getCachePath() {
        return cachePath;
    }

    public void setCachePath(String cachePath) {
        this.cachePath = cachePath;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public String getThumbPath() {
        return thumbPath;
    }

    public void setThumbPath(String thumbPath) {
        this.thumbPath = thumbPath;
    }

    public void setSelect(boolean select) {
        isSelect = select;
    }

    public boolean isSelect() {
        return isSelect;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFileName() {
        return fileName;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public long getSize() {
        return size;
    }

    public void setNfsPath(String nfsPath) {
        this.nfsPath = nfsPath;
    }

    public String getNfsPath() {
        return nfsPath;
    }

    public void setFileType(String fileType) {
        this.fileType = fileType;
    }

    public String getFileType() {
        return fileType;
    }

    public void setFileTime(long fileTime) {
        this.fileTime = fileTime;
    }

    public long getFileTime() {
        return fileTime;
    }

    /**
     * Returns 0 because no field is a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(nfsPath);
        dest.writeString(fileName);
        dest.writeLong(size);
        dest.writeString(fileType);
        dest.writeLong(fileTime);
        dest.writeInt(position);
        dest.writeString(cachePath);
        dest.writeString(thumbPath);
        dest.writeInt(isLocal);
        dest.writeInt(isNfs);
        dest.writeString(time);
    }

    /**
     * Lists the fields one per line but leaves out time and isSelect.
     */
    @Override
    public String toString() {
        return "nfsPath is " + nfsPath
                + "\nfileName is " + fileName
                + "\ncachePath is " + cachePath
                + "\nthumbPath is " + thumbPath
                + "\nsize is " + size
                + "\nfileType is " + fileType
                + "\nfileTime is " + fileTime
                + "\nposition is " + position
                + "\nisLocal is " + isLocal
                + "\nisNfs is " + isNfs;
    }
}
