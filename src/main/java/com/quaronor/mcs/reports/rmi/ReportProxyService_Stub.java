/*
 * Each remote method here packs its arguments into an Object array in declared order, then hands
 * that array, the reflected interface Method and that method's fixed hash to the RemoteRef passed
 * in at construction. It then casts whatever comes back to the declared return type. The Method
 * objects are looked up once when the class loads and are shared by every stub instance. Nothing
 * needs to be called first: a stub is ready as soon as the RMI runtime builds it around a
 * reference.
 */
package com.quaronor.mcs.reports.rmi;

/**
 * Client-side proxy for ReportProxyService, laid out as a generated RMI stub. Its presence
 * beside the class makes the RMI runtime export the server with this stub and dispatch through
 * ReportProxyService_Skel. Each method sends the per-method hash that the Skel maps to its
 * operation, so hashes and the Skel's must stay aligned.
 */
public final class ReportProxyService_Stub
        extends java.rmi.server.RemoteStub
        implements com.quaronor.mcs.reports.rmi.RemoteReportAPI, com.quaronor.mcs.reports.rmi.RemoteReportAdminAPI, java.rmi.Remote {

    /**
     * Stubs are serialized when the registry hands them to clients, so both sides must agree on
     * this value or deserialization fails with InvalidClassException.
     */
    private static final long serialVersionUID = 2;

    /**
     * Each field is resolved from the interface that declares its method: the addAccess,
     * getRegisteredUsers and refresh fields from RemoteReportAdminAPI, the rest from
     * RemoteReportAPI. The numeric suffixes keep the two getUserInfo overloads apart, 4 taking two
     * strings and 5 taking three.
     */
    private static java.lang.reflect.Method $method_addAccess_0;
    private static java.lang.reflect.Method $method_fetchReport_1;
    private static java.lang.reflect.Method $method_getRegisteredUsers_2;
    private static java.lang.reflect.Method $method_getSharedDirectory_3;
    private static java.lang.reflect.Method $method_getUserInfo_4;
    private static java.lang.reflect.Method $method_getUserInfo_5;
    private static java.lang.reflect.Method $method_getVersion_6;
    private static java.lang.reflect.Method $method_refresh_7;

    static {
        // Lookups go by name and exact parameter types, so renaming a method or changing a
        // parameter type in either interface makes getMethod throw here.
        try {
            $method_addAccess_0 = com.quaronor.mcs.reports.rmi.RemoteReportAdminAPI.class.getMethod("addAccess", new java.lang.Class[]{java.lang.String.class, java.lang.String.class});
            $method_fetchReport_1 = com.quaronor.mcs.reports.rmi.RemoteReportAPI.class.getMethod("fetchReport", new java.lang.Class[]{java.util.Properties.class});
            $method_getRegisteredUsers_2 = com.quaronor.mcs.reports.rmi.RemoteReportAdminAPI.class.getMethod("getRegisteredUsers", new java.lang.Class[]{java.lang.String.class});
            $method_getSharedDirectory_3 = com.quaronor.mcs.reports.rmi.RemoteReportAPI.class.getMethod("getSharedDirectory", new java.lang.Class[]{});
            $method_getUserInfo_4 = com.quaronor.mcs.reports.rmi.RemoteReportAPI.class.getMethod("getUserInfo", new java.lang.Class[]{java.lang.String.class, java.lang.String.class});
            $method_getUserInfo_5 = com.quaronor.mcs.reports.rmi.RemoteReportAPI.class.getMethod("getUserInfo", new java.lang.Class[]{java.lang.String.class, java.lang.String.class, java.lang.String.class});
            $method_getVersion_6 = com.quaronor.mcs.reports.rmi.RemoteReportAPI.class.getMethod("getVersion", new java.lang.Class[]{});
            $method_refresh_7 = com.quaronor.mcs.reports.rmi.RemoteReportAdminAPI.class.getMethod("refresh", new java.lang.Class[]{java.lang.String.class});
        } catch (java.lang.NoSuchMethodException e) {
            // The checked lookup failure becomes an Error, which fails class initialization. After
            // that, every use of the stub class fails, not just the call whose signature changed.
            throw new java.lang.NoSuchMethodError("stub class initialization failed");
        }
    }

    /**
     * The runtime supplies the reference. RemoteStub keeps it in the protected field ref, which
     * every method below invokes through.
     */
    public ReportProxyService_Stub(java.rmi.server.RemoteRef ref) {
        super(ref);
    }

    // implementation of addAccess(String, String)
    public com.quaronor.mcs.reports.UserDTO addAccess(java.lang.String $param_String_1, java.lang.String $param_String_2)
            throws java.rmi.RemoteException {
        try {
            // The server's answer arrives already deserialized, and the cast only narrows it. A
            // server returning another type would surface as a ClassCastException, which the first
            // catch below lets through.
            Object $result = ref.invoke(this, $method_addAccess_0, new java.lang.Object[]{$param_String_1, $param_String_2}, -2222717240167153789L);
            return ((com.quaronor.mcs.reports.UserDTO) $result);
        } catch (java.lang.RuntimeException e) {
            throw e;
        } catch (java.rmi.RemoteException e) {
            throw e;
        } catch (java.lang.Exception e) {
            // Only checked exceptions that the interfaces do not declare reach this clause.
            // UnexpectedException is itself a RemoteException, so callers still see just the
            // declared type, with the original kept as the cause.
            throw new java.rmi.UnexpectedException("undeclared checked exception", e);
        }
    }

    // implementation of fetchReport(Properties)
    public com.quaronor.mcs.reports.ReportDTO fetchReport(java.util.Properties $param_Properties_1)
            throws java.rmi.RemoteException {
        try {
            // A missing report or unreadable file comes back as a ReportDTO carrying an error
            // message, not as an exception, because the server catches those cases itself.
            Object $result = ref.invoke(this, $method_fetchReport_1, new java.lang.Object[]{$param_Properties_1}, 99765325378320682L);
            return ((com.quaronor.mcs.reports.ReportDTO) $result);
        } catch (java.lang.RuntimeException e) {
            throw e;
        } catch (java.rmi.RemoteException e) {
            throw e;
        } catch (java.lang.Exception e) {
            throw new java.rmi.UnexpectedException("undeclared checked exception", e);
        }
    }

    // implementation of getRegisteredUsers(String)
    public java.util.List getRegisteredUsers(java.lang.String $param_String_1)
            throws java.rmi.RemoteException {
        try {
            Object $result = ref.invoke(this, $method_getRegisteredUsers_2, new java.lang.Object[]{$param_String_1}, 4232762672864991119L);
            // The List is raw and unchecked. The server fills it with UserDTO elements, and
            // nothing here checks that.
            return ((java.util.List) $result);
        } catch (java.lang.RuntimeException e) {
            throw e;
        } catch (java.rmi.RemoteException e) {
            throw e;
        } catch (java.lang.Exception e) {
            throw new java.rmi.UnexpectedException("undeclared checked exception", e);
        }
    }

    // implementation of getSharedDirectory()
    public java.lang.String getSharedDirectory()
            throws java.rmi.RemoteException {
        try {
            // Methods without parameters pass null rather than an empty argument array.
            Object $result = ref.invoke(this, $method_getSharedDirectory_3, null, 9186429936449088473L);
            return ((java.lang.String) $result);
        } catch (java.lang.RuntimeException e) {
            throw e;
        } catch (java.rmi.RemoteException e) {
            throw e;
        } catch (java.lang.Exception e) {
            throw new java.rmi.UnexpectedException("undeclared checked exception", e);
        }
    }

    // implementation of getUserInfo(String, String)
    public com.quaronor.mcs.reports.UserDTO getUserInfo(java.lang.String $param_String_1, java.lang.String $param_String_2)
            throws java.rmi.RemoteException {
        try {
            Object $result = ref.invoke(this, $method_getUserInfo_4, new java.lang.Object[]{$param_String_1, $param_String_2}, -7063147705315462305L);
            return ((com.quaronor.mcs.reports.UserDTO) $result);
        } catch (java.lang.RuntimeException e) {
            throw e;
        } catch (java.rmi.RemoteException e) {
            throw e;
        } catch (java.lang.Exception e) {
            throw new java.rmi.UnexpectedException("undeclared checked exception", e);
        }
    }

    // implementation of getUserInfo(String, String, String)
    public com.quaronor.mcs.reports.UserDTO getUserInfo(java.lang.String $param_String_1, java.lang.String $param_String_2, java.lang.String $param_String_3)
            throws java.rmi.RemoteException {
        try {
            // This call shares its name with the two-string overload, so only the distinct Method
            // object and hash let the server tell the two apart.
            Object $result = ref.invoke(this, $method_getUserInfo_5, new java.lang.Object[]{$param_String_1, $param_String_2, $param_String_3}, 3927410587654806247L);
            return ((com.quaronor.mcs.reports.UserDTO) $result);
        } catch (java.lang.RuntimeException e) {
            throw e;
        } catch (java.rmi.RemoteException e) {
            throw e;
        } catch (java.lang.Exception e) {
            throw new java.rmi.UnexpectedException("undeclared checked exception", e);
        }
    }

    // implementation of getVersion()
    public java.lang.String getVersion()
            throws java.rmi.RemoteException {
        try {
            Object $result = ref.invoke(this, $method_getVersion_6, null, -8081107751519807347L);
            return ((java.lang.String) $result);
        } catch (java.lang.RuntimeException e) {
            throw e;
        } catch (java.rmi.RemoteException e) {
            throw e;
        } catch (java.lang.Exception e) {
            throw new java.rmi.UnexpectedException("undeclared checked exception", e);
        }
    }

    // implementation of refresh(String)
    public void refresh(java.lang.String $param_String_1)
            throws java.rmi.RemoteException {
        try {
            // The method returns void, so invoke's result is dropped.
            ref.invoke(this, $method_refresh_7, new java.lang.Object[]{$param_String_1}, 6038932288456263804L);
        } catch (java.lang.RuntimeException e) {
            throw e;
        } catch (java.rmi.RemoteException e) {
            throw e;
        } catch (java.lang.Exception e) {
            throw new java.rmi.UnexpectedException("undeclared checked exception", e);
        }
    }
}
