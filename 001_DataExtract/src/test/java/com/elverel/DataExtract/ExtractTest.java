/*
 * JUnit tests that write an extract into a temporary folder, read the file back as UTF-8 text and
 * check its table, column and row lines. A second test reopens the file, checks the definition
 * read back and that a new row is appended after the old ones. A third checks that each failing
 * call throws with the expected result code and exact message. writeExtract is the shared setup
 * each test calls first, so every test starts from the same two-row file.
 */
package com.elverel.DataExtract;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.function.ThrowingRunnable;
import org.junit.rules.TemporaryFolder;

import com.elverel.TableauException;

/** Creating, reopening and failing extracts through the real classes and the native stand-in. */
public class ExtractTest {

    /**
     * The seven remaining fields of an eight-column row when each is NULL: after row\tNULL it is
     * an all-null row, after row\t3 a row whose only value is Id 3.
     */
    private static final String NULLS = "\tNULL\tNULL\tNULL\tNULL\tNULL\tNULL\tNULL";

    /**
     * TemporaryFolder gives each test a new directory and deletes it afterwards, so sales.tde
     * never exists before writeExtract creates it.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** Writes an extract with a column of every type, a row of values and a row of nulls. */
    private File writeExtract() throws Exception {
        File file = new File(folder.getRoot(), "sales.tde");
        TableDefinition definition = new TableDefinition();
        definition.setDefaultCollation(Collation.EN_US);
        assertEquals(Collation.EN_US, definition.getDefaultCollation());
        definition.addColumn("Id", Type.INTEGER);
        definition.addColumn("Price", Type.DOUBLE);
        definition.addColumn("Paid", Type.BOOLEAN);
        // The only column that overrides the default collation; its name and later its value carry
        // characters outside the Basic Multilingual Plane, which the file must carry through as
        // UTF-8.
        definition.addColumnWithCollation("Ort 📍", Type.UNICODE_STRING, Collation.DE);
        definition.addColumn("Code", Type.CHAR_STRING);
        definition.addColumn("Day", Type.DATE);
        definition.addColumn("At", Type.DATETIME);
        definition.addColumn("Took", Type.DURATION);
        Extract extract = new Extract(file.getPath());
        Table table = extract.addTable("Sales", definition);
        Row row = new Row(definition);
        row.setInteger(0, 1);
        row.setDouble(1, 2.5);
        row.setBoolean(2, true);
        row.setString(3, "Zürich ✓ 😀");
        row.setCharString(4, "a\tb");
        row.setDate(5, 2024, 2, 29);
        row.setDateTime(6, 2024, 2, 29, 13, 45, 30, 2500);
        row.setDuration(7, 1, 2, 3, 4, 5, 6);
        table.insert(row);
        // Setting all eight columns to NULL turns the reused row into the all-null second row.
        for (int i = 0; i < 8; i++) {
            row.setNull(i);
        }
        table.insert(row);
        extract.close();
        return file;
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void createWritesTableColumnsAndRows() throws Exception {
        String text = read(writeExtract());
        // Columns added without a collation carry the default EN_US on their line, while Ort 📍
        // carries DE.
        assertTrue(text, text.contains("table\tSales\ncolumn\tId\tINTEGER\tEN_US\ncolumn\tPrice\tDOUBLE\tEN_US\n"));
        assertTrue(text, text.contains("column\tOrt 📍\tUNICODE_STRING\tDE\ncolumn\tCode\tCHAR_STRING\tEN_US\n"));
        assertTrue(text, text.contains("column\tDay\tDATE\tEN_US\ncolumn\tAt\tDATETIME\tEN_US\ncolumn\tTook\tDURATION\tEN_US\n"));
        // Traced values: strings are quoted, the tab in a\tb becomes backslash t, setDate(2024, 2,
        // 29) gives 2024-02-29, the DATETIME fraction 2500 prints as .2500, and setDuration(1, 2,
        // 3, 4, 5, 6) prints as 1 months 2 days 03:04:05.000000006.
        assertTrue(text, text.contains("row\t1\t2.5\ttrue\t\"Zürich ✓ 😀\"\t\"a\\tb\"\t2024-02-29\t"
                + "2024-02-29 13:45:30.2500\t1 months 2 days 03:04:05.000000006\nrow\tNULL" + NULLS + "\n"));
    }

    @Test
    public void reopenFindsTableDefinitionAndKeepsOldRows() throws Exception {
        File file = writeExtract();
        Extract extract = new Extract(file.getPath());
        assertTrue(extract.hasTable("Sales"));
        assertFalse(extract.hasTable("Other"));
        Table table = extract.openTable("Sales");
        TableDefinition definition = table.getTableDefinition();
        assertEquals(8, definition.getColumnCount());
        assertEquals("Id", definition.getColumnName(0));
        assertEquals("Ort 📍", definition.getColumnName(3));
        assertEquals(Type.INTEGER, definition.getColumnType(0));
        assertEquals(Type.UNICODE_STRING, definition.getColumnType(3));
        assertEquals(Type.DURATION, definition.getColumnType(7));
        assertEquals(Collation.EN_US, definition.getColumnCollation(0));
        assertEquals(Collation.DE, definition.getColumnCollation(3));
        Row row = new Row(definition);
        row.setInteger(0, 3);
        table.insert(row);
        // The file is read only after extract.close, and the new row is expected in it by then.
        definition.close();
        extract.close();
        String text = read(file);
        int first = text.indexOf("row\t1\t");
        int second = text.indexOf("row\tNULL" + NULLS + "\n");
        // first > 0 puts the first old row after the header lines, first < second keeps the old
        // rows in order, and endsWith shows the new row appended last.
        assertTrue(text, 0 < first && first < second && text.endsWith("\nrow\t3" + NULLS + "\n"));
    }

    @Test
    public void nativeFailuresThrowWithTheNativeMessage() throws Exception {
        File file = writeExtract();
        Extract extract = new Extract(file.getPath());
        TableDefinition definition = extract.openTable("Sales").getTableDefinition();
        Row row = new Row(definition);
        // Adding a table under a name the extract already holds is refused rather than replacing
        // that table.
        assertFails(Result.USAGE_ERROR, "table Sales already exists", () -> extract.addTable("Sales", definition));
        assertFails(Result.USAGE_ERROR, "no table Other in the extract", () -> extract.openTable("Other"));
        assertFails(Result.BAD_INDEX, "column 9 out of range (0..7)", () -> row.setInteger(9, 1));
        assertFails(Result.WRONG_TYPE, "column 0 (Id) is INTEGER: cannot set a string", () -> row.setString(0, "x"));
        extract.close();

        File other = folder.newFile("other.tde");
        Files.write(other.toPath(), "not an extract\n".getBytes(StandardCharsets.UTF_8));
        // A file whose first line is not an extract line fails in the constructor itself, with the
        // path and the bad line number in the message.
        assertFails(Result.INVALID_FILE, "unreadable extract " + other + " (line 1 is not an extract line)",
            () -> new Extract(other.getPath()));
    }

    /**
     * Compares the message exactly and maps the code back through Result.enumForValue; a code
     * Result does not list maps to null and fails the comparison.
     */
    private static void assertFails(Result result, String message, ThrowingRunnable action) {
        TableauException e = assertThrows(TableauException.class, action);
        assertEquals(message, e.getMessage());
        assertEquals(result, Result.enumForValue(e.getResultCode()));
    }
}
