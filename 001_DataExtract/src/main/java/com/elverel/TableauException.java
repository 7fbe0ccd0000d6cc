package com.elverel;

/** A failure reported by the native DataExtract library: its result code and message. */
public class TableauException extends Exception {

    private static final long serialVersionUID = 1L;

    private final int resultCode;

    /** Creates an exception with the native result code and message. */
    public TableauException(int resultCode, String message) {
        super(message);
        this.resultCode = resultCode;
    }

    /** Returns the native result code. */
    public int getResultCode() {
        return resultCode;
    }
}
