package com.elverel.DataExtract;

import com.sun.jna.Native;
import com.sun.jna.Pointer;
import com.sun.jna.WString;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.ptr.PointerByReference;
import com.elverel.TableauException;

/** An extract (.tde file). */
public class Extract implements AutoCloseable {

    private Pointer handle;

    // This class holds a reference to some parent object which must not be
    // finalized before this object.
    private Object parent;

    /**
     * Creates an extract at the given path.
     */
    public Extract(String path) throws TableauException {
        super();
        PointerByReference resultHandle = new PointerByReference();
        // The handle is stored only after a successful create, so a failed create leaves it null
        // and the later finalize() frees nothing.
        int result = TabExtractCreate(resultHandle, StringUtils.ToTableauString(path));
        if (Result.enumForValue(result) != Result.SUCCESS) {
            // The message is read straight after the failing call because the native library
            // reports only its most recent error.
            throw new TableauException(result, TabGetLastErrorMessage().toString());
        }
        this.handle = resultHandle.getValue();
    }

    /**
     * Frees the native resources of the extract.
     */
    public void close() {
        // The null check makes close() safe to repeat, so an explicit close followed by finalize()
        // frees the native extract once.
        if (null != this.handle) {
            TabExtractClose(handle);
            this.handle = null;
        }
    }

    /**
     * Our finalizer has been called. Free the native resources of the extract.
     */
    protected void finalize() throws Throwable {
        close();
        super.finalize();
    }

    /** Adds a table to the extract with the given schema. */
    public Table addTable(String tableName, TableDefinition tableDefinition) throws TableauException {
        PointerByReference resultHandle = new PointerByReference();
        int result = TabExtractAddTable(handle, StringUtils.ToTableauString(tableName), tableDefinition.getHandle(), resultHandle);
        if (result != 0) {
            throw new TableauException(result, TabGetLastErrorMessage().toString());
        }
        // The extract is passed as parent so it stays reachable, and is not finalized and closed,
        // while the returned table is in use.
        return new Table(resultHandle.getValue(), this);
    }

    /** Opens an existing table of the extract. */
    public Table openTable(String tableName) throws TableauException {
        PointerByReference resultHandle = new PointerByReference();
        int result = TabExtractOpenTable(handle, StringUtils.ToTableauString(tableName), resultHandle);
        if (result != 0) {
            throw new TableauException(result, TabGetLastErrorMessage().toString());
        }
        return new Table(resultHandle.getValue(), this);
    }

    /** Returns whether the extract has a table by the given name. */
    public boolean hasTable(String tableName) throws TableauException {
        IntByReference resultHandle = new IntByReference();
        int result = TabExtractHasTable(handle, StringUtils.ToTableauString(tableName), resultHandle);
        if (result != 0) {
            throw new TableauException(result, TabGetLastErrorMessage().toString());
        }
        // The native call reports presence as an int; any non-zero value means the table exists.
        return resultHandle.getValue() != 0;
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
    protected Extract(Pointer handle, Object parent) {
        super();
        this.handle = handle;
        this.parent = parent;
    }

    static {
        // Using UTF8 encoding by default for all platforms makes the behavior
        // of the wrapper consistent unless the user specifically overrides
        // it.
        if (System.getProperty("jna.encoding") == null) {
            // This must happen before Native.register binds the methods, and a value the user
            // already set is left alone.
            System.setProperty("jna.encoding", "UTF8");
        }
        Native.register("DataExtract");
        // Ensures TabShutdown runs once at JVM exit, whichever wrapper class is loaded first.
        ShutdownHook.register();
    }
    
    private static native int TabExtractCreate(PointerByReference extract, Pointer path);
    private static native int TabExtractClose(Pointer extract);
    private static native int TabExtractAddTable(Pointer extract, Pointer tableName, Pointer tableDefinition, PointerByReference resultTable);
    private static native int TabExtractOpenTable(Pointer extract, Pointer tableName, PointerByReference resultTable);
    private static native int TabExtractHasTable(Pointer extract, Pointer tableName, IntByReference resultHasTable);
    /**
     * Returns the text of the last error reported by the native library.
     */
    public static native WString TabGetLastErrorMessage();
}
