package com.elrofen.app.blecontrol.bean;

/**
 * Every field is text, so compare selected with "1" as a string.
 */
public class CarApplication {
    /** 序号 */
    public String id;
    /** 名称 */
    public String name;
    /** 是否选中 1选中 */
    public String selected;
}
