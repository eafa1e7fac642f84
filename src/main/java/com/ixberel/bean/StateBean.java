package com.ixberel.bean;

/**
 * Content of a StateShow row: icon id (0 keeps the current one), label and switch state.
 */
public class StateBean {
    private int image;
    private String text;
    private boolean show;

    public int getImage() {
        return image;
    }

    public String getText() {
        return text;
    }

    public boolean isshow() {
        return show;
    }
}
