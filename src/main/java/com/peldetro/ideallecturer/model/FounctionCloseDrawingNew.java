package com.peldetro.ideallecturer.model;

import com.peldetro.ideallecturer.global.GlobalConfig;

public class FounctionCloseDrawingNew {
    /**
     * code is fixed at CmdCode.PANNEL_CTRL, and control defaults to PannelControl.CLOSE (2).
     */
    private int code = GlobalConfig.CmdCode.PANNEL_CTRL;
    private int control = GlobalConfig.PannelControl.CLOSE;

    public int getControl() {
        return control;
    }

    public void setControl(int control) {
        this.control = control;
    }
}
