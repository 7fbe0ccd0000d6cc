package com.elverel.DataExtract;

/** The collation of a string column. */
public enum Collation {
    BINARY(0),
    EN_US(1),
    DE(2);

    private final int value;

    private Collation(int value) {
        this.value = value;
    }

    /** Returns the native value of the collation. */
    public int getValue() {
        return value;
    }

    /** Returns the collation for a native value, or null for an unknown value. */
    public static Collation enumForValue(int value) {
        for (Collation collation : values()) {
            if (collation.value == value) {
                return collation;
            }
        }
        return null;
    }
}
