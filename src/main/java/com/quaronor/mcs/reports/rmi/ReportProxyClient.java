/*
 * Gives callers a ReportAPI whose calls are forwarded over RMI to a report server, with one remote
 * stub cached per thread in a ThreadLocal. The static initializer reads host and port from the
 * report-env bundle. doLookUp uses them to find the service at DEFAULT_URL, or falls back to
 * Naming when no host was read. instance() returns the thread's cached stub, or calls reconnect,
 * which looks the service up and stores the stub. Every remote method except getVersion tries
 * twice: after a first failure it clears the thread's stub so the second try looks the service up
 * afresh, and a second failure becomes an error value or a thrown exception, depending on the
 * method.
 */
package com.quaronor.mcs.reports.rmi;

import com.quaronor.mcs.reports.ReportAPI;
import com.quaronor.mcs.reports.ReportDTO;
import com.quaronor.mcs.reports.UserAttribute;
import com.quaronor.mcs.reports.UserDTO;

import java.rmi.Naming;
import java.rmi.Remote;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.util.MissingResourceException;
import java.util.Properties;
import java.util.ResourceBundle;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * RMI client for the report service.
 * This class, wrapping a shared instance of an interface, deals with maintenance of the connection to the server.
 * Rebinding to the service when messages don't get through.
 * Each thread 'owns' its own server connection.
 * This means that we may be holding a large number of server connections.
 * @see com.quaronor.mcs.reports.ReportAPI
 */

public class ReportProxyClient implements ReportAPI {
    private static Log log = LogFactory.getLog(ReportProxyClient.class);
    private static final long WAIT_TIME_BEFORE_RETRY = 500;
    private static final String RESOURCE_BUNDLE_NAME = "report-env";
    static final String DEFAULT_URL = "//localhost/reportproxy";

    /**
     * Left at 0 when the bundle gives no usable port; LocateRegistry.getRegistry treats a port of
     * zero or less as the default registry port.
     */
    protected static int port = 0;
    /**
     * Stays null when the bundle or its host key is missing, which sends doLookUp down the Naming
     * path.
     */
    protected static String host = null;

    static {
        // ResourceBundle.getString throws MissingResourceException for an absent key, so a missing
        // host also leaves port unread. Errors are printed and the class still loads with whatever
        // values were set before the failure.
        try {
            ResourceBundle rb = ResourceBundle.getBundle(RESOURCE_BUNDLE_NAME);
            host = rb.getString("host");
            if ((host == null) || (host.trim().equals("")))
                throw new MissingResourceException("", "", "host");
            String portText = rb.getString("port");
            if ((portText == null) || (portText.trim().equals("")))
                throw new MissingResourceException("", "", "port");
            // A non-numeric port raises NumberFormatException, which is caught below and leaves
            // port at 0.
            port = Integer.valueOf(portText);
        } catch (MissingResourceException mre) {
            mre.printStackTrace();
        } catch (NumberFormatException nfe) {
            nfe.printStackTrace();
        }
    }

    /**
     * Holds this thread's RemoteReportAPI stub; a null value means the next instance() call must
     * look the service up again.
     */
    private static final ThreadLocal perThreadConnections = new ThreadLocal();

    /**
     * Connects lazily: returns the stub cached in the given ThreadLocal, or looks one up through
     * reconnect, which caches it there.
     */
    protected Remote instance(ThreadLocal thread, String url) throws RMIException {
        Remote conn = (Remote) thread.get();
        if (conn == null) return reconnect(thread, url);
        return conn;
    }

    protected Remote instance() throws RMIException {
        return instance(perThreadConnections, DEFAULT_URL);
    }


    /**
     * Looks up the service, retrying once after a short wait, and stores the connection for the thread.
     */
    private Remote reconnect(ThreadLocal thread, String url) throws RMIException {
        // Two attempts with a pause between them. There is no sleep after the last attempt, and
        // only the last attempt's failure is thrown.
        for (int i = 0; i < 2; i++) {
            Remote conn = null;
            try {
                conn = doLookUp(url);
            } catch (RMIException e) {
                // The first lookup failure is swallowed so the loop sleeps and retries; only the
                // second one propagates.
                if ((i + 1) >= 2) throw e;
            }
            if (conn != null) {
                thread.set(conn);
                return conn;
            }
            if ((i + 1) < 2)
                try {
                    Thread.sleep(WAIT_TIME_BEFORE_RETRY);
                } catch (InterruptedException e) { //ignore
                }
        }
        // Reached only if both lookups returned null without throwing.
        throw new RMIException("Failed to obtain a connection");
    }

    /**
     * Uses an explicit registry when a host was configured, otherwise resolves the URL through
     * Naming. Any failure is logged and passed to handleException, which always throws, so the
     * null return is never reached.
     */
    private Remote doLookUp(String url) throws RMIException {
        try {
            if (log != null && log.isInfoEnabled()) log.info("doLookUp(): host='" + host + "' port='" + port + "'");
            if (host != null) {
                Registry reg = LocateRegistry.getRegistry(host, port);
                return reg.lookup(url);
            } else {
                return Naming.lookup(url);
            }
        } catch (Exception e) {
            if (log != null && log.isErrorEnabled())
                log.error("instance()" + e.getMessage());
            RMIException.handleException(e);
            return null;
        }
    }

    /**
     * Drops the thread's cached stub so the next instance() call performs a fresh lookup.
     */
    protected void clearConnection(ThreadLocal thread) {
        Object o = thread.get();
        if (o != null)
            thread.set(null);
    }

    protected void clearConnection() {
        clearConnection(perThreadConnections);
    }

    /**
     * Makes a single attempt with no reconnect; any exception, including a failed lookup, is
     * turned into null.
     */
    public String getVersion() {
        try {
            Remote conn = instance(perThreadConnections, DEFAULT_URL);
            if (conn == null) return null;
            RemoteReportAPI s = (RemoteReportAPI) conn;
            return s.getVersion();
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public boolean testConnection() {
        // Also false when the server itself returns a null version.
        return (getVersion() != null);
    }

    @Override
    public ReportDTO fetchReport(Properties p) {
        RemoteReportAPI s;
        ReportDTO rpt = null;
        // Example: the cached stub is stale, so the first fetchReport throws; the stub is cleared,
        // the second pass finds no stub, reconnects and repeats the call. If that also fails, the
        // exception's message is returned inside a new ReportDTO instead of being thrown.
        for (int i = 0; i < 2; i++) {
            try {
                s = (RemoteReportAPI) instance(perThreadConnections, DEFAULT_URL);
                rpt = s.fetchReport(p);
                break;
            } catch (Exception e) {
                if ((i + 1) < 2) {
                    clearConnection(perThreadConnections);
                } else {
                    rpt = new ReportDTO();
                    rpt.setErrorMessage(e.getMessage());
                }
            }
        }
        return rpt;
    }

    @Override
    public UserDTO getUserInfo(final String token, final String appID) {
        RemoteReportAPI s;
        UserDTO p = null;
        for (int i = 0; i < 2; i++) {
            try {
                s = (RemoteReportAPI) instance(perThreadConnections, DEFAULT_URL);
                p = s.getUserInfo(token, appID);
                break;
            } catch (Exception e) {
                if ((i + 1) < 2) {
                    clearConnection(perThreadConnections);
                } else {
                    p = new UserDTO();
                    // A final failure is reported as a new UserDTO with the exception message,
                    // which may be null, set under the ERROR attribute.
                    p.setProperty(UserAttribute.ERROR.toString(), e.getMessage());
                }
            }
        }
        return p;
    }

    @Override
    public UserDTO getUserInfo(String userID, final String token, final String appID) {
        RemoteReportAPI s;
        UserDTO p = null;
        for (int i = 0; i < 2; i++) {
            try {
                s = (RemoteReportAPI) instance(perThreadConnections, DEFAULT_URL);
                p = s.getUserInfo(userID, token, appID);
                break;
            } catch (Exception e) {
                if ((i + 1) < 2) {
                    clearConnection(perThreadConnections);
                } else {
                    p = new UserDTO();
                    p.setProperty(UserAttribute.ERROR.toString(), e.getMessage());
                }
            }
        }
        return p;
    }

    @Override
    public String getSharedDirectory() throws Exception {
        String sharedDirectory = null;
        for (int i = 0; i < 2; i++) {
            try {
                RemoteReportAPI s = (RemoteReportAPI) instance(perThreadConnections, DEFAULT_URL);
                sharedDirectory = s.getSharedDirectory();
                break;
            } catch (Exception e) {
                if ((i + 1) < 2) {
                    clearConnection(perThreadConnections);
                } else {
                    throw e;
                }
            }
        }
        return sharedDirectory;
    }
}
