/*
 * Holds one region row for the older region picker. It is Serializable, so a row can travel in an
 * Intent extra or a Bundle. Every field has a setter, but only id and name_en have getters, so the
 * other values are written in and not read back through this class.
 */
package com.elrofen.app.blecontrol.bean;

import java.io.Serializable;

/**
 * A region of the older screens' region picker; headStr is the letter group it was listed under.
 */
public class CountryBean implements Serializable {

    /**
     * No serialVersionUID is declared, so adding or removing a field changes the default one and
     * makes earlier serialized rows unreadable.
     */
    private String code;
    private String id;
    private String is_show;
    private String name;
    private String name_en;
    private String name_pinyin;
    private String path;
    private String pid;
    /**
     * Set through setHeadStr only and never read back here.
     */
    private String headStr;

    public void setCode(String code) {
        this.code = code;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setIs_show(String is_show) {
        this.is_show = is_show;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName_en() {
        return name_en;
    }

    public void setName_en(String name_en) {
        this.name_en = name_en;
    }

    public void setName_pinyin(String name_pinyin) {
        this.name_pinyin = name_pinyin;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public void setHeadStr(String headStr) {
        this.headStr = headStr;
    }
}
