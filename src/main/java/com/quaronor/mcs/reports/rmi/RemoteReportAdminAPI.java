package com.quaronor.mcs.reports.rmi;

import com.quaronor.mcs.reports.UserDTO;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.List;

/**
 * Second interface to the report server allowing access to administative methods that act on the proxy itself.
 */

public interface RemoteReportAdminAPI extends Remote {
    /**
     * Served by ReportProxyService through the same skeleton as the report methods, so signature
     * changes alter its method hash.
     */
    void refresh(final String s) throws RemoteException;

    List<UserDTO> getRegisteredUsers(final String s) throws RemoteException;

    UserDTO addAccess(final String token, final String appID) throws RemoteException;

}
