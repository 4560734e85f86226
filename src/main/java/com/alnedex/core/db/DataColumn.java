package com.alnedex.core.db;

/**
 * One column of a table built by DbTableUtils.
 */
public class DataColumn {

    public enum DataType {
        TEXT, INTEGER, BLOB
    }

    public String name;
    public DataType type;
    /**
     * Column default value, written into the SQL as it is; null for none.
     */
    public Object defaultValue;
    public boolean notNull;
    /**
     * The column is the table's key: a row with the same value is rejected on insert and replaced
     * by replace().
     */
    public boolean primary;

    public DataColumn(String name, DataType type, Object defaultValue, boolean notNull) {
        this(name, type, defaultValue, notNull, false);
    }

    public DataColumn(String name, DataType type, Object defaultValue, boolean notNull, boolean primary) {
        this.name = name;
        this.type = type;
        this.defaultValue = defaultValue;
        this.notNull = notNull;
        this.primary = primary;
    }

    /**
     * Column definition, e.g. "userId TEXT UNIQUE"; unique constraints can only be given when the
     * table is created, so ALTER TABLE uses the short form.
     */
    String toSql(boolean withConstraints) {
        StringBuilder sb = new StringBuilder();
        sb.append(name).append(' ').append(type.name());
        if (withConstraints && primary) {
            sb.append(" UNIQUE");
        }
        if (withConstraints && notNull) {
            sb.append(" NOT NULL");
        }
        if (defaultValue != null) {
            sb.append(" DEFAULT ");
            if (defaultValue instanceof Number) {
                sb.append(defaultValue);
            } else {
                sb.append('\'').append(defaultValue.toString().replace("'", "''")).append('\'');
            }
        }
        return sb.toString();
    }
}
