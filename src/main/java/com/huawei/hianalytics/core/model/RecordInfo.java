package com.huawei.hianalytics.core.model;

/**
 * Plain holder for one record's id, name, type and time; time stays 0 until setTime is called.
 */
public class RecordInfo {

    private String id;

    private String name;

    private String type;

    private long time = 0L;

    public String getName() {
        return name;
    }

    /**
     * The parameter is stored as the time value despite its name.
     */
    public void setTime(long id) {
        this.time = id;
    }

    public void setName(String name2) {
        this.name = name2;
    }

    public String getType() {
        return type;
    }

    public void setType(String type2) {
        this.type = type2;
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
