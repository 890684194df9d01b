/*
 * Exercises the conversion object model: settings, modules, variables, spoke options, connection
 * details, saving and loading, and the message log. build gives each setting a value and check
 * asserts exactly those values. The pair therefore tests a fresh object as well as each Save, Load
 * and LoadString round trip, and a change to one needs the same change in the other. Events turns
 * listener callbacks into strings that tests compare as one list, and ConversionRunTest extends
 * it.
 */
package PrivoVia.ec;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.text.DateFormat;
import java.util.*;
import org.junit.*;
import org.junit.rules.TemporaryFolder;

public class ConversionTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    interface Act { void run() throws Exception; }
    /**
     * fail throws an AssertionError, which is an Error and not an Exception, so it passes through
     * the catch and fails the test. Any other exception fails the instanceof check instead.
     */
    static void throwsEC(Act a) {
        try { a.run(); fail("no ECException"); } catch (Exception e) { assertTrue(e instanceof ECException); }
    }

    /**
     * Records, in call order, only progress, errors by record number, and the start and outcome of
     * loading; sort and download progress are ignored.
     */
    static class Events implements IConversionListener {
        List<String> log = new ArrayList<>();
        public void ConversionProgress(int r, int n, int e) { log.add("progress " + r + " " + n + " " + e); }
        public void OnConversionError(int c, int r, String m) { log.add("error " + r); }
        public void SortProgress(int a, int b) {}
        public void DownloadProgress(int a, int b) {}
        public void OnConversionLoading(String t) { log.add("loading"); }
        public void OnConversionLoaded(boolean ok) { log.add("loaded " + ok); }
    }

    // Sets every setting of a conversion.
    static Conversion build() throws Exception {
        Conversion c = new Conversion();
        c.setName("n"); c.setAuthor("a"); c.setDescription("d"); c.setVersion("1.2");
        c.setTruncationHandling(1); c.setOverflowHandling(2); c.setNullHandling(3);
        c.setAutomaticMappingMethod(4); c.setProgressMonitorFrequency(5);
        c.AddModule("m0"); c.AddModule("m1");
        c.getGlobalVariables().Add("x", "Integer", "an x", "1");
        ISource s = c.getSources().getItem(0);
        s.setSpokeTypeName("ASCII (Delimited)");
        s.getConnectionInfo().setFile("/in.csv");
        s.getConnectionInfo().setExtra("e");
        // Picks the second allowable value of the field separator, which check expects to read
        // back as a tab.
        s.getOptions().getItem(0).setValue(s.getOptions().getItem(0).getAllowableValues().getValue(1));
        s.getOptions().getItem(1).setValue("False");
        ISampleInfo si = s.getSampleInfo();
        si.setType(1); si.setStart(2); si.setCount(3);
        IFilterExpressions f = s.getFilterExpressions();
        // The second argument is an insert position: "c" gives [c], "a" at 0 gives [a, c], and "b"
        // at 1 gives [a, b, c], the order check asserts.
        f.Add("c", 0); f.Add("a", 0); f.Add("b", 1); f.setRecordLimit(9);
        ITarget t = c.getTargets().getItem(0);
        t.setSpokeTypeName("SQLite");
        // The empty second argument is left out of the resulting string, as check's expected
        // connection string shows.
        t.getConnectionInfo().BuildConnectionString("drv", "", "f", "db", "srv", "u", "p");
        t.getConnectionInfo().setTable("people");
        t.getMapExpressions().setItemOfName("Name", "First");
        t.getMapExpressions().setItemOfName("Age", "Age");
        // Overwrites by index the Age mapping set on the line above, so Age maps to "Age + 1".
        t.getMapExpressions().setItem(1, "Age + 1");
        t.AddUpdateField("Name");
        t.setUpdateNullFields(true); t.setUpdateAddMismatchRecords(true);
        t.setUpdateMode(UPDATE_MODE.umEVERY); t.setOutputMode(2); t.setLayoutMismatchOption(1);
        ITarget r = c.getTargets().getItem(1);
        r.setSpokeTypeName("ASCII (Delimited)");
        r.getConnectionInfo().setFile("/rej.csv");
        return c;
    }

    static void check(Conversion c) {
        assertEquals("n a d 1.2 1 2 3 4 5", c.getName() + " " + c.getAuthor() + " " + c.getDescription() + " "
            + c.getVersion() + " " + c.getTruncationHandling() + " " + c.getOverflowHandling() + " "
            + c.getNullHandling() + " " + c.getAutomaticMappingMethod() + " " + c.getProgressMonitorFrequency());
        assertEquals(2, c.getModuleCount());
        assertEquals("m1", c.getModules(1));
        IVariables v = c.getGlobalVariables();
        assertEquals("x Integer an x 1", v.getName(0) + " " + v.getType(0) + " " + v.getDescription(0) + " " + v.getValue(0));
        ISource s = c.getSources().getItem(0);
        assertEquals("ASCII (Delimited)", s.getSpokeTypeName());
        assertEquals("/in.csv e", s.getConnectionInfo().getFile() + " " + s.getConnectionInfo().getExtra());
        assertEquals("\t", s.getOptions().getItem(0).getValue());
        assertEquals("False", s.getOptions().getItem(1).getValue());
        ISampleInfo si = s.getSampleInfo();
        assertEquals("1 2 3", si.getType() + " " + si.getStart() + " " + si.getCount());
        IFilterExpressions f = s.getFilterExpressions();
        assertEquals("a b c 9", f.getItem(0) + " " + f.getItem(1) + " " + f.getItem(2) + " " + f.getRecordLimit());
        ITarget t = c.getTargets().getItem(0);
        IConnectionInfo ci = t.getConnectionInfo();
        assertEquals("SQLite", t.getSpokeTypeName());
        assertEquals("Driver=drv;File=f;Database=db;Server=srv;UserId=u;Password=p", ci.getConnectionString());
        assertEquals("f db srv u p people", ci.getFile() + " " + ci.getDatabase() + " " + ci.getServer() + " "
            + ci.getUserId() + " " + ci.getPassword() + " " + ci.getTable());
        IMapExpressions m = t.getMapExpressions();
        assertEquals(2, m.getCount());
        assertEquals("First Age + 1", m.getItem(0) + " " + m.getItemOfName("Age"));
        assertEquals("Name", t.getUpdateFields(0));
        assertEquals("true true false", t.getUpdateNullFields() + " " + t.getUpdateAddMismatchRecords() + " " + t.getUpdateReplaceFullRecord());
        assertEquals("2 2 1", t.getUpdateMode() + " " + t.getOutputMode() + " " + t.getLayoutMismatchOption());
        assertEquals("/rej.csv", c.getTargets().getItem(1).getConnectionInfo().getFile());
    }

    @Test
    public void propertiesModulesAndReset() throws Exception {
        Conversion c = build();
        // The date is set as locale-formatted text of the epoch, and the getter is expected to
        // give back Date.toString of the same instant.
        c.setDateModified(DateFormat.getDateTimeInstance().format(new Date(0)));
        assertEquals(new Date(0).toString(), c.getDateModified());
        c.setModules(0, "z");
        c.RemoveModule(1);
        assertEquals("z", c.getModules(0));
        // After removing module 1 only one module is left, so both index 1 and index 3 are out of
        // range and throw.
        throwsEC(() -> c.RemoveModule(1));
        throwsEC(() -> c.setModules(3, "q"));
        c.ClearModules();
        assertEquals(0, c.getModuleCount());
        c.Reset();
        throwsEC(c::getTransaction);   // a new native conversion, whose target has no transactions
        assertEquals("", c.getName());
        assertEquals(0, c.getGlobalVariables().getCount());
        assertEquals("", c.getSources().getItem(0).getSpokeTypeName());
    }

    @Test
    public void sourceAndTargetSettings() throws Exception {
        Conversion c = build();
        check(c);
        ISource s = c.getSources().getItem(0);
        ITarget t = c.getTargets().getItem(0), r = c.getTargets().getItem(1);
        assertEquals(1, c.getSources().getCount());
        // A target taken from a collection stays usable after both the collection and its
        // conversion are released.
        Conversion gone = new Conversion();
        ITargets ts = gone.getTargets();
        ITarget held = ts.getItem(0);
        held.setSpokeTypeName("SQLite");
        ts.release();
        gone.release();
        assertEquals("SQLite", held.getSpokeTypeName());
        // The second target, used for rejects, has no sample or mapping.
        assertNull(r.getSampleInfo());
        assertNull(r.getMapExpressions());
        throwsEC(() -> s.setSpokeTypeName("Paper"));
        IOption sep = s.getOptions().getItem(0);
        // The default separator is "," and allowable value 1 is named "tab"; a value outside the
        // list throws.
        assertEquals("FieldSeparator , tab", sep.getName() + " " + sep.getDefaultValue() + " " + sep.getAllowableValues().getName(1));
        throwsEC(() -> sep.setValue("x"));
        assertEquals(0, t.getOptions().getCount());
        IConnectionRequirements rq = s.getConnectionRequirements();
        // Requirement 0 of the delimited source is the required file prompt, and requirement 1 is
        // greyed out.
        assertEquals("File true false", rq.getPrompt(0) + " " + rq.getRequired(0) + " " + rq.getGray(0));
        assertTrue(rq.getGray(1));
        rq = t.getConnectionRequirements();
        // For the SQLite target, prompt 1 is the required database.
        assertEquals("Database true", rq.getPrompt(1) + " " + rq.getRequired(1));
        assertFalse(rq.getGray(5));
        IFilterExpressions f = s.getFilterExpressions();
        // From [a, b, c], setting item 0 gives [A, b, c] and removing item 1 leaves [A, c], so
        // index 2 is now out of range.
        f.setItem(0, "A");
        f.Remove(1);
        assertEquals("A c", f.getItem(0) + " " + f.getItem(1));
        throwsEC(() -> f.Remove(2));
        f.Clear();
        assertEquals(0, f.getCount());
        throwsEC(() -> t.setOutputMode(9));
        throwsEC(() -> t.getMapExpressions().setItem(5, "x"));
    }

    @Test
    public void connectTablesAndCounts() throws Exception {
        File csv = tmp.newFile("p.csv"), db = tmp.newFile("e.db");
        Files.write(csv.toPath(), "Name,Age\nAnn,30\nBob,40\n".getBytes());
        Conversion c = new Conversion();
        ISource s = c.getSources().getItem(0);
        s.setSpokeTypeName("ASCII (Delimited)");
        s.getConnectionInfo().setFile(csv.getPath());
        s.Connect();
        // One table is named after the file, and two rows are estimated because the header line is
        // not counted; with option 1 set to "False" the header counts as a row, giving 3.
        assertEquals("1 p.csv 2", s.getTableCount() + " " + s.getTables(0) + " " + s.getEstimatedCount());
        s.Disconnect();
        s.getOptions().getItem(1).setValue("False");
        assertEquals(3, s.getEstimatedCount());
        assertTrue(s.Supports(8));
        assertFalse(s.Supports(1));
        s.getConnectionInfo().setFile(csv.getPath() + ".no");
        throwsEC(s::Connect);
        ITarget t = c.getTargets().getItem(0);
        t.setSpokeTypeName("ASCII (Delimited)");
        // Output mode 2 is offered by SQLite but not by the delimited target.
        assertFalse(t.SupportsMode(2));
        t.setSpokeTypeName("SQLite");
        assertTrue(t.SupportsMode(2) && t.Supports(1 | 2 | 4));
        t.getConnectionInfo().setDatabase(db.getPath() + ".no");
        throwsEC(t::Connect);
        t.getConnectionInfo().setDatabase(db.getPath());
        // tmp.newFile left e.db empty, so connecting finds no tables and the single database
        // "main".
        t.Connect();
        assertEquals("0 main", t.getTableCount() + " " + t.getDatabases(0));
        s.getConnectionInfo().setFile(csv.getPath());
        t.getConnectionInfo().setTable("people");
        // Copies p.csv into the people table. The source still has option 1 set to "False", so the
        // header becomes a data row and the fields get default names. That is why the count below
        // is 3 and the query filters on Field1.
        c.Run();
        s.setSpokeTypeName("SQLite");
        s.getConnectionInfo().setDatabase(db.getPath());
        s.getConnectionInfo().setTable("people");
        assertEquals("1 people 3", s.getTableCount() + " " + s.getTables(0) + " " + s.getEstimatedCount());
        s.getConnectionInfo().setQueryStatement("SELECT * FROM people WHERE Field1 = 'Ann'");
        assertEquals(1, s.getEstimatedCount());
    }

    @Test
    public void globalVariables() throws Exception {
        Conversion c = new Conversion();
        IVariables v = c.getGlobalVariables();
        v.Add("x", "Integer", "an x", "1");
        v.Add("y", "String", "", "a");
        v.setValue(1, "b");
        v.setName(1, "z");
        v.setType(1, "Text");
        v.setDescription(1, "zed");
        assertEquals("2 z Text zed b", v.getCount() + " " + v.getName(1) + " " + v.getType(1) + " " + v.getDescription(1) + " " + v.getValue(1));
        // A second "x" throws. After x is removed, z moves to index 0, and removing x again or
        // touching index 4 throws.
        throwsEC(() -> v.Add("x", "", "", ""));
        v.Remove("x");
        assertEquals("z", v.getName(0));
        throwsEC(() -> v.Remove("x"));
        throwsEC(() -> v.setValue(4, "q"));
    }

    @Test
    public void saveLoadAndLoadStringReadBackEverything() throws Exception {
        File f = new File(tmp.getRoot(), "c.xml");
        Conversion c = build();
        c.Save(f.getPath());
        Conversion d = new Conversion();
        Events ev = new Events();
        d.addConversionListener(ev);
        // d carries the listener, so its successful Load, failed Load and failed LoadString each
        // log "loading" followed by the outcome, giving the six entries asserted below.
        d.Load(f.getPath());
        check(d);
        assertEquals(c.getDateModified(), d.getDateModified());
        Conversion e = new Conversion();
        e.LoadString(new String(Files.readAllBytes(f.toPath())));
        check(e);
        throwsEC(() -> d.Load(f.getPath() + ".no"));
        throwsEC(() -> d.LoadString("<conversion"));
        assertEquals("[loading, loaded true, loading, loaded false, loading, loaded false]", ev.log.toString());
        // Both failed loads leave d's earlier settings in place.
        check(d);
        c.setName("conv-\uD83D\uDE00");   // outside the BMP
        // Saving over the same file and loading it back checks that the surrogate pair is kept
        // whole.
        c.Save(f.getPath());
        d.Load(f.getPath());
        assertEquals("conv-\uD83D\uDE00", d.getName());
    }

    @Test
    public void messageLog() throws Exception {
        File f = tmp.newFile("log.txt");
        ILogManager log = new Conversion().getMessageLog();
        log.setFileName(f.getPath());
        // The mask lets types 1 and 2 through, so the type 4 message is dropped and the file holds
        // one line, labelled Error for type 1.
        log.setMessageTypeMask(1 | 2);
        log.LogMessage(1, "bad");
        log.LogMessage(4, "info");
        List<String> lines = Files.readAllLines(f.toPath());
        assertEquals(1, lines.size());
        assertTrue(lines.get(0).endsWith(" Error: bad"));
        log.ClearLog();
        assertEquals(0, f.length());
        // A failure in another Conversion still sets this log's last error message.
        throwsEC(() -> new Conversion().getSources().getItem(0).setSpokeTypeName("Paper"));
        assertEquals("Unknown spoke type: Paper", log.getLastErrorMessage());
        // Clears the file name and sets mask 7, so logging after this test does not use this file
        // or the 1|2 mask.
        log.setFileName("");
        log.setMessageTypeMask(7);
    }
}
