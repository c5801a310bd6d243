package com.elrofen.app.blecontrol.bean.device.carbean;

/**
 * Fault report of the ECO frame: the main code, eight fault bytes (decimal text) and the meter
 * fault code ybCode.
 */
public class ErrInfo {

    public String errCode;
    public String[] errCodes;
    public String ybCode;

    /**
     * True when the reported meter code differs from the one held, so the new report is passed on.
     */
    public boolean isDispatchEvent(String ybCode) {
        return !ybCode.equals(this.ybCode);
    }

    /**
     * The eight fault bytes joined with ',', or "" before any fault report.
     */
    public String getErrCodeString() {
        if (errCodes == null) {
            return "";
        }
        return String.join(",", errCodes);
    }
}
