package com.ixberel.bean;

import java.util.ArrayList;

/**
 * The images a viewer pages through plus a mode flag, passed as Gson JSON in an Intent extra.
 * flag 1: opened from the camera's file list, 2: opened from the local media list.
 */
public class FileBeanAll {
    private ArrayList<FileBean> beanList;
    private int flag;

    public ArrayList<FileBean> getBeanList() {
        return beanList;
    }

    public void setBeanList(ArrayList<FileBean> beanList) {
        this.beanList = beanList;
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }
}
