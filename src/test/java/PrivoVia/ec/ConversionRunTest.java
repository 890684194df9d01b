/*
 * Runs whole conversions between a delimited people file and SQLite databases in a temporary
 * folder, then checks the written text and the five record counters. setUp writes a four-row
 * people.csv before each test. conv and at point the first source and first target at a path and
 * choose the spoke by the ".db" suffix. read turns a table back into text by running one more
 * conversion into dump.csv. Several tests run the same Conversion more than once, so a setting
 * changed between runs carries into the next run.
 */
package PrivoVia.ec;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.*;
import org.junit.*;
import org.junit.rules.TemporaryFolder;

public class ConversionRunTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Header plus four rows (Ann 30, Bob 40, Cid 50, Dee 60), rewritten by setUp for each test;
     * most expected outputs below derive from these ages.
     */
    File people;

    @Before
    public void setUp() throws Exception {
        people = tmp.newFile("people.csv");
        Files.write(people.toPath(), "Name,Age\nAnn,30\nBob,40\nCid,50\nDee,60\n".getBytes());
    }

    /**
     * Only builds the path under the temporary root; the file is created by whatever later writes
     * to it.
     */
    String path(String name) { return new File(tmp.getRoot(), name).getPath(); }

    /**
     * Exactly one of s and t is expected to be non-null, and the connection info comes from that
     * one. A ".db" path selects the SQLite spoke with that database and the fixed table "t"; any
     * other path selects the delimited spoke with that file.
     */
    static void at(ISource s, ITarget t, String p) throws ECException {
        boolean db = p.endsWith(".db");
        String type = db ? "SQLite" : "ASCII (Delimited)";
        IConnectionInfo ci = s != null ? s.getConnectionInfo() : t.getConnectionInfo();
        if (s != null) s.setSpokeTypeName(type); else t.setSpokeTypeName(type);
        if (db) { ci.setDatabase(p); ci.setTable("t"); } else ci.setFile(p);
    }

    static Conversion conv(String in, String out) throws ECException {
        Conversion c = new Conversion();
        at(c.getSources().getItem(0), null, in);
        at(null, c.getTargets().getItem(0), out);
        return c;
    }
    static ITarget trg(Conversion c) { return c.getTargets().getItem(0); }
    /**
     * Order is read, written, discarded, errors, rejected, separated by spaces, so "4 3 1 0 0"
     * means four read, three written and one discarded.
     */
    static String counts(Conversion c) {
        return c.getReadCount() + " " + c.getWriteCount() + " " + c.getDiscardCount() + " " + c.getErrorCount() + " " + c.getRejectCount();
    }

    // A file's text, or an SQLite table's rows through a conversion to a file.
    String read(String p) throws Exception { return read(p, "t"); }
    /**
     * For a database path the given table is copied into dump.csv with default settings, so the
     * returned text has a comma-separated header row; dump.csv is overwritten on each call.
     */
    String read(String p, String table) throws Exception {
        if (p.endsWith(".db")) {
            String out = path("dump.csv");
            Conversion c = conv(p, out);
            c.getSources().getItem(0).getConnectionInfo().setTable(table);
            c.Run();
            p = out;
        }
        return new String(Files.readAllBytes(new File(p).toPath()));
    }

    @Test
    public void runsBetweenFilesAndSqlite() throws Exception {
        String out = path("out.csv");
        Conversion c = conv(people.getPath(), out);
        ITarget t = trg(c);
        t.getMapExpressions().setItemOfName("Name", "Name");
        // Older is Age plus the global One (value 1), so Bob's 40 becomes 41.
        t.getMapExpressions().setItemOfName("Older", "Age + One");
        c.getGlobalVariables().Add("One", "Integer", "", "1");
        // Drops Ann (30), who is the single discarded record in "4 3 1 0 0".
        c.getSources().getItem(0).getFilterExpressions().Add("Age > 30", 0);
        // Option 0 is the field separator, and option 1 set to "False" is why no header line is
        // written, hence "Bob;41" first.
        t.getOptions().getItem(0).setValue(";");
        t.getOptions().getItem(1).setValue("False");
        c.Run();
        assertEquals("Bob;41\nCid;51\nDee;61\n", read(out));
        assertEquals("4 3 1 0 0", counts(c));
        // With output mode 1 the second run adds its three lines after the first run's three,
        // giving six.
        t.setOutputMode(1);
        c.Run();
        assertEquals(6, read(out).split("\n").length);

        // The macro is registered through a separate Macros object yet expands inside the
        // conversion's target path, so p.db lands in the temporary root.
        new Macros().createInMemoryMacro("$(RUNDIR)", tmp.getRoot().getPath(), "");
        conv(people.getPath(), "$(RUNDIR)/p.db").Run();
        assertEquals("Name,Age\nAnn,30\nBob,40\nCid,50\nDee,60\n", read(path("p.db")));
        c = conv(path("p.db"), out);
        // The query takes the place of the table as the source of rows, and CAST makes the age
        // test numeric. The header is back because this is a fresh conversion with default
        // options.
        c.getSources().getItem(0).getConnectionInfo().setQueryStatement("SELECT Name FROM t WHERE CAST(Age AS INTEGER) >= 50");
        c.Run();
        assertEquals("Name\nCid\nDee\n", read(out));
    }

    @Test
    public void sampleAndFilterOrder() throws Exception {
        String out = path("o.csv");
        Conversion c = conv(people.getPath(), out);
        ISource s = c.getSources().getItem(0);
        ISampleInfo si = s.getSampleInfo();
        // Trace of the expected "3 1 2 0 0": the sample starting at record 2 with count 2 covers
        // Bob and Cid. Ann is discarded by the sample, Bob by the filter, Cid is written, and
        // reading stops after record 3.
        si.setType(1); si.setStart(2); si.setCount(2);
        s.getFilterExpressions().Add("Name <> \"Bob\"", 0);
        c.Run();
        assertEquals("Name,Age\nCid,50\n", read(out));
        assertEquals("3 1 2 0 0", counts(c));
        // On the second run the source sample is off and the record limit stops reading after Ann,
        // Bob and Cid. The target's own sample and its Age < 50 filter then leave only Ann.
        si.setType(0);
        s.getFilterExpressions().setRecordLimit(3);
        ISampleInfo ts = trg(c).getSampleInfo();
        ts.setType(2); ts.setStart(1); ts.setCount(2);
        trg(c).getFilterExpressions().Add("Age < 50", 0);
        c.Run();
        assertEquals("Name,Age\nAnn,30\n", read(out));
    }

    /**
     * Builds u.db with Ann twice (30, then 35 appended in mode 1), then updates it in mode 2 from
     * in.csv, matching on Name. It returns the table text with newlines turned into spaces,
     * followed by the counters of the update run. in.csv holds two Ann rows, a Bob, an Eve with no
     * match, and a City column the table lacks.
     */
    String update(int mode, boolean add, boolean nulls, boolean full) throws Exception {
        String db = path("u.db"), in = path("in.csv");
        Files.write(new File(in).toPath(), "Name,Age,City\nAnn,31,Rome\nAnn,32,\nBob,41,Oslo\nEve,99,Nice\n".getBytes());
        conv(people.getPath(), db).Run();
        Files.write(new File(path("ann.csv")).toPath(), "Name,Age\nAnn,35\n".getBytes());
        Conversion a = conv(path("ann.csv"), db);
        trg(a).setOutputMode(1);
        a.Run();
        Conversion c = conv(in, db);
        ITarget t = trg(c);
        // Every expected table stays Name,Age, so under mismatch option 1 the extra City field is
        // not added.
        t.setLayoutMismatchOption(1);
        t.setOutputMode(2);
        t.AddUpdateField("Name");
        t.setUpdateMode(mode);
        t.setUpdateAddMismatchRecords(add);
        t.setUpdateNullFields(nulls);
        t.setUpdateReplaceFullRecord(full);
        c.Run();
        return read(db).replace("\n", " ") + counts(c);
    }

    @Test
    public void updateModes() throws Exception {
        // umFIRST: both Ann input rows hit only the first stored Ann (30, then 31, ending at 32)
        // and Bob becomes 41. Eve is unmatched and not added, so she is the one discard.
        assertEquals("Name,Age Ann,32 Bob,41 Cid,50 Dee,60 Ann,35 4 3 1 0 0", update(UPDATE_MODE.umFIRST, false, false, false));
        // umEVERY with adding on: both stored Ann rows end at 32 and Eve is appended, so all four
        // input rows count as written.
        assertEquals("Name,Age Ann,32 Bob,41 Cid,50 Dee,60 Ann,32 Eve,99 4 4 0 0 0", update(UPDATE_MODE.umEVERY, true, false, false));
        // umDISCARD: each Ann input row matches two stored rows and is discarded, as is the
        // unmatched Eve. Only Bob's update is written, and the two Ann rows keep 30 and 35.
        assertEquals("Name,Age Ann,30 Bob,41 Cid,50 Dee,60 Ann,35 4 1 3 0 0", update(UPDATE_MODE.umDISCARD, false, false, false));
        Conversion c = conv(people.getPath(), path("x.csv"));
        trg(c).setOutputMode(2);
        // Update output to a delimited file target makes Run throw with error code 6.
        try { c.Run(); fail(); } catch (ECException e) { assertEquals(6, e.getErrorCode()); }
    }

    @Test
    public void updateFlags() throws Exception {
        String db = path("f.db");
        Files.write(new File(path("a.csv")).toPath(), "Name,Age,City\nAnn,30,Rome\nBob,40,Oslo\n".getBytes());
        // b.csv gives Ann an empty Age and has no City column.
        Files.write(new File(path("b.csv")).toPath(), "Name,Age\nAnn,\nBob,41\n".getBytes());
        conv(path("a.csv"), db).Run();
        Conversion c = conv(path("b.csv"), db);
        ITarget t = trg(c);
        t.setOutputMode(2);
        t.AddUpdateField("Name");
        // With default flags Ann's empty Age leaves 30 in place, and both City values survive.
        c.Run();
        assertEquals("Name,Age,City\nAnn,30,Rome\nBob,41,Oslo\n", read(db));
        // With null updates and full-record replacement on, the empty Age is written, and City,
        // absent from the input, is cleared in both rows.
        t.setUpdateNullFields(true);
        t.setUpdateReplaceFullRecord(true);
        c.Run();
        assertEquals("Name,Age,City\nAnn,,\nBob,41,\n", read(db));
    }

    @Test
    public void sqliteTablesInOneFile() throws Exception {
        String db = path("one.db");
        conv(people.getPath(), db).Run();
        // Source and target share one database file and differ only by table, t versus dst; the
        // record limit copies the first three rows.
        Conversion c = conv(db, db);
        trg(c).getConnectionInfo().setTable("dst");
        c.getSources().getItem(0).getFilterExpressions().setRecordLimit(3);
        c.Run();
        assertEquals("Name,Age\nAnn,30\nBob,40\nCid,50\n", read(db, "dst"));
    }

    /**
     * Adds an abort to the recording listener: when abortAt is set, every progress callback calls
     * Abort on that conversion.
     */
    static class Events extends ConversionTest.Events {
        Conversion abortAt;
        public void ConversionProgress(int r, int n, int e) {
            super.ConversionProgress(r, n, e);
            if (abortAt != null) abortAt.Abort();
        }
    }

    @Test
    public void rejectsErrorsProgressAndLog() throws Exception {
        File log = tmp.newFile("log.txt");
        // The log file is set through a Conversion other than the one that runs, yet the run's
        // messages reach that file, as the three-line check below shows.
        ILogManager lm = new Conversion().getMessageLog();
        lm.setFileName(log.getPath());
        String rej = path("rej.csv");
        Conversion c = conv(people.getPath(), path("o.csv"));
        at(null, c.getTargets().getItem(1), rej);
        // Bob's Age of 40 divides by zero. His record becomes the one error and the one reject,
        // and the reject target receives it with the source fields Name,Age.
        trg(c).getMapExpressions().setItemOfName("X", "100 / (Age - 40)");
        // Frequency 3 gives a progress callback after record 3 and a final one at record 4, each
        // reporting the single error.
        c.setProgressMonitorFrequency(3);
        Events ev = new Events();
        c.addConversionListener(ev);
        c.Run();
        // Clears the file name before the log is read, so later logging does not go to this file.
        lm.setFileName("");
        assertEquals("Name,Age\nBob,40\n", read(rej));
        assertEquals("4 3 0 1 1", counts(c));
        assertEquals("[error 2, progress 0 3 1, progress 0 4 1]", ev.log.toString());
        List<String> lines = Files.readAllLines(log.toPath());
        assertEquals(3, lines.size());
        assertTrue(lines.get(1).contains("Error: Conversion '', record 2: "));
        assertTrue(lines.get(2).endsWith("ended: read 4, written 3, discarded 0, errors 1, rejected 1"));

        ev.log.clear();
        c.setProgressMonitorFrequency(1);
        // Aborting at the first progress callback stops the run after one record read and written,
        // as "1 1 0 0 0" shows.
        ev.abortAt = c;
        c.Run();
        assertEquals("[progress 0 1 0, progress 7 1 0]", ev.log.toString());
        assertEquals("1 1 0 0 0", counts(c));
        c.getSources().getItem(0).getConnectionInfo().setFile(path("none.csv"));
        // A missing source file makes Run throw with error code 2.
        try { c.Run(); fail(); } catch (ECException e) { assertEquals(2, e.getErrorCode()); }
    }

    @Test
    public void rejectsInTargetDatabase() throws Exception {
        String db = path("r.db");
        Files.write(new File(path("q.csv")).toPath(), "name,qty\na,1\nb,x\nc,2\n".getBytes());
        Conversion c = conv(path("q.csv"), db);
        // qty * 3 fails for b's "x", so b goes to the rej table in the same database, while a and
        // c give 3 and 6.
        trg(c).getMapExpressions().setItemOfName("triple", "qty * 3");
        at(null, c.getTargets().getItem(1), db);
        c.getTargets().getItem(1).getConnectionInfo().setTable("rej");
        // The text and counters are checked after the second run, which runs outside the
        // transaction; the table it leaves holds only 3 and 6.
        ITransaction tx = c.getTransaction();
        tx.Start();
        c.Run();
        tx.Commit();
        tx.End();
        c.Run();
        assertEquals("triple\n3\n6\n", read(db));
        assertEquals("name,qty\nb,x\n", read(db, "rej"));
        assertEquals("3 2 0 1 1", counts(c));
    }

    @Test
    public void transactions() throws Exception {
        String db = path("t.db");
        conv(people.getPath(), db).Run();
        Files.write(new File(path("n.csv")).toPath(), "Name,Age\nNed,70\n".getBytes());
        Conversion c = conv(path("n.csv"), db);
        trg(c).setOutputMode(1);
        ITransaction tx = c.getTransaction();
        tx.Start();
        c.Run();
        // The rolled-back first append leaves no trace, so Ned appears once after the committed
        // second run.
        tx.Rollback();
        tx.Start();
        c.Run();
        tx.Commit();
        tx.End();
        assertEquals("Name,Age\nAnn,30\nBob,40\nCid,50\nDee,60\nNed,70\n", read(db));
        // A delimited file target offers no transaction, so getTransaction throws.
        try { conv(people.getPath(), path("x.csv")).getTransaction(); fail(); } catch (ECException e) {}
    }
}
