package com.elverel.DataExtract;

/** The result codes returned by the native library. */
public enum Result {
    SUCCESS(0),
    INVALID_FILE(14),
    NULL_ARGUMENT(203),
    BAD_INDEX(206),
    WRONG_TYPE(301),
    USAGE_ERROR(302),
    INVALID_ARGUMENT(303);

    private final int value;

    private Result(int value) {
        this.value = value;
    }

    /** Returns the result for a native code, or null for an unknown code. */
    public static Result enumForValue(int value) {
        for (Result result : values()) {
            if (result.value == value) {
                return result;
            }
        }
        return null;
    }
}
