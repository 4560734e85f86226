/*
 * Mutable holder for a record's id, name, type and time. The strings stay null and the time stays
 * 0 until set. EventManager keeps one instance of it as its cache.
 */
package com.huawei.hianalytics.core.model;

public class RecordInfo {

    private String id;

    private String name;

    private String type;

    private long time = 0L;

    public String getName() {
        return name;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public long getTime() {
        return time;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
