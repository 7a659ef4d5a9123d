package com.quaronor.mcs.reports.rmi;

import com.quaronor.mcs.reports.ReportDTO;
import com.quaronor.mcs.reports.UserDTO;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.Properties;

/**
 * Interface to the report server allowing access to report and user methods.
 */

public interface RemoteReportAPI extends Remote {

    /**
     * executes a report and returns a reportdto
     */
    ReportDTO fetchReport(Properties p) throws RemoteException;

    /**
     * returns version as string
     */
    String getVersion() throws RemoteException;

    /**
     * returns the shared path that applications should use as the base path for any shared resources
     */
    String getSharedDirectory() throws RemoteException;

    /**
     * returns a user object for the given credentials
     */
    UserDTO getUserInfo(final String token, final String appID) throws RemoteException;

    /**
     * returns a user object for the given credentials
     */
    UserDTO getUserInfo(final String userID, final String token, final String appID) throws RemoteException;


}
