package com.elverel.DataExtract;

import com.sun.jna.Native;
import com.sun.jna.Pointer;
import com.sun.jna.WString;
import com.sun.jna.ptr.PointerByReference;
import com.elverel.TableauException;

/** A row for inserting into a table. */
public class Row {

    private Pointer handle;

    // This class holds a reference to some parent object which must not be
    // finalized before this object.
    private Object parent;

    /** Creates a row with the given table definition. */
    public Row(TableDefinition tableDefinition) throws TableauException {
        super();
        PointerByReference resultHandle = new PointerByReference();
        // Only the native handle of the definition is passed to the row.
        int result = TabRowCreate(resultHandle, tableDefinition.getHandle());
        if (Result.enumForValue(result) != Result.SUCCESS) {
            throw new TableauException(result, TabGetLastErrorMessage().toString());
        }
        // The handle is set only on success, so finalize() after a failed create frees nothing.
        this.handle = resultHandle.getValue();
    }

    /** Frees the memory associated with the row. */
    public void close() {
        // The null check makes close() safe to repeat, so finalize() after an explicit close does
        // not free the row twice.
        if (null != this.handle) {
            TabRowClose(handle);
            this.handle = null;
        }
    }

    /** Our finalizer has been called. Free the native resources of the row. */
    protected void finalize() throws Throwable {
        close();
        super.finalize();
    }

    /** Sets a column to the null state. */
    public void setNull(int column) throws TableauException {
        // Each setter returns the native status, and any non-zero status becomes a
        // TableauException carrying the last native error text.
        int result = TabRowSetNull(handle, column);
        if (result != 0) {
            throw new TableauException(result, TabGetLastErrorMessage().toString());
        }
    }

    /** Sets a column to an integer value. */
    public void setInteger(int column, int value) throws TableauException {
        int result = TabRowSetInteger(handle, column, value);
        if (result != 0) {
            throw new TableauException(result, TabGetLastErrorMessage().toString());
        }
    }

    /** Sets a column to a double value. */
    public void setDouble(int column, double value) throws TableauException {
        int result = TabRowSetDouble(handle, column, value);
        if (result != 0) {
            throw new TableauException(result, TabGetLastErrorMessage().toString());
        }
    }

    /** Sets a column to a boolean value. */
    public void setBoolean(int column, boolean value) throws TableauException {
        int result = TabRowSetBoolean(handle, column, value);
        if (result != 0) {
            throw new TableauException(result, TabGetLastErrorMessage().toString());
        }
    }

    /** Sets a column to a string value. */
    public void setString(int column, String value) throws TableauException {
        // The value is first copied into a zero-terminated 16-bit native string; a null value
        // throws NullPointerException during that conversion.
        int result = TabRowSetString(handle, column, StringUtils.ToTableauString(value));
        if (result != 0) {
            throw new TableauException(result, TabGetLastErrorMessage().toString());
        }
    }

    /**
     * Sets a column to a string value, passing the Java string to the native library directly.
     */
    public void setCharString(int column, String value) throws TableauException {
        // JNA converts a Java String to a C char string using jna.encoding, which the static block
        // defaults to UTF8.
        int result = TabRowSetCharString(handle, column, value);
        if (result != 0) {
            throw new TableauException(result, TabGetLastErrorMessage().toString());
        }
    }

    /** Sets a column to a Date value. */
    public void setDate(int column, int year, int month, int day) throws TableauException {
        int result = TabRowSetDate(handle, column, year, month, day);
        if (result != 0) {
            throw new TableauException(result, TabGetLastErrorMessage().toString());
        }
    }

    /**
     * Sets a column to a DateTime value.
     */
    public void setDateTime(int column, int year, int month, int day, int hour, int minute, int second, int fraction) throws TableauException {
        // Values are passed through unchecked, so only the native status decides whether they are
        // accepted.
        int result = TabRowSetDateTime(handle, column, year, month, day, hour, minute, second, fraction);
        if (result != 0) {
            throw new TableauException(result, TabGetLastErrorMessage().toString());
        }
    }

    /**
     * Sets a column to a Duration value.
     */
    public void setDuration(int column, int months, int days, int hours, int minutes, int seconds, int nanosecond) throws TableauException {
        int result = TabRowSetDuration(handle, column, months, days, hours, minutes, seconds, nanosecond);
        if (result != 0) {
            throw new TableauException(result, TabGetLastErrorMessage().toString());
        }
    }

    /**
     * Returns the native pointer for this object.
     */
    public Pointer getHandle() {
        return handle;
    }
    
    /**
     * Create a new object with the specified handle.
     */
    protected Row(Pointer handle, Object parent) {
        super();
        // A row wrapped this way is still freed by finalize(), so this object takes over the
        // handle.
        this.handle = handle;
        this.parent = parent;
    }
    
    static {
        // Using UTF8 encoding by default for all platforms makes the behavior
        // of the wrapper consistent unless the user specifically overrides
        // it.
        if (System.getProperty("jna.encoding") == null) {
            // This must be set before Native.register so that String arguments such as
            // setCharString's are encoded consistently.
            System.setProperty("jna.encoding", "UTF8");
        }
        // Binds the native declarations below to the DataExtract library, so it must run before
        // any of them is called.
        Native.register("DataExtract");
        ShutdownHook.register();
    }
    
    private static native int TabRowCreate(PointerByReference row, Pointer tableDefinition);
    private static native int TabRowClose(Pointer row);
    private static native int TabRowSetNull(Pointer row, int column);
    private static native int TabRowSetInteger(Pointer row, int column, int value);
    private static native int TabRowSetDouble(Pointer row, int column, double value);
    private static native int TabRowSetBoolean(Pointer row, int column, boolean value);
    private static native int TabRowSetString(Pointer row, int column, Pointer value);
    private static native int TabRowSetCharString(Pointer row, int column, String value);
    private static native int TabRowSetDate(Pointer row, int column, int year, int month, int day);
    private static native int TabRowSetDateTime(Pointer row, int column, int year, int month, int day, int hour, int minute, int second, int fraction);
    private static native int TabRowSetDuration(Pointer row, int column, int months, int days, int hours, int minutes, int seconds, int nanosecond);
    /**
     * Returns the text of the last error reported by the native library.
     */
    public static native WString TabGetLastErrorMessage();
}
