/*
 * Runs the report server in-process, started through its own main over a temporary directory whose
 * report files carry staged ages, so that newest-first order and date ranges can be checked. All
 * tests share that one server and directory. The admin test rewrites users.properties, and the
 * outage test unbinds the server and rebinds it in a finally block so that later tests still find
 * it. The helpers capture System.out and compare exception messages, since the client programs
 * report through printing and exceptions.
 */
package com.quaronor.mcs.reports.rmi;

import com.quaronor.mcs.reports.ConnectionTest;
import com.quaronor.mcs.reports.MsReport;
import com.quaronor.mcs.reports.PillarState;
import com.quaronor.mcs.reports.ReportClientTest;
import com.quaronor.mcs.reports.ReportFactory;
import com.quaronor.mcs.reports.ReportUser;
import com.quaronor.mcs.reports.ReportUtil;
import com.quaronor.mcs.reports.UserDTO;
import org.junit.BeforeClass;
import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.rmi.Remote;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.util.Properties;

import static org.junit.Assert.*;

/**
 * The report server started by its own main on a temporary shared directory, reached as its users
 * reach it: through ReportFactory, the two programs, and a registry lookup for the admin calls.
 */
public class ReportProxyServiceTest {
    /**
     * Static because the BeforeClass method that fills it is static, and every test reads the same
     * tree.
     */
    private static File shared;

    /**
     * Like Runnable, but it may throw checked exceptions, so lambdas can call main methods that
     * declare Exception.
     */
    private interface Call {
        void run() throws Exception;
    }

    @BeforeClass
    public static void startServer() throws Exception {
        shared = Files.createTempDirectory("shared").toFile();
        // Each session line holds userID, first name and surname, then the granted application
        // IDs. tok1 holds MG_RPT, and tok2 holds none until the admin test grants one.
        put("users.properties", "tok1=u1,Ann,Lee,MG_RPT\ntok2=u2,Bob,Ray\n", 0);
        put("ALMCUSTINV/D1_C100_NSW.pdf", "%PDF D1", 1);
        put("ALMCUSTINV/D2_C200_VIC.txt", "line 1\nline 2\n", 0);
        // Aged 2, 1 and 0 days, the ROTY files sort newest first as S1_VIC, S10_NSW, S1_NSW, the
        // order that the list and history tests rely on.
        put("ROTY/S1_NSW.pdf", "S1 NSW", 2);
        put("ROTY/S10_NSW.pdf", "S10 NSW", 1);
        put("ROTY/S1_VIC.pdf", "S1 VIC", 0);
        // A report ID containing "A::" still names a plain folder under the shared directory.
        put("A::ROTY/S1.pdf", "prefixed", 0);
        put("FIVESTARSURVEY/S1_NSW.pdf", "NSW", 0);
        put("FIVESTARSURVEY/S2_VIC.pdf", "VIC", 0);
        put("FIVESTARSURVEY/S3_QLD.pdf", "QLD", 0);
        // At 1 and 30 days old, only the recent login falls inside the seven-day range of the
        // login test.
        put("IGALOGINS/recent.txt", "u1 logged in", 1);
        put("IGALOGINS/old.txt", "u2 logged in", 30);
        // Some fetches below get these back instead of a folder match: survey.csv for IBASURVEYS,
        // and test.pdf or test.xls for store fetches with a history number.
        put("data/survey.csv", "q1,5\nq2,4", 0);
        put("data/test.pdf", "%PDF test", 0);
        put("data/test.xls", "xls test", 0);
        // main binds the server and returns. The RMI runtime's threads keep it serving for the
        // rest of the run.
        ReportProxyService.main(new String[]{shared.getPath()});
    }

    /** Writes a file under the shared directory, last modified daysAgo days back. */
    private static void put(String name, String content, int daysAgo) throws Exception {
        File f = new File(shared, name);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), content.getBytes());
        // daysAgo times 86400000 ms is the age in whole days, so 0 means now. Ordering and
        // DATE_RANGE checks read this timestamp.
        f.setLastModified(System.currentTimeMillis() - daysAgo * 86400000L);
    }

    private static Properties props(String... keysAndValues) {
        Properties p = new Properties();
        // Arguments are taken as key, value pairs. An odd count runs past the array and throws.
        for (int i = 0; i < keysAndValues.length; i += 2)
            p.setProperty(keysAndValues[i], keysAndValues[i + 1]);
        return p;
    }

    /** What the call prints on System.out. */
    private static String out(Call call) throws Exception {
        PrintStream old = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        // Autoflush makes each println reach the buffer at once. The finally block restores the
        // real stream even when the call throws.
        System.setOut(new PrintStream(buf, true));
        try {
            call.run();
        } finally {
            System.setOut(old);
        }
        return buf.toString();
    }

    private static void assertFails(String message, Call call) {
        try {
            call.run();
            // fail throws an AssertionError, which is an Error, not an Exception, so it escapes
            // the catch below and fails the test.
            fail("no exception, expected: " + message);
        } catch (Exception e) {
            assertEquals(message, e.getMessage());
        }
    }

    private static Registry registry() throws Exception {
        // A port of 0 or less makes getRegistry use the default registry port, the same fallback
        // the server's main applies.
        return LocateRegistry.getRegistry(ReportProxyClient.host, ReportProxyClient.port);
    }

    @Test
    public void serverIsBoundUnderTheClientsNameOnTheReportEnvPort() throws Exception {
        Remote server = registry().lookup(ReportProxyClient.DEFAULT_URL);
        // The registry hands back the stub class rather than the server object, which shows that
        // calls travel over RMI.
        assertTrue(server instanceof ReportProxyService_Stub);
        assertEquals("1.0", ((RemoteReportAPI) server).getVersion());
        // With no argument, main prints usage and returns before creating a registry, so the
        // running server is untouched.
        assertTrue(out(() -> ReportProxyService.main(new String[0])).startsWith("Usage: "));
    }

    @Test
    public void connectionTestPrintsEachAttempt() throws Exception {
        // Two attempts at a zero-second interval print one line each.
        assertEquals("Connection is ALIVE\nConnection is ALIVE\n", out(() -> ConnectionTest.main(new String[]{"2", "0"})));
        assertEquals("com.quaronor.mcs.reports.ConnectionTest <number of times> <at intervals in secs>.\n",
                out(() -> ConnectionTest.main(new String[]{"1"})));
        // Arguments that are not numbers are echoed back, each followed by a comma.
        assertEquals("args=x,1,\n", out(() -> ConnectionTest.main(new String[]{"x", "1"})));
    }

    @Test
    public void withTheServerGoneConnectionsFailAndFetchesThrow() throws Exception {
        Registry registry = registry();
        Remote server = registry.lookup(ReportProxyClient.DEFAULT_URL);
        // The server object is kept so that the finally block below can restore the binding.
        registry.unbind(ReportProxyClient.DEFAULT_URL);
        String[] printed = new String[1];
        Exception[] thrown = new Exception[1];
        // A new thread has no cached connection, so it looks the server up afresh
        Thread thread = new Thread(() -> {
            try {
                printed[0] = out(() -> ConnectionTest.main(new String[]{"1", "0"}));
                ReportFactory.fetchReport("ALMCUSTINV", "C100");
            } catch (Exception e) {
                thrown[0] = e;
            }
        });
        try {
            thread.start();
            thread.join();
        } finally {
            // The rebind runs even if join is interrupted, so later tests still reach the server.
            registry.rebind(ReportProxyClient.DEFAULT_URL, server);
        }
        // Attempts are numbered from 0.
        assertEquals("FAILED to connect !! (attempt 0)\n", printed[0]);
        // The lookup's NotBoundException names the missing binding
        assertEquals(ReportProxyClient.DEFAULT_URL, thrown[0].getMessage());
    }

    @Test
    public void reportClientTestSavesTheReportInDir() throws Exception {
        File dir = Files.createTempDirectory("out").toFile();
        String printed = out(() -> ReportClientTest.main(new String[]{"ALMCUSTINV", "docid=D1", "dir=" + dir + "/"}));
        File[] saved = dir.listFiles();
        assertEquals(1, saved.length);
        // The saved name is the report ID, two six-digit groups and the upper-cased extension of
        // the served file.
        assertTrue(saved[0].getName().matches("ALMCUSTINV\\d{6}-\\d{6}\\.PDF"));
        assertEquals("%PDF D1", new String(Files.readAllBytes(saved[0].toPath())));
        assertTrue(printed.startsWith("Report{id='ALMCUSTINV',name='D1_C100_NSW.pdf'"));
    }

    @Test
    public void reportClientTestErrors() throws Exception {
        // docid D9 matches no file in ALMCUSTINV, so nothing is saved.
        assertTrue(out(() -> ReportClientTest.main(new String[]{"ALMCUSTINV", "docid=D9"})).startsWith("No reports found!\n"));
        assertEquals("Error: No arguments specified\n", out(() -> ReportClientTest.main(new String[0])));
        assertEquals("Unknown function 'X'!\n", out(() -> ReportClientTest.main(new String[]{"X"})));
        assertEquals("Missing parameter 'docid='\nUsage: com.quaronor.mcs.reports.ReportClientTest ALMCUSTINV docid= [ dir= ]\n",
                out(() -> ReportClientTest.main(new String[]{"ALMCUSTINV"})));
    }

    @Test
    public void reportListsAreNewestFirst() throws Exception {
        MsReport rpt = ReportFactory.fetchReportList("ROTY");
        // The report's name comes from its newest part, S1_VIC.pdf at 0 days old.
        assertEquals("S1_VIC.pdf", rpt.getName());
        // Index 2 is the oldest part, S1_NSW.pdf at 2 days old.
        assertEquals("S1 NSW", new String(rpt.getDataArray()[2]));
        assertEquals("q1,5\nq2,4", ReportFactory.fetchReportList("IBASURVEYS").getDataStr());
        // Three state files exist, and naming NSW and VIC keeps two of them.
        assertEquals(2, ReportFactory.fetchReportList("FIVESTARSURVEY", new PillarState[]{PillarState.NSW, PillarState.VIC}).count());
    }

    @Test
    public void storeReports() throws Exception {
        assertEquals(2, ReportFactory.fetchReportByStore("ROTY", "S1").count());
        // A blank history number is trimmed to empty and treated as absent, so both S1 files still
        // match. S10 is not matched, because the name parts are compared whole.
        assertEquals(2, ReportFactory.fetchReportByStore("ROTY", "S1", " ").count());
        assertEquals("%PDF test", new String(ReportFactory.fetchReportByStore("ROTY", "S1", "1").getData()));
        // SSBW has no folder, yet history 0 still returns data/test.xls.
        assertEquals("xls test", new String(ReportFactory.fetchReportByStore("SSBW", "S1", "0").getData()));
    }

    @Test
    public void customerReports() throws Exception {
        assertEquals("%PDF D1", new String(ReportFactory.fetchReport("ALMCUSTINV", "C100").getData()));
        MsReport rpt = ReportFactory.fetchReport("ALMCUSTINV", "C200", PillarState.VIC);
        assertEquals("text/plain", rpt.getContentType());
        assertEquals("line 1\nline 2", rpt.getDataStr());
        // The C200 file is VIC's, so asking for NSW leaves no parts, which is an empty report
        // rather than an error.
        assertTrue(ReportFactory.fetchReport("ALMCUSTINV", "C200", PillarState.NSW).isEmpty());
    }

    @Test
    public void compositeReportIdIsFetchedFromItsOwnFolder() throws Exception {
        MsReport rpt = ReportFactory.fetch(props(MsReport.PARAM_REPORT_ID, "A::ROTY"));
        assertEquals("A::ROTY", rpt.getID());
        assertEquals("prefixed", new String(rpt.getData()));
    }

    @Test
    public void fetchRejectsBadCriteriaAndServerErrors() {
        String id = MsReport.PARAM_REPORT_ID;
        assertFails("No parameters specified!", () -> ReportFactory.fetch(null));
        assertFails("NO report ID specified: '", () -> ReportFactory.fetch(props()));
        assertFails("Incorrect report ID specified: 'A::NOPE'", () -> ReportFactory.fetch(props(id, "A::NOPE")));
        assertFails("Missing 'PillarState' or 'State Code' for report 'FIVESTARSURVEY'",
                () -> ReportFactory.fetchReportList("FIVESTARSURVEY"));
        assertFails("Missing 'Branch ID' for report 'SURVEYAUDIT'", () -> ReportFactory.fetchReportByStore("SURVEYAUDIT", "S1"));
        assertFails("Unknown parameter 'COLOUR'", () -> ReportFactory.fetch(props(id, "ROTY", "COLOUR", "red")));
        // The NumberFormatException message reaches the caller unchanged, without the server's
        // "could not be read" wording.
        assertFails("For input string: \"abc\"", () -> ReportFactory.fetchReportByStore("ROTY", "S1", "abc"));
        // A report ID with no folder comes back as the server's error message, which the factory
        // raises as an exception.
        assertFails("No report 'SSMVM' on the server", () -> ReportFactory.fetchReportList("SSMVM"));
    }

    @Test
    public void filesMatchWholeNamePartsHistoryDaysAndNames() throws Exception {
        String id = MsReport.PARAM_REPORT_ID;
        // S1 or S10 in NSW matches S10_NSW (1 day old) and S1_NSW (2 days old). Newest first puts
        // S10_NSW at index 0, so history 1 selects S1_NSW.
        MsReport rpt = ReportFactory.fetch(props(id, "ROTY", MsReport.PARAM_STORE_ID, "S1,S10",
                MsReport.PARAM_STATE_CODE, "NSW", MsReport.PARAM_HISTORY_NO, "1"));
        assertEquals("S1 NSW", new String(rpt.getData()));
        // History 3 is past the three ROTY files, so it yields no parts rather than an exception.
        assertTrue(ReportFactory.fetch(props(id, "ROTY", MsReport.PARAM_HISTORY_NO, "3")).isEmpty());
        rpt = ReportFactory.fetch(props(id, "ROTY", MsReport.PARAM_GET_CONTENT, "false"));
        // With content off, each part is just a file name, still newest first.
        assertArrayEquals(new String[]{"S1_VIC.pdf", "S10_NSW.pdf", "S1_NSW.pdf"}, rpt.getDataStrArray());
        // A today-only range keeps the single file stamped now.
        rpt = ReportFactory.fetch(props(id, "ROTY", MsReport.PARAM_DATE_RANGE, ReportUtil.dateRangeFromToday(1)));
        assertEquals("S1_VIC.pdf", rpt.getName());
        assertEquals(1, rpt.count());
    }

    @Test
    public void loginReportRunsFromTheDateToToday() throws Exception {
        // Seven days back to today admits the 1-day-old login and leaves out the 30-day-old one.
        MsReport rpt = ReportFactory.getMyIGAUserLoginInfo(ReportUtil.stdDate(ReportUtil.pastDate(7)));
        assertEquals(1, rpt.count());
        assertEquals("u1 logged in", rpt.getDataStr());
    }

    @Test
    public void userInfoOfASession() throws Exception {
        assertEquals("Ann", ReportFactory.getUserInfo("tok1").getFirstname());
        assertEquals("u1", ReportFactory.getUserInfo("tok1", "MG_RPT").getID());
        // The three-argument form also checks that u1 owns tok1.
        ReportUser user = ReportFactory.getUserInfo("u1", "tok1", "MG_RPT");
        assertEquals("Lee", user.getSurname());
    }

    @Test
    public void userInfoErrors() {
        assertFails("Unknown session token 'nope'", () -> ReportFactory.getUserInfo("nope", "MG_RPT"));
        // tok2's line grants no applications, so the access check fails after the token is found.
        assertFails("User 'u2' has no access to application 'MG_RPT'", () -> ReportFactory.getUserInfo("tok2", "MG_RPT"));
        assertFails("Session token 'tok1' belongs to another user than 'u2'",
                () -> ReportFactory.getUserInfo("u2", "tok1", "MG_RPT"));
    }

    @Test
    public void sharedDirectoryIsTheServers() throws Exception {
        assertEquals(shared.getAbsolutePath(), ReportFactory.getSharedDirectory());
    }

    @Test
    public void adminCallsGrantListAndReloadUsers() throws Exception {
        RemoteReportAdminAPI admin = (RemoteReportAdminAPI) registry().lookup(ReportProxyClient.DEFAULT_URL);
        // RPTADMIN is accepted, so the ID is appended to tok2's line and the whole table is
        // written back to users.properties.
        assertEquals("Bob", admin.addAccess("tok2", "RPTADMIN").getProperty("FIRSTNAME"));
        assertTrue(new String(Files.readAllBytes(new File(shared, "users.properties").toPath())).contains("tok2=u2,Bob,Ray,RPTADMIN"));
        assertEquals("u2", admin.getRegisteredUsers("RPTADMIN").get(0).getProperty("ID"));
        // Appending to the file does not change the server's in-memory table, so the count stays
        // at 1 until refresh reloads it.
        Files.write(new File(shared, "users.properties").toPath(), "tok3=u3,Cy,Orr,RPTADMIN\n".getBytes(), StandardOpenOption.APPEND);
        // Users are collected by user ID in a sorted map, so two tokens of one user would count
        // once.
        assertEquals(1, admin.getRegisteredUsers("RPTADMIN").size());
        admin.refresh("users");
        assertEquals(2, admin.getRegisteredUsers("RPTADMIN").size());
        // An unknown application is answered with an error DTO, not an exception, and nothing is
        // written.
        UserDTO unknown = admin.addAccess("tok2", "OTHER");
        assertEquals("Unknown application 'OTHER'", unknown.getErrorMessage());
        // For an unknown token, addAccess skips the write, and the session check reports the
        // token.
        assertEquals("Unknown session token 'nope'", admin.addAccess("nope", "RPTADMIN").getErrorMessage());
    }
}
