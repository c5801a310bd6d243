/*
 * Holds a page total, a current page index and a DIY data string.
 */
package com.elrofen.app.blecontrol.bean.helemet;

public class HelmetDIYLedConfig {

    public int pageTotal;
    public int mCurrentPage;
    public String diyData;
}
