package com.elverel.DataExtract;

import com.sun.jna.Native;
import com.sun.jna.Pointer;
import com.sun.jna.WString;
import com.sun.jna.ptr.PointerByReference;
import com.elverel.TableauException;

/** A table within an extract. */
public class Table {

    /**
     * Table has no close() or finalize(), so this class never frees its handle.
     */
    private Pointer handle;

    // This class holds a reference to some parent object which must not be
    // finalized before this object.
    private Object parent;

    /** Inserts a row into the table. */
    public void insert(Row row) throws TableauException {
        // A failing status turns into a TableauException with the last native error message.
        int result = TabTableInsert(handle, row.getHandle());
        if (result != 0) {
            throw new TableauException(result, TabGetLastErrorMessage().toString());
        }
    }

    /** Return the table definition for the table. */
    public TableDefinition getTableDefinition() throws TableauException {
        PointerByReference resultDefinitionHandle = new PointerByReference();
        int result = TabTableGetTableDefinition(handle, resultDefinitionHandle);
        if (result != 0) {
            throw new TableauException(result, TabGetLastErrorMessage().toString());
        }
        // The table is passed as parent, so the definition keeps this table, and through it the
        // extract, reachable.
        return new TableDefinition(resultDefinitionHandle.getValue(), this);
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
    protected Table(Pointer handle, Object parent) {
        // This is the only constructor, so tables come from the package or subclasses, for example
        // through Extract.addTable and openTable.
        super();
        this.handle = handle;
        this.parent = parent;
    }

    static {
        // Using UTF8 encoding by default for all platforms makes the behavior
        // of the wrapper consistent unless the user specifically overrides
        // it.
        if (System.getProperty("jna.encoding") == null) {
            System.setProperty("jna.encoding", "UTF8");
        }
        Native.register("DataExtract");
        ShutdownHook.register();
    }
    
    private static native int TabTableInsert(Pointer table, Pointer row);
    private static native int TabTableGetTableDefinition(Pointer table, PointerByReference resultDefinition);
    /**
     * Returns the text of the last error reported by the native library.
     */
    public static native WString TabGetLastErrorMessage();
}
