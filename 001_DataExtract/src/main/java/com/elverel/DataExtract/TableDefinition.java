package com.elverel.DataExtract;

import com.sun.jna.Native;
import com.sun.jna.Pointer;
import com.sun.jna.WString;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.ptr.PointerByReference;
import com.elverel.TableauException;

/** The definition of a table defines the columns for that table. */
public class TableDefinition {

    private Pointer handle;

    // This class holds a reference to some parent object which must not be
    // finalized before this object.
    private Object parent;

    /** Creates a table definition. */
    public TableDefinition() throws TableauException {
        super();
        PointerByReference resultHandle = new PointerByReference();
        // The handle is stored only after success, so a failed create leaves it null and
        // finalize() frees nothing.
        int result = TabTableDefinitionCreate(resultHandle);
        if (Result.enumForValue(result) != Result.SUCCESS) {
            throw new TableauException(result, TabGetLastErrorMessage().toString());
        }
        this.handle = resultHandle.getValue();
    }

    /** Frees the memory associated with the table definition. */
    public void close() {
        // The null check makes close() safe to repeat, so finalize() after an explicit close does
        // not free the definition twice.
        if (null != this.handle) {
            TabTableDefinitionClose(handle);
            this.handle = null;
        }
    }

    /** Our finalizer has been called. Free the native resources of the table definition. */
    protected void finalize() throws Throwable {
        close();
        super.finalize();
    }

    /** Retrieves the default collation for the table definition. */
    public Collation getDefaultCollation() throws TableauException {
        IntByReference resultCollation = new IntByReference();
        int result = TabTableDefinitionGetDefaultCollation(handle, resultCollation);
        if (result != 0) {
            throw new TableauException(result, TabGetLastErrorMessage().toString());
        }
        // The native result is an int code, mapped back through Collation.enumForValue.
        return Collation.enumForValue(resultCollation.getValue());
    }

    /** Sets the default collation for the table definition. */
    public void setDefaultCollation(Collation collation) throws TableauException {
        // The collation is sent as its int code, and a null collation throws NullPointerException
        // before the native call.
        int result = TabTableDefinitionSetDefaultCollation(handle, collation.getValue());
        if (result != 0) {
            throw new TableauException(result, TabGetLastErrorMessage().toString());
        }
    }

    /** Adds a column to the table definition. */
    public void addColumn(String name, Type columnType) throws TableauException {
        // The name is copied into a new 16-bit native string and the type is sent as its int code;
        // a null name or type throws NullPointerException first.
        int result = TabTableDefinitionAddColumn(handle, StringUtils.ToTableauString(name), columnType.getValue());
        if (result != 0) {
            throw new TableauException(result, TabGetLastErrorMessage().toString());
        }
    }

    /**
     * Adds a column with the specified collation to the table definition.
     */
    public void addColumnWithCollation(String name, Type columnType, Collation collation) throws TableauException {
        int result = TabTableDefinitionAddColumnWithCollation(handle, StringUtils.ToTableauString(name), columnType.getValue(), collation.getValue());
        if (result != 0) {
            throw new TableauException(result, TabGetLastErrorMessage().toString());
        }
    }

    /** Returns the number of columns in the table. */
    public int getColumnCount() throws TableauException {
        IntByReference resultCount = new IntByReference();
        int result = TabTableDefinitionGetColumnCount(handle, resultCount);
        if (result != 0) {
            throw new TableauException(result, TabGetLastErrorMessage().toString());
        }
        return resultCount.getValue();
    }

    /**
     * Retrieves the name of a column.
     */
    public String getColumnName(int col) throws TableauException {
        PointerByReference resultString = new PointerByReference();
        // col is not range-checked in Java, and a bad index shows up as a non-zero native status.
        int result = TabTableDefinitionGetColumnName(handle, col, resultString);
        if (result != 0) {
            throw new TableauException(result, TabGetLastErrorMessage().toString());
        }
        // The native string is read up to its zero terminator and copied into a Java String.
        return StringUtils.FromTableauString(resultString.getValue());
    }

    /** Retrieves the type of a column. */
    public Type getColumnType(int col) throws TableauException {
        IntByReference resultType = new IntByReference();
        int result = TabTableDefinitionGetColumnType(handle, col, resultType);
        if (result != 0) {
            throw new TableauException(result, TabGetLastErrorMessage().toString());
        }
        // The native result is an int code, mapped back through Type.enumForValue.
        return Type.enumForValue(resultType.getValue());
    }

    /**
     * Retrieves the collation of a column.
     */
    public Collation getColumnCollation(int col) throws TableauException {
        IntByReference resultCollation = new IntByReference();
        int result = TabTableDefinitionGetColumnCollation(handle, col, resultCollation);
        if (result != 0) {
            throw new TableauException(result, TabGetLastErrorMessage().toString());
        }
        return Collation.enumForValue(resultCollation.getValue());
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
    protected TableDefinition(Pointer handle, Object parent) {
        super();
        // A wrapped handle is still passed to TabTableDefinitionClose by finalize(), and parent
        // keeps the owner reachable until then.
        this.handle = handle;
        this.parent = parent;
    }

    static {
        // Using UTF8 encoding by default for all platforms makes the behavior
        // of the wrapper consistent unless the user specifically overrides
        // it.
        if (System.getProperty("jna.encoding") == null) {
            // This must be set before Native.register, and a value the user already set is left
            // alone.
            System.setProperty("jna.encoding", "UTF8");
        }
        // Binds the native declarations below to the DataExtract library, so it must run before
        // any of them is called.
        Native.register("DataExtract");
        ShutdownHook.register();
    }
    
    private static native int TabTableDefinitionCreate(PointerByReference tableDefinition);
    private static native int TabTableDefinitionClose(Pointer tableDefinition);
    private static native int TabTableDefinitionGetDefaultCollation(Pointer tableDefinition, IntByReference collation);
    private static native int TabTableDefinitionSetDefaultCollation(Pointer tableDefinition, int collation);
    private static native int TabTableDefinitionAddColumn(Pointer tableDefinition, Pointer name, int columnType);
    private static native int TabTableDefinitionAddColumnWithCollation(Pointer tableDefinition, Pointer name, int columnType, int collation);
    private static native int TabTableDefinitionGetColumnCount(Pointer tableDefinition, IntByReference resultCount);
    private static native int TabTableDefinitionGetColumnName(Pointer tableDefinition, int col, PointerByReference resultString);
    private static native int TabTableDefinitionGetColumnType(Pointer tableDefinition, int col, IntByReference resultType);
    private static native int TabTableDefinitionGetColumnCollation(Pointer tableDefinition, int col, IntByReference resultCollation);
    /**
     * Returns the text of the last error reported by the native library.
     */
    public static native WString TabGetLastErrorMessage();
}
