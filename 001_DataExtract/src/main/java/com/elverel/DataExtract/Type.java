package com.elverel.DataExtract;

/** The type of a column. */
public enum Type {
    INTEGER(7),
    DOUBLE(10),
    BOOLEAN(11),
    DATE(12),
    DATETIME(13),
    DURATION(14),
    CHAR_STRING(15),
    UNICODE_STRING(16);

    private final int value;

    private Type(int value) {
        this.value = value;
    }

    /** Returns the native value of the type. */
    public int getValue() {
        return value;
    }

    /** Returns the type for a native value, or null for an unknown value. */
    public static Type enumForValue(int value) {
        for (Type type : values()) {
            if (type.value == value) {
                return type;
            }
        }
        return null;
    }
}
