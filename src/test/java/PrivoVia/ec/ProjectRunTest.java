/*
 * Drives Project runs end to end and asserts on step statuses, return codes, files written to a
 * temporary folder and the listener events fired along the way. It covers predecessor conditions,
 * decision branches, priority, break-on-error, background runs and aborts, SQL transactions,
 * folder queues, sub-projects, validators, packages and conversions. Helper add creates a step by
 * numeric type code, sets its one text property and wires at most one predecessor; st reads
 * statuses back as one string. Events turns each callback into a log line that tests search by
 * substring or position, and runAndAbort starts a background run, aborts it and waits until it
 * stops.
 */
package PrivoVia.ec;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ProjectRunTest {
    /**
     * A new empty folder for each test; application steps use it as working directory so their
     * output files can be checked, and sessions and specs keep their files in it.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Records each callback as one line: a tag, then the chosen arguments, each followed by a
     * space. Tests match fragments such as "status e Running" or "result bad Failure 3 0", so
     * changing which arguments are logged, or their order, breaks those assertions.
     */
    static class Events implements IProjectListener {
        /**
         * StringBuffer methods are synchronized; Run(false) returns while steps are still
         * executing, so callbacks may append while the test thread reads or clears the log.
         */
        StringBuffer log = new StringBuffer();
        void add(Object... v) {
            // Every value, the last one included, is followed by a space, which is why expected
            // fragments such as "cloaded true " carry a space before the newline.
            for (Object o : v) log.append(o).append(' ');
            log.append('\n');
        }
        public void ProjectProgress(String s, String p, int n, int pc) { add("progress", s, pc); }
        public void OnProjectError(String s, String m, int e) { add("error", s, e); }
        public void ProjectStatus(String s, String m) { add("status", s, m); }
        /**
         * Logs the step, status, return code and only the last int argument, so "result bad
         * Failure 3 0" reads as return code 3 with that last value 0.
         */
        public void ProjectStepResult(String s, String st, int rc, String m, int e, int r, int o) { add("result", s, st, rc, o); }
        public void ConversionStepProgress(int pos, int t, int pc) { add("cprogress", pos, pc); }
        public void OnConversionStepError(int pos, int sev, String d) { add("cerror", pos); }
        public void OnConversionStepConversionLoading(String n) { add("cloading"); }
        public void OnConversionStepConversionLoaded(boolean ok) { add("cloaded", ok); }
        public void OnProjectStepProjectLoading(String n) { add("ploading", n); }
        public void OnProjectStepProjectLoaded(boolean ok) { add("ploaded", ok); }
    }

    /**
     * Creates the step through AddStep with the given type code and sets the text its class takes:
     * the expression for expression and decision steps, the command line for application steps,
     * the query for SQL steps. Any other class ignores the text. When pred is given, it becomes
     * the only predecessor, under condition cond.
     */
    static IStep add(Project p, String name, int type, String what, IStep pred, int cond) throws Exception {
        IStep s = p.AddStep(name, type);
        if (s instanceof ExpressionStep) ((ExpressionStep) s).setExpression(what);
        if (s instanceof DecisionStep) ((DecisionStep) s).setExpression(what);
        if (s instanceof ApplicationStep) ((ApplicationStep) s).setCommandLine(what);
        if (s instanceof SqlStep) ((SqlStep) s).setQueryStatement(what);
        if (pred != null) s.getPredecessors().Add(pred, cond);
        return s;
    }

    /**
     * Returns the statuses of the named steps in argument order, separated by single spaces; trim
     * drops the space after the last one.
     */
    static String st(Project p, String... names) {
        StringBuilder b = new StringBuilder();
        for (String n : names) b.append(p.getStepOfName(n).getResult().getStatus()).append(' ');
        return b.toString().trim();
    }

    /**
     * Starts a background run and gives it 100 ms to get a step going. It then requests the abort
     * and polls every 20 ms until the project status is no longer "Running", with no time limit on
     * the wait.
     */
    static void runAndAbort(Project p) throws Exception {
        p.Run(false);
        Thread.sleep(100);
        p.Abort();
        while (p.getResult().getStatus().equals("Running")) Thread.sleep(20);
    }

    /**
     * Condition codes as used here: 0 runs whatever the predecessor's outcome, and 1 runs after
     * success (onOk is skipped when bad fails) and also after a disabled predecessor (afterOff). 2
     * runs after failure (onFail), 3 when a decision is true (t runs) and 4 when it is false (f is
     * skipped).
     */
    @Test
    public void runsStepsByConditionsBranchesAndPriority() throws Exception {
        Project p = new Project();
        Events ev = new Events();
        p.addProjectListener(ev);
        p.getVariables().Add("x", "", "", "1");
        ApplicationStep lo = (ApplicationStep) add(p, "lo", 3, "echo lo > lo.txt", null, 0);
        lo.setWorkingDirectory(tmp.getRoot().getPath());
        IStep e = add(p, "e", 0, "x = x + 1", null, 0);
        // The higher priority makes e start before lo, although lo was added first; the log order
        // check below depends on this.
        e.setPriority(5);
        IStep d = add(p, "d", 4, "x > 1", e, 1);
        ApplicationStep t = (ApplicationStep) add(p, "t", 3, "echo yes > t.txt", d, 3);
        t.setWorkingDirectory(tmp.getRoot().getPath());
        add(p, "f", 3, "echo no > f.txt", d, 4);
        // exit 3 fails the step. Ignoring errors keeps the run going and the project at Success,
        // yet the step status is still Failure and an error event still fires.
        IStep bad = add(p, "bad", 3, "exit 3", e, 0);
        bad.setIgnoreErrors(true);
        add(p, "onFail", 0, "y = 1", bad, 2);
        add(p, "onOk", 0, "z = 1", bad, 1);
        // Because off is disabled, its expression never runs, so x never becomes 100 and the step
        // reports Disabled; afterOff still runs under condition 1.
        IStep off = add(p, "off", 0, "x = 100", null, 0);
        off.setDisabled(true);
        add(p, "afterOff", 0, "x = x * 10", off, 1);
        p.Run(true);
        assertEquals("Success Success Success Success Skipped Failure Success Skipped Disabled Success",
            st(p, "lo", "e", "d", "t", "f", "bad", "onFail", "onOk", "off", "afterOff"));
        // Variable 0 is x: it starts at 1, e makes it 2, and afterOff multiplies by 10 to give 20.
        assertEquals("20", p.getVariables().getValue(0));
        // A true decision yields return code 1; an application step's return code is its exit
        // status, 3 here.
        assertEquals("1|3|", d.getResult().getReturnCode() + "|" + bad.getResult().getReturnCode() + "|");
        assertTrue(new File(tmp.getRoot(), "t.txt").exists());
        assertFalse(new File(tmp.getRoot(), "f.txt").exists());
        assertEquals("Success", p.getResult().getStatus());
        String log = ev.log.toString();
        assertTrue(log, log.indexOf("status e Running") < log.indexOf("status lo Running"));
        assertTrue(log, log.contains("result bad Failure 3 0") && log.contains("error bad 3")
            && log.contains("result f Skipped") && log.contains("progress afterOff 100"));
    }

    /**
     * Break on error halts the run at the first failure of a step that does not ignore errors. a
     * fails but ignores errors, so b still starts under condition 0; b's failure stops the run and
     * c stays Not Run.
     */
    @Test
    public void breakOnErrorStopsUnlessTheStepIgnoresErrors() throws Exception {
        File log = tmp.newFile("log.txt");
        // Old content that ClearLogBeforeRun must remove when the run starts logging.
        Files.write(log.toPath(), "old\n".getBytes());
        Project p = new Project();
        p.getMessageLog().setFileName(log.getPath());
        p.setEnableLogging(true);
        p.setClearLogBeforeRun(true);
        p.setBreakOnError(true);
        IStep a = add(p, "a", 3, "exit 2", null, 0);
        a.setIgnoreErrors(true);
        IStep b = add(p, "b", 3, "exit 3", a, 0);
        add(p, "c", 0, "1", b, 0);
        p.Run(true);
        assertEquals("Failure Failure Not Run", st(p, "a", "b", "c"));
        IResult r = b.getResult();
        // Expects return code 3 from exit 3, one error counted on b, and a project result of
        // Failure because the run broke.
        assertEquals("3|1|Failure|", r.getReturnCode() + "|" + r.getErrorCount() + "|" + p.getResult().getStatus() + "|");
        String text = new String(Files.readAllBytes(log.toPath()));
        // The logged message names the project, which has no name here, and the failing step.
        assertTrue(text, !text.contains("old") && text.contains("Error: Project '': step 'b': Failure"));
        p.getMessageLog().setFileName("");
        // With break off, the same failures of a and b no longer stop the run, so c runs under
        // condition 0 and succeeds.
        p.setBreakOnError(false);
        p.Run(true);
        assertEquals("Success", st(p, "c"));
        p.Reset();
        assertEquals("Not Run", st(p, "c"));
    }

    @Test
    public void runsInTheBackgroundAbortsAndRunsOneStep() throws Exception {
        Project p = new Project();
        // Aborts at the first status event, which fires as a starts, so the abort arrives while
        // sleep 1 is running.
        p.addProjectListener(new Events() {
            public void ProjectStatus(String s, String m) { p.Abort(); }
        });
        IStep a = add(p, "a", 3, "sleep 1", null, 0);
        add(p, "b", 0, "x = 1", a, 0);
        long t0 = System.currentTimeMillis();
        p.Run(false);
        // Run(false) returns at once instead of waiting out the second that step a sleeps.
        assertTrue(System.currentTimeMillis() - t0 < 500);
        assertEquals("Running", p.getResult().getStatus());
        while (p.getResult().getStatus().equals("Running")) Thread.sleep(20);
        assertTrue(p.getAborted());
        // The step already running finishes and succeeds, but no further step starts, so b stays
        // Not Run and the project ends Aborted.
        assertEquals("Aborted|Success Not Run", p.getResult().getStatus() + "|" + st(p, "a", "b"));
        // RunStep runs only the named step and returns once it has finished; an unknown name
        // throws ECException.
        p.RunStep("b");
        assertEquals("Success", st(p, "b"));
        try {
            p.RunStep("none");
            fail();
        } catch (ECException e) {
        }
    }

    /**
     * Every step here is bound to one transactional SQLite session. Between tx.Start and tx.End,
     * Rollback discards the insert (2 rows read), while Prepare followed by Commit keeps it (3
     * rows).
     */
    @Test
    public void sqlStepsAndTheProjectTransaction() throws Exception {
        Project p = new Project();
        ResMgrSession rs = new ResMgrSession();
        rs.setName("db"); rs.setType("SQLite"); rs.setDatabase(tmp.newFile("t.db").getPath());
        rs.setTransactional(true);
        p.getSessions().Add(rs);
        for (String[] q : new String[][] {{"make", "create table t(a); insert into t values(1),(2)"},
                {"add", "insert into t values(3)"}, {"read", "select * from t"}, {"bad", "select * from nope"}})
            ((SqlStep) add(p, q[0], 5, q[1], null, 0)).setResMgrSession(rs);
        p.RunStep("make");
        ITransaction tx = p.getTransaction();
        tx.Start();
        p.RunStep("add");
        tx.Rollback();
        tx.End();
        p.RunStep("read");
        assertEquals(2, p.getStepOfName("read").getResult().getOutputRecordCount());
        tx.Start();
        p.RunStep("add");
        tx.Prepare();
        tx.Commit();
        tx.End();
        p.RunStep("read");
        assertEquals(3, p.getStepOfName("read").getResult().getOutputRecordCount());
        // The table nope does not exist, so the query fails and the step reports Failure.
        p.RunStep("bad");
        assertEquals("Failure", st(p, "bad"));
        // A sub-project with its own session on the same database file: it inserts 9, then step no
        // runs after ins succeeds, exits 1 and fails.
        Project s = new Project();
        ResMgrSession ss = new ResMgrSession();
        ss.setName("db"); ss.setType("SQLite"); ss.setDatabase(rs.getDatabase()); ss.setTransactional(true);
        IStep ins = add(s, "ins", 5, "insert into t values(9)", null, 0);
        ((SqlStep) ins).setResMgrSession(ss);
        add(s, "no", 3, "exit 1", ins, 1);
        s.Save(tmp.getRoot() + "/s.xml");
        ProjectStep ps = (ProjectStep) p.AddStep("sub", 8);
        ps.setSpecFile(tmp.getRoot() + "/s.xml");
        // As a transactional step, the sub-project's insert is undone when it fails, so read still
        // counts 3 rows, not 4.
        ps.setTransactional(true);
        p.RunStep("sub");
        p.RunStep("read");
        assertEquals("Failure 3", st(p, "sub") + " " + p.getStepOfName("read").getResult().getOutputRecordCount());
        try {
            // After End no transaction is open, so Commit throws ECException.
            tx.Commit();
            fail("no transaction open");
        } catch (ECException e) {
        }
    }

    @Test
    public void sendsAndReceivesAMessageThroughAQueueFolder() throws Exception {
        Project p = new Project();
        // The context attached to p holds named messages: a send step takes a message from it and
        // a receive step puts one back.
        SharedExpressionContext ctx = new SharedExpressionContext();
        ctx.attach(p);
        IMessage m = ctx.createMessage();
        m.setName("hello");
        m.setBody("hi");
        QueueSession q = new QueueSession();
        q.setName("q"); q.setType("Folder"); q.setServer(tmp.getRoot().getPath());
        // Type 9 becomes send step s9 and type 10 receive step s10, both using queue in on the
        // folder session.
        for (int i = 9; i <= 10; i++) {
            MessageStep s = (MessageStep) p.AddStep("s" + i, i);
            s.setMessageName("hello");
            s.setQueueName("in");
            s.setQueueSession(q);
        }
        p.RunStep("s9");
        // Sending removes hello from the context and writes it as the file in/hello under the
        // queue folder.
        assertEquals(0, ctx.getMessageCount());
        assertTrue(new File(tmp.getRoot(), "in/hello").exists());
        p.RunStep("s10");
        assertEquals("hi", ctx.getMessage("hello").getBody());
        p.RunStep("s10");
        // The queue is empty after the first receive, so the second receive fails.
        assertEquals("Failure", st(p, "s10"));
        // With option 0 set to "20", s10 is still running when runAndAbort aborts; s9 is disabled,
        // so nothing is sent first.
        q.getOptions().getItem(0).setValue("20");
        p.getStepOfName("s9").setDisabled(true);
        Events ev = new Events();
        p.addProjectListener(ev);
        runAndAbort(p);
        // An aborted step reports Aborted with return code 7, and no error event fires for it.
        assertEquals("Aborted 7", st(p, "s10") + " " + p.getStepOfName("s10").getResult().getReturnCode());
        assertFalse(ev.log.toString(), ev.log.toString().contains("error"));
    }

    /**
     * Sub-project S writes sub.txt. ok.xml matches s.xsd, bad.xml is not well-formed and nan.xml
     * holds a non-integer b, so bad fails the plain XML check and nan fails the schema check.
     */
    @Test
    public void runsSubProjectsValidatorsAndPackages() throws Exception {
        File dir = tmp.getRoot(), sub = new File(dir, "sub.xml");
        Project s = new Project();
        s.setName("S");
        ApplicationStep w = (ApplicationStep) add(s, "w", 3, "echo sub > sub.txt", null, 0);
        w.setWorkingDirectory(dir.getPath());
        s.Save(sub.getPath());
        Files.write(new File(dir, "ok.xml").toPath(), "<a><b>1</b></a>".getBytes());
        Files.write(new File(dir, "bad.xml").toPath(), "<a><b>1</a>".getBytes());
        Files.write(new File(dir, "nan.xml").toPath(), "<a><b>x</b></a>".getBytes());
        Files.write(new File(dir, "s.xsd").toPath(), ("<xs:schema xmlns:xs='http://www.w3.org/2001/XMLSchema'><xs:element name='a'>"
            + "<xs:complexType><xs:sequence><xs:element name='b' type='xs:int'/></xs:sequence></xs:complexType></xs:element></xs:schema>").getBytes());
        Project p = new Project();
        Events ev = new Events();
        p.addProjectListener(ev);
        ProjectStep ps = (ProjectStep) p.AddStep("p", 8);
        ps.setSpecFile(sub.getPath());
        // The project name selects the project inside sub.xml; a name that is not in the file
        // makes loading report false.
        ps.setProjectName("S");
        for (String doc : new String[] {"ok", "bad", "nan"}) {
            DocValidatorStep v = (DocValidatorStep) p.AddStep(doc, 11);
            v.setValidatorType(doc.equals("bad") ? "XML" : "XML Schema");
            v.setConnectInfo(new File(dir, doc + ".xml").getPath());
            v.getOptions().getItem(0).setValue(new File(dir, "s.xsd").getPath());
        }
        // dts points at an existing file through package location 3 and succeeds; srv names only
        // package pk and fails.
        DtsStep file = (DtsStep) p.AddStep("dts", 6), server = (DtsStep) p.AddStep("srv", 6);
        file.setPackageLocation(3);
        file.setFile(sub.getPath());
        server.setPackageName("pk");
        p.Run(true);
        assertEquals("Success Success Failure Failure Success Failure", st(p, "p", "ok", "bad", "nan", "dts", "srv"));
        assertTrue(new File(dir, "sub.txt").exists());
        // The loading and loaded events come before the sub-project's first step starts.
        assertTrue(ev.log.toString(), ev.log.toString().contains("ploading " + sub + " \nploaded true \nstatus w Running"));
        ps.setProjectName("none");
        p.RunStep("p");
        assertTrue(ev.log.toString().contains("ploaded false"));
        ps.setProjectName("S");
        // w now sleeps for a second and late follows it, so the abort arrives while w is running.
        w.setCommandLine("sleep 1");
        add(s, "late", 3, "echo late > " + dir + "/late.txt", w, 0);
        s.Save(sub.getPath());
        ev.log.setLength(0);
        runAndAbort(p);   // the sub-project stops after w
        // The outer project step reports Aborted with return code 7, the same as an aborted
        // application step.
        assertEquals("Aborted 7", st(p, "p") + " " + ps.getResult().getReturnCode());
        assertFalse(ev.log.toString(), ev.log.toString().contains("error"));
        assertFalse(new File(dir, "late.txt").exists());
    }

    @Test
    public void aConversionStepFeedsASqlStep() throws Exception {
        // The spec converts the delimited file into table t in other.db, but the step replaces
        // that target session, so the rows land in t.db, where q reads them.
        File csv = tmp.newFile("people.csv"), db = tmp.newFile("t.db"), spec = new File(tmp.getRoot(), "c.xml");
        Files.write(csv.toPath(), "Name,Age\nAnn,30\nBob,40\nCid,50\n".getBytes());
        Conversion c = new Conversion();
        c.getSources().getItem(0).setSpokeTypeName("ASCII (Delimited)");
        c.getSources().getItem(0).getConnectionInfo().setFile(csv.getPath());
        c.getTargets().getItem(0).setSpokeTypeName("SQLite");
        c.getTargets().getItem(0).getConnectionInfo().setDatabase(tmp.getRoot() + "/other.db");
        c.getTargets().getItem(0).getConnectionInfo().setTable("t");
        c.Save(spec.getPath());
        Project p = new Project();
        Events ev = new Events();
        p.addProjectListener(ev);
        ResMgrSession rs = new ResMgrSession();
        rs.setName("db"); rs.setType("SQLite"); rs.setDatabase(db.getPath());
        ConversionStep cs = (ConversionStep) p.AddStep("c", 7);
        cs.setSpecFile(spec.getPath());
        cs.setResMgrSession(1, 0, rs);
        cs.setUseFilterOverride(0, 0, true);
        // Filter Age > 30 keeps Bob and Cid out of three rows, so both c and q count 2.
        cs.getFilterOverride(0, 0).Add("Age > 30", 0);
        ((SqlStep) add(p, "q", 5, "select * from t", cs, 1)).setResMgrSession(rs);
        p.Run(true);
        assertEquals("2|2|", cs.getResult().getOutputRecordCount() + "|" + p.getStepOfName("q").getResult().getOutputRecordCount() + "|");
        // cprogress 3 100 is position 3 at 100 percent; the loading, loaded and progress events
        // come just before c's result.
        assertTrue(ev.log.toString(), ev.log.toString().contains("cloading \ncloaded true \ncprogress 3 100 \nresult c"));
        cs.setSpecFile(tmp.getRoot() + "/none.xml");
        p.RunStep("c");
        assertTrue(ev.log.toString().contains("cloaded false"));
        cs.setSpecFile(spec.getPath());
        // 400000 rows keep the conversion busy well past the 100 ms before runAndAbort aborts.
        Files.write(csv.toPath(), ("Name,Age\n" + "Bob,40\n".repeat(400000)).getBytes());
        runAndAbort(p);
        assertEquals("Aborted 7", st(p, "c") + " " + cs.getResult().getReturnCode());
        Files.write(csv.toPath(), "Name,Age\nBob,40\n".getBytes());
        // After the small file is written back, the same step runs to Success, so an abort does
        // not leave it unusable.
        p.RunStep("c");
        assertEquals("Success", st(p, "c"));
    }
}
