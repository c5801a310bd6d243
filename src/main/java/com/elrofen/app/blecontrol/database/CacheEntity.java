/*
 * Plain chained-setter holder for a cache row; its id, key, value and lasttime fields mirror the
 * columns of the test table that DBCacheHelper creates.
 */
package com.elrofen.app.blecontrol.database;

public class CacheEntity {
    private int id;
    private String key="";
    /**
     * Key and value start as empty strings, not null, until a setter replaces them.
     */
    private Object value="";

    public Object getValue() {
        return value;
    }
    public CacheEntity setValue(Object value) {
        this.value = value;
        return this;
    }
    public String getKey() {
        return key;
    }
    public CacheEntity setKey(String key) {
        this.key = key;
        return this;
    }
    public int getId() {
        return id;
    }
    public CacheEntity setId(int id) {
        this.id = id;
        return this;
    }
    public long getLasttime() {
        return lasttime;
    }
    public CacheEntity setLasttime(long lasttime) {
        this.lasttime = lasttime;
        return this;
    }
    private long lasttime;
}
