package com.quaronor.mcs.reports.rmi;

/**
 * This is a basic exception object that is serializable and thus 'transportable' over RMI.
 */

public class RMIException extends Exception {
    public RMIException(String s) {
        super(s);
    }

    public RMIException(Throwable cause) {
        super(cause);
    }

    public RMIException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * Always throws: prefers the cause, then the message, and wraps e itself only when it has
     * neither.
     */
    public static void handleException(Exception e) throws RMIException {
        if (e.getCause() != null) throw new RMIException(e.getCause());
        if (e.getMessage() != null) throw new RMIException(e.getMessage());
        throw new RMIException(e);
    }
}
