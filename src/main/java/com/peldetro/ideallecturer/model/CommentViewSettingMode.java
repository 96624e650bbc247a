/*
 * Plain mutable holder of three settings: which view, which star, and a move-send flag. The only
 * constructor sets all three together. Getters and setters read and write the fields directly,
 * with no range or value checks.
 */
package com.peldetro.ideallecturer.model;

public class CommentViewSettingMode {
    private int whichView = 0;
    private int whichStar = 0;
    private boolean mIsmoveSend = false;


    public CommentViewSettingMode(int whichView, int WhichStar, boolean ismove) {
        this.whichView = whichView;
        this.whichStar = WhichStar;
        this.mIsmoveSend = ismove;
    }

    public int getWhichView() {
        return whichView;
    }

    public void setWhichView(int whichView) {
        this.whichView = whichView;
    }

    public int getWhichStar() {
        return whichStar;
    }

    public void setWhichStar(int whichStar) {
        this.whichStar = whichStar;
    }

    public boolean ismIsmoveSend() {
        return mIsmoveSend;
    }

    public void setmIsmoveSend(boolean mIsmoveSend) {
        this.mIsmoveSend = mIsmoveSend;
    }
}
