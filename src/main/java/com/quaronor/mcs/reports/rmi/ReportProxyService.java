package com.quaronor.mcs.reports.rmi;

import com.quaronor.mcs.reports.MsReport;
import com.quaronor.mcs.reports.ReportDTO;
import com.quaronor.mcs.reports.UserAttribute;
import com.quaronor.mcs.reports.UserDTO;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.net.URLConnection;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.UnicastRemoteObject;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

import static com.quaronor.mcs.reports.ReportUtil.*;

/**
 * The report server, reached through ReportProxyService_Skel. It serves the reports kept in a
 * shared directory, one folder per report ID, each file one report whose base name holds the
 * criteria it answers, separated by '_' (e.g. ALMCUSTINV/C100_NSW.pdf).
 * <p>Stand-in for the sign-in service: the sessions are read from the shared directory's
 * users.properties, one line a session: token=userID,firstname,surname[,appID...].</p>
 */
public class ReportProxyService extends UnicastRemoteObject implements RemoteReportAPI, RemoteReportAdminAPI {
    private static final String VERSION = "1.0";
    private static final String USERS_FILE = "users.properties";

    /**
     * A file matches a request when, for each of these that the request carries, one of its
     * comma-separated values stands in the file's base name.
     */
    private static final String[] CRITERIA = {MsReport.PARAM_CUST_ID, MsReport.PARAM_STORE_ID,
            MsReport.PARAM_STATE_CODE, MsReport.PARAM_DOC_ID, MsReport.PARAM_ACCOUNT_NUMBER,
            MsReport.PARAM_BRANCH_ID, MsReport.PARAM_ROUTE_NUMBER, MsReport.PARAM_INVOICE_NUMBER};

    private final File sharedDirectory;
    private Properties users;

    public ReportProxyService(String sharedDirectory) throws RemoteException {
        this.sharedDirectory = new File(sharedDirectory);
        refresh(USERS_FILE);
    }

    /**
     * Starts the RMI registry on the port of report-env and binds the server under the name that
     * ReportProxyClient looks up. The RMI runtime keeps serving until the process is stopped.
     */
    public static void main(String[] args) throws Exception {
        if (args.length != 1) {
            System.out.println("Usage: " + ReportProxyService.class.getName() + " <shared directory>");
            return;
        }
        int port = (ReportProxyClient.port > 0) ? ReportProxyClient.port : Registry.REGISTRY_PORT;
        Registry registry = LocateRegistry.createRegistry(port);
        registry.rebind(ReportProxyClient.DEFAULT_URL, new ReportProxyService(args[0]));
        System.out.println("Report server " + VERSION + " serving '" + args[0] + "' on port " + port);
    }

    @Override
    public String getVersion() {
        return VERSION;
    }

    @Override
    public String getSharedDirectory() {
        return sharedDirectory.getAbsolutePath();
    }

    /**
     * Each matching file of the report's folder is one part, newest first: a text file goes into
     * dataStr, any other into data. DATA_FILE, under the shared directory, is served in place of
     * the search.
     */
    @Override
    public ReportDTO fetchReport(Properties p) {
        ReportDTO rpt = new ReportDTO();
        rpt.setFetchDate(new Date());
        String id = p.getProperty(MsReport.PARAM_REPORT_ID);
        File folder = new File(sharedDirectory, String.valueOf(id));
        try {
            File[] files;
            if (p.containsKey(MsReport.PARAM_DATA_FILE)) {
                files = new File[]{new File(sharedDirectory, p.getProperty(MsReport.PARAM_DATA_FILE))};
            } else if (!folder.isDirectory()) {
                rpt.setErrorMessage("No report '" + id + "' on the server");
                return rpt;
            } else {
                files = folder.listFiles(f -> f.isFile() && matches(f, p));
                Arrays.sort(files, Comparator.comparingLong(File::lastModified).reversed());
                String historyNo = p.getProperty(MsReport.PARAM_HISTORY_NO, "").trim();
                if (!historyNo.equals("")) {
                    int n = Integer.parseInt(historyNo);
                    files = (n >= 0 && n < files.length) ? new File[]{files[n]} : new File[0];
                }
            }
            boolean content = !"false".equalsIgnoreCase(p.getProperty(MsReport.PARAM_GET_CONTENT));
            List<byte[]> data = new ArrayList<byte[]>();
            List<String> dataStr = new ArrayList<String>();
            for (File f : files) {
                String type = URLConnection.guessContentTypeFromName(f.getName());
                if (!content) dataStr.add(f.getName());
                else if (type != null && type.startsWith("text/")) dataStr.add(array2String(loadAsStringArray(f.getPath()), "\n"));
                else data.add(loadAsBytes(f.getPath()));
            }
            rpt.setData(data.toArray(new byte[0][]));
            rpt.setDataStr(dataStr.toArray(new String[0]));
            if (files.length > 0) {
                rpt.setName(files[0].getName());
                rpt.setContentType(URLConnection.guessContentTypeFromName(files[0].getName()));
                rpt.setCreationDate(new Date(files[0].lastModified()));
            }
        } catch (Exception e) {
            rpt.setErrorMessage("Report '" + id + "' could not be read: " + e);
        }
        return rpt;
    }

    /**
     * DATE_RANGE (dd/MM/yyyy:dd/MM/yyyy) keeps the files last modified on those days.
     */
    private static boolean matches(File f, Properties p) {
        String[] names = string2Array(f.getName().replaceFirst("\\.[^.]*$", ""), "_");
        for (String key : CRITERIA) {
            if (!p.containsKey(key)) continue;
            boolean found = false;
            for (String value : string2Array(p.getProperty(key)))
                found |= isOneOf(value, names);
            if (!found) return false;
        }
        if (!p.containsKey(MsReport.PARAM_DATE_RANGE)) return true;
        String[] range = string2Array(p.getProperty(MsReport.PARAM_DATE_RANGE), ":");
        Date day = dateOnly(new Date(f.lastModified()));
        return !day.before(stdDate(range[0])) && !day.after(stdDate(range[1]));
    }

    @Override
    public UserDTO getUserInfo(String token, String appID) {
        return user(token, null, appID);
    }

    @Override
    public UserDTO getUserInfo(String userID, String token, String appID) {
        return user(token, userID, appID);
    }

    /**
     * The user of the session, or an ERROR that says which check failed. userID, when given, must
     * be the session's user.
     */
    private UserDTO user(String token, String userID, String appID) {
        String[] session = session(token);
        if (session == null) return error("Unknown session token '" + token + "'");
        if (userID != null && !userID.equals(session[0]))
            return error("Session token '" + token + "' belongs to another user than '" + userID + "'");
        if (!hasAccess(session, appID))
            return error("User '" + session[0] + "' has no access to application '" + appID + "'");
        UserDTO u = new UserDTO();
        u.setProperty(UserAttribute.ID.toString(), session[0]);
        u.setProperty(UserAttribute.FIRSTNAME.toString(), session[1]);
        u.setProperty(UserAttribute.SURNAME.toString(), session[2]);
        return u;
    }

    /**
     * userID, firstname, surname and the application IDs of the session, or null for an unknown token.
     */
    private String[] session(String token) {
        return (token != null) ? string2Array(users.getProperty(token)) : null;
    }

    private static boolean hasAccess(String[] session, String appID) {
        return isOneOf(appID, Arrays.copyOfRange(session, 3, session.length));
    }

    private static UserDTO error(String message) {
        UserDTO u = new UserDTO();
        u.setProperty(UserAttribute.ERROR.toString(), message);
        return u;
    }

    /**
     * Reads users.properties again.
     */
    @Override
    public synchronized void refresh(String s) throws RemoteException {
        Properties p = new Properties();
        File f = new File(sharedDirectory, USERS_FILE);
        if (f.isFile()) {
            try (FileReader r = new FileReader(f)) {
                p.load(r);
            } catch (IOException e) {
                throw new RemoteException("Cannot read " + f, e);
            }
        }
        users = p;
    }

    @Override
    public List<UserDTO> getRegisteredUsers(String appID) {
        Map<String, UserDTO> found = new TreeMap<String, UserDTO>();
        for (String token : users.stringPropertyNames()) {
            String[] session = session(token);
            if (hasAccess(session, appID)) found.put(session[0], user(token, null, appID));
        }
        return new ArrayList<UserDTO>(found.values());
    }

    /**
     * Gives the session's user access to one of MsReport.APP_IDS, and writes users.properties back.
     */
    @Override
    public synchronized UserDTO addAccess(String token, String appID) throws RemoteException {
        if (!isOneOf(appID, MsReport.APP_IDS)) return error("Unknown application '" + appID + "'");
        String[] session = session(token);
        if (session != null && !hasAccess(session, appID)) {
            users.setProperty(token, users.getProperty(token) + "," + appID);
            try (FileWriter w = new FileWriter(new File(sharedDirectory, USERS_FILE))) {
                users.store(w, null);
            } catch (IOException e) {
                throw new RemoteException("Cannot write " + USERS_FILE, e);
            }
        }
        return user(token, null, appID);
    }
}
