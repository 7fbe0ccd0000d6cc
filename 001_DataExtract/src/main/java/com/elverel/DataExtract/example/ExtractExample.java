/*
 * Builds a table definition with one column per Type, writes two rows to a new extract file,
 * closes it, then reopens the same path, reads the definition back, appends two rows and closes
 * again. After each close it prints the whole file as UTF-8 text, so the second printout shows the
 * first session's rows ahead of the new ones. It ends by calling a setter whose type does not
 * match its column and prints the result code and message the exception carries.
 */
package com.elverel.DataExtract.example;

import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import com.elverel.TableauException;
import com.elverel.DataExtract.Collation;
import com.elverel.DataExtract.Extract;
import com.elverel.DataExtract.Row;
import com.elverel.DataExtract.Table;
import com.elverel.DataExtract.TableDefinition;
import com.elverel.DataExtract.Type;

/** Writes an extract with a column of every type, reopens it, adds rows and prints what it holds. */
public class ExtractExample {

    public static void main(String[] args) throws Exception {
        PrintStream out = new PrintStream(System.out, true, "UTF-8");
        // The first argument names the file; without one it is example.tde in the JVM's temporary
        // directory.
        File file = args.length > 0 ? new File(args[0]) : new File(System.getProperty("java.io.tmpdir"), "example.tde");
        // Deleting first makes the first Extract a new file: an existing one would be reopened,
        // and addTable of a table it already holds fails with USAGE_ERROR, as the test expects.
        Files.deleteIfExists(file.toPath());

        TableDefinition definition = new TableDefinition();
        definition.setDefaultCollation(Collation.EN_US);
        out.println("default collation: " + definition.getDefaultCollation());
        String[] names = { "Id", "Price", "Paid", "City", "Code", "Day", "At", "Took" };
        Type[] types = { Type.INTEGER, Type.DOUBLE, Type.BOOLEAN, Type.UNICODE_STRING, Type.CHAR_STRING,
            Type.DATE, Type.DATETIME, Type.DURATION };
        // Only the UNICODE_STRING column gets DE; every other column takes the default EN_US,
        // which the file records on each column line.
        for (int i = 0; i < names.length; i++) {
            if (types[i] == Type.UNICODE_STRING) {
                definition.addColumnWithCollation(names[i], types[i], Collation.DE);
            } else {
                definition.addColumn(names[i], types[i]);
            }
        }

        Extract extract = new Extract(file.getPath());
        Table table = extract.addTable("Extract", definition);
        Row row = new Row(definition);
        row.setInteger(0, 1); row.setDouble(1, 9.5); row.setBoolean(2, true); row.setString(3, "Zürich ✓");
        // The tab in ZRH\tCH is written quoted and escaped as backslash t, keeping the file's
        // tab-separated fields apart; the last setDateTime argument prints as the fraction, giving
        // 13:45:30.2500.
        row.setCharString(4, "ZRH\tCH"); row.setDate(5, 2024, 2, 29); row.setDateTime(6, 2024, 2, 29, 13, 45, 30, 2500);
        row.setDuration(7, 0, 1, 2, 3, 4, 500);
        table.insert(row);
        // The row object is reused: Id, Price, Paid, City and Took are set again here, while Code,
        // Day and At are not touched.
        row.setInteger(0, 2); row.setNull(1); row.setBoolean(2, false); row.setNull(3); row.setNull(7);
        table.insert(row);
        extract.close();
        out.println("--- " + file + " after the first close:\n" + new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));

        extract = new Extract(file.getPath());
        out.println("hasTable(Extract): " + extract.hasTable("Extract") + ", hasTable(Other): " + extract.hasTable("Other"));
        table = extract.openTable("Extract");
        TableDefinition readBack = table.getTableDefinition();
        out.println("definition read back: " + readBack.getColumnCount() + " columns");
        for (int i = 0; i < readBack.getColumnCount(); i++) {
            out.println("  " + i + " " + readBack.getColumnName(i) + " " + readBack.getColumnType(i) + " " + readBack.getColumnCollation(i));
        }
        // A fresh row over the read-back definition; columns never set in it are written as NULL,
        // as the test's row with only Id 3 shows.
        row = new Row(readBack);
        row.setInteger(0, 3); row.setString(3, "Genève"); row.setDate(5, 2025, 1, 1);
        table.insert(row);
        row.setInteger(0, 4); row.setString(3, "Kraków");
        table.insert(row);
        extract.close();
        out.println("--- " + file + " after reopening and two more rows:\n" + new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));

        // The row's definition has column 3 as UNICODE_STRING, so putting an integer there is a
        // type mismatch, and the catch prints the code and message it is refused with.
        try {
            row.setInteger(3, 42);
        } catch (TableauException e) {
            out.println("setInteger on the City column: TableauException " + e.getResultCode() + ": " + e.getMessage());
        }
    }
}
