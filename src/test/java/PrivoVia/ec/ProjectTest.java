/*
 * Checks the Project object model and its persistence while running no steps. build fills every
 * property of a project with ten steps, two sessions, variables and annotations. check reads each
 * value back through the getters and is used both on the fresh object and after Save and Load. The
 * other tests cover step and predecessor naming rules, variable and annotation lists, sessions
 * moving between projects and being opened, multi-project files, Validate messages and Reset.
 */
package PrivoVia.ec;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ProjectTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Appends '|' after every value, so each expected string ends with '|'.
     */
    static String j(Object... v) {
        StringBuilder b = new StringBuilder();
        for (Object o : v) b.append(o).append('|');
        return b.toString();
    }

    interface Act { void run() throws Exception; }
    /**
     * Passes only when a throws ECException. If a completes, fail reports what; any other
     * exception propagates and errors the test.
     */
    static void fails(String what, Act a) throws Exception {
        try {
            a.run();
        } catch (ECException e) {
            return;
        }
        fail(what);
    }

    // A project with one step of each type, predecessors, variables, annotations and sessions.
    static Project build() throws Exception {
        Project p = new Project();
        p.setName("P"); p.setCreator("cr"); p.setAuthor("au"); p.setDescription("de");
        p.setVersion("1.2"); p.setDateCreated("d1"); p.setDateModified("d2");
        p.setEnableLogging(true); p.setClearLogBeforeRun(true); p.setUseNTEventLog(true);
        p.setMaxConcurrentThreads(2);
        p.getVariables().Add("x", "int", "a var", "1");
        p.getAnnotations().Add("note");
        // rs is never added to p's session list, yet check finds it as the only session, so
        // binding it to steps q and c registers it with the project.
        ResMgrSession rs = new ResMgrSession();
        rs.setName("db"); rs.setType("SQLite"); rs.setServer("sv"); rs.setDatabase("d.db");
        rs.setUserId("u"); rs.setPassword("pw"); rs.setTransactional(true);
        QueueSession qs = new QueueSession();
        qs.setName("q"); qs.setType("Folder"); qs.setServer("qdir"); qs.setQueueManager("qm");
        qs.setUserId("u2"); qs.setPassword("pw2");
        p.getQueueSessions().Add(qs);
        ExpressionStep e = (ExpressionStep) p.AddStep("e", 0);
        e.setExpression("x = x + 1"); e.setOverrideExprFile("o.txt"); e.setDescription("first");
        e.setPriority(3); e.setIgnoreErrors(true);
        // Step variables and annotations are separate from the project's own lists.
        e.getVariables().Add("sv", "text", "step var", "v");
        e.getAnnotations().Add("step note");
        ApplicationStep a = (ApplicationStep) p.AddStep("a", 3);
        a.setCommandLine("echo hi"); a.setWorkingDirectory("/tmp"); a.setWindowState(2); a.setDisabled(true);
        a.getPredecessors().Add(e, 1);
        DecisionStep d = (DecisionStep) p.AddStep("d", 4);
        d.setExpression("x > 0");
        d.getPredecessors().Add(a, 0);
        SqlStep q = (SqlStep) p.AddStep("q", 5);
        q.setQueryStatement("select 1"); q.setOverrideSqlFile("q.sql"); q.setResMgrSession(rs);
        q.getPredecessors().Add(d, 3);
        DtsStep t = (DtsStep) p.AddStep("t", 6);
        t.setPackageName("pk"); t.setPackageLocation(3); t.setServer("s"); t.setDatabase("b");
        t.setFile("f.dts"); t.setUser("us"); t.setServerPassword("sp"); t.setPackagePassword("pp");
        t.setPackageId("id"); t.setPackageVersion("v9");
        ConversionStep c = (ConversionStep) p.AddStep("c", 7);
        c.setSpecFile("c.xml"); c.setMapFile("m.map"); c.setConversionName("cv");
        // Pair (1, 0) gets the session and the sample override, pair (0, 0) the filter; check
        // expects the filter flag false on (1, 0), so each pair keeps its own settings.
        c.setResMgrSession(1, 0, rs); c.setUseFilterOverride(0, 0, true);
        c.setUseSampleOverride(1, 0, true); c.setExportOverrides(true);
        c.getFilterOverride(0, 0).Add("x > 1", 0); c.getSampleOverride(1, 0).setCount(7);
        ProjectStep s = (ProjectStep) p.AddStep("s", 8);
        s.setSpecFile("sub.xml"); s.setProjectName("S"); s.setTransactional(true);
        SendMessageStep m = (SendMessageStep) p.AddStep("m", 9);
        m.setMessageName("msg"); m.setQueueName("in"); m.setQueueSession(qs);
        ReceiveMessageStep n = (ReceiveMessageStep) p.AddStep("n", 10);
        n.setMessageName("msg2"); n.setQueueName("out"); n.setQueueSession(qs);
        DocValidatorStep v = (DocValidatorStep) p.AddStep("v", 11);
        v.setValidatorType("XML Schema"); v.setConnectInfo("doc.xml");
        v.getOptions().getItem(0).setValue("s.xsd");
        // Set after the message steps were bound to qs; check reads 5 back from the session.
        qs.getOptions().getItem(0).setValue("5");
        return p;
    }

    /**
     * Expects break on error false, since build never sets it, and transactional true, which
     * follows from rs being transactional.
     */
    static void check(Project p) throws Exception {
        assertEquals("P|cr|au|de|1.2|d1|d2|true|true|false|true|true|", j(p.getName(), p.getCreator(),
            p.getAuthor(), p.getDescription(), p.getVersion(), p.getDateCreated(), p.getDateModified(),
            p.getEnableLogging(), p.getClearLogBeforeRun(), p.getBreakOnError(), p.getUseNTEventLog(),
            p.getTransactional()));
        IVariables pv = p.getVariables();
        assertEquals("1|x|int|a var|1|", j(pv.getCount(), pv.getName(0), pv.getType(0), pv.getDescription(0), pv.getValue(0)));
        assertEquals("note", p.getAnnotations().getText(0));
        IResMgrSession rs = p.getSessions().getItem(0);
        assertEquals("1|db|SQLite|sv|d.db|u|pw|true|", j(p.getSessions().getCount(), rs.getName(), rs.getType(),
            rs.getServer(), rs.getDatabase(), rs.getUserId(), rs.getPassword(), rs.getTransactional()));
        IQueueSession qs = p.getQueueSessions().getItem(0);
        assertEquals("q|Folder|qdir|qm|u2|pw2|", j(qs.getName(), qs.getType(), qs.getServer(),
            qs.getQueueManager(), qs.getUserId(), qs.getPassword()));
        // Steps keep their insertion order, so index 0 is e.
        assertEquals(10, p.getStepCount());
        ExpressionStep e = (ExpressionStep) p.getStep(0);
        assertEquals("e|0|x = x + 1|o.txt|first|3|true|false|sv|step note|", j(e.getName(), e.getType(),
            e.getExpression(), e.getOverrideExprFile(), e.getDescription(), e.getPriority(), e.getIgnoreErrors(),
            e.getDisabled(), e.getVariables().getName(0), e.getAnnotations().getText(0)));
        ApplicationStep a = (ApplicationStep) p.getStepOfName("a");
        assertEquals("echo hi|/tmp|2|true|e|1|", j(a.getCommandLine(), a.getWorkingDirectory(),
            a.getWindowState(), a.getDisabled(), a.getPredecessors().getStep(0).getName(), a.getPredecessors().getCondition(0)));
        assertEquals("x > 0", ((DecisionStep) p.getStepOfName("d")).getExpression());
        SqlStep q = (SqlStep) p.getStepOfName("q");
        assertEquals("select 1|q.sql|db|d|3|", j(q.getQueryStatement(), q.getOverrideSqlFile(),
            q.getResMgrSession().getName(), q.getPredecessors().getStep(0).getName(), q.getPredecessors().getCondition(0)));
        DtsStep t = (DtsStep) p.getStepOfName("t");
        assertEquals("pk|3|s|b|f.dts|us|sp|pp|id|v9|", j(t.getPackageName(), t.getPackageLocation(), t.getServer(),
            t.getDatabase(), t.getFile(), t.getUser(), t.getServerPassword(), t.getPackagePassword(),
            t.getPackageId(), t.getPackageVersion()));
        ConversionStep c = (ConversionStep) p.getStepOfName("c");
        assertEquals("c.xml|m.map|cv|db|true|false|true|true|", j(c.getSpecFile(), c.getMapFile(), c.getConversionName(),
            c.getResMgrSession(1, 0).getName(), c.getUseFilterOverride(0, 0), c.getUseFilterOverride(1, 0),
            c.getUseSampleOverride(1, 0), c.getExportOverrides()));
        ProjectStep s = (ProjectStep) p.getStepOfName("s");
        assertEquals("sub.xml|S|true|", j(s.getSpecFile(), s.getProjectName(), s.getTransactional()));
        SendMessageStep m = (SendMessageStep) p.getStepOfName("m");
        ReceiveMessageStep n = (ReceiveMessageStep) p.getStepOfName("n");
        assertEquals("msg|in|q|msg2|out|q|", j(m.getMessageName(), m.getQueueName(), m.getQueueSession().getName(),
            n.getMessageName(), n.getQueueName(), n.getQueueSession().getName()));
        DocValidatorStep v = (DocValidatorStep) p.getStepOfName("v");
        // Two validators are installed and the first is XML; the last two values come from the
        // conversion step's filter and sample overrides.
        assertEquals("XML Schema|doc.xml|2|XML|s.xsd|5|x > 1|7|", j(v.getValidatorType(), v.getConnectInfo(),
            v.getInstalledValidatorCount(), v.getInstalledValidator(0), v.getOptions().getItem(0).getValue(),
            qs.getOptions().getItem(0).getValue(), c.getFilterOverride(0, 0).getItem(0), c.getSampleOverride(1, 0).getCount()));
    }

    @Test
    public void buildsEveryStepTypeAndReadsItBack() throws Exception {
        check(build());
    }

    /**
     * Step names must be unique. Renaming shows through predecessor lists, which find steps by
     * their current name.
     */
    @Test
    public void stepsAddRemoveRenameAndDuplicates() throws Exception {
        Project p = new Project();
        IStep a = p.AddStep("a", 3), b = p.AddStep("b", 0);
        assertSame(a, p.getStepOfName("a"));
        fails("duplicate name", () -> p.AddStep("a", 4));
        fails("rename onto another step", () -> b.setName("a"));
        // 12 is above the highest type code build uses (11) and is rejected.
        fails("unknown type", () -> p.AddStep("z", 12));
        b.getPredecessors().Add(a, 2);
        a.setName("a2");
        assertEquals("a2|2|", j(b.getPredecessors().getStepOfName("a2").getName(), b.getPredecessors().getCondition(0)));
        b.getPredecessors().setCondition(0, 1);
        assertEquals(1, b.getPredecessors().getCondition(0));
        // A condition code outside the accepted range throws; 9 is one such value.
        fails("bad condition", () -> b.getPredecessors().setCondition(0, 9));
        b.getPredecessors().Remove("a2");
        assertEquals(0, b.getPredecessors().getCount());
        p.RemoveStep("a2");
        assertEquals("1|b|", j(p.getStepCount(), p.getStep(0).getName()));
        // An index past the end returns null rather than throwing.
        assertNull(p.getStep(1));
        IVariables v = p.getVariables();
        v.Add("k", "", "", "1");
        fails("duplicate variable", () -> v.Add("k", "", "", "2"));
        v.setValue(0, "5");
        assertEquals("5", v.getValue(0));
        v.Remove("k");
        assertEquals(0, v.getCount());
        p.getAnnotations().Add("x");
        p.getAnnotations().Remove(0);
        assertEquals(0, p.getAnnotations().getCount());
    }

    /**
     * A session belongs to at most one project: adding rs to p2 takes it out of p1. The project's
     * transactional flag follows its sessions as they change, false until rs is made
     * transactional.
     */
    @Test
    public void sessionsStandaloneMovedStartedAndEnded() throws Exception {
        File db = tmp.newFile("s.db");
        ResMgrSession rs = new ResMgrSession();
        rs.setName("db"); rs.setType("SQLite"); rs.setDatabase(db.getPath());
        Project p1 = new Project(), p2 = new Project();
        p1.getSessions().Add(rs);
        assertFalse(p1.getTransactional());
        rs.setTransactional(true);
        assertTrue(p1.getTransactional());
        p2.getSessions().Add(rs);
        assertEquals("0|1|db|", j(p1.getSessions().getCount(), p2.getSessions().getCount(), p2.getSessions().getItem(0).getName()));
        rs.Start();
        assertTrue(rs.getEstablished());
        rs.End();
        assertFalse(rs.getEstablished());
        // Start needs an existing database file and a supported type; each failure throws
        // ECException.
        rs.setDatabase(tmp.getRoot() + "/missing.db");
        fails("missing database", rs::Start);
        rs.setDatabase("");
        fails("no database", rs::Start);
        rs.setType("Oracle");
        fails("bad type", rs::Start);
        p2.getSessions().Remove("db");
        assertEquals(0, p2.getSessions().getCount());

        // A folder queue session opens only if its server folder exists.
        QueueSession qs = new QueueSession();
        qs.setName("q"); qs.setType("Folder"); qs.setServer(tmp.getRoot().getPath());
        qs.Start();
        assertTrue(qs.getEstablished());
        qs.End();
        qs.setServer(tmp.getRoot() + "/none");
        fails("missing folder", qs::Start);
        p1.getQueueSessions().Add(qs);
        p1.getQueueSessions().Remove("q");
        assertEquals(0, p1.getQueueSessions().getCount());
    }

    /**
     * One file holds several projects, told apart by name. Saving other into p.xml adds a second
     * project; Load without a name reads the first, so back matches build's P.
     */
    @Test
    public void savesAndLoadsEveryValueWithRelativeSpecsAndRename() throws Exception {
        File f = new File(tmp.getRoot(), "p.xml");
        Project p = build();
        p.Save(f.getPath());
        Project other = new Project();
        other.setName("Other");
        other.Save(f.getPath());
        Project back = new Project();
        back.Load(f.getPath());
        check(back);
        // getDesigns resolves the conversion and sub-project spec files against the folder of the
        // loaded file.
        assertArrayEquals(new String[] {tmp.getRoot() + "/c.xml", tmp.getRoot() + "/sub.xml"}, back.getDesigns());
        back.setName("R");
        back.Save(f.getPath());
        Project again = new Project();
        again.Load(f.getPath());
        assertEquals("R", again.getName());
        // Splitting on "<project " gives one more piece than there are projects: 3 means two, so
        // saving it as R replaced P's entry instead of adding a new one.
        assertEquals(3, new String(Files.readAllBytes(f.toPath())).split("<project ").length);
        new Project().Save(f.getPath());
        again.Load(f.getPath());
        // A new unnamed project is appended (4 pieces, three projects), and Load still gets R, the
        // first entry.
        assertEquals("R|4|", j(again.getName(), new String(Files.readAllBytes(f.toPath())).split("<project ").length));
        fails("missing file", () -> again.Load(tmp.getRoot() + "/none.xml"));
    }

    /**
     * Validate returns an empty string for an empty project and otherwise one line per fault.
     */
    @Test
    public void validateListsEachFaultAndResetClearsResults() throws Exception {
        Project p = new Project();
        assertEquals("", p.Validate());
        ExpressionStep e = (ExpressionStep) p.AddStep("e", 0);
        e.setExpression("1 +");
        p.AddStep("a", 3).getPredecessors().Add(e, 0);
        // Removing e leaves a's predecessor entry pointing at a step that no longer exists, which
        // Validate reports; e's own bad expression goes with it.
        p.RemoveStep("e");
        ((SqlStep) p.AddStep("q", 5)).setQueryStatement("select 1");
        // Type 1 also creates an ExpressionStep, as the cast on the next line shows.
        p.AddStep("x", 1);
        ((ExpressionStep) p.getStepOfName("x")).setExpression("1 +");
        String[] lines = p.Validate().split("\n");
        assertEquals(4, lines.length);
        assertTrue(lines[0], lines[0].startsWith("Step 'a': no command line"));
        assertTrue(lines[1], lines[1].contains("'e' names no step"));
        assertTrue(lines[2], lines[2].startsWith("Step 'q': no resource session"));
        assertTrue(lines[3], lines[3].startsWith("Step 'x': expression: "));
        p.Reset();
        assertEquals("Not Run", p.getStepOfName("a").getResult().getStatus());
    }
}
