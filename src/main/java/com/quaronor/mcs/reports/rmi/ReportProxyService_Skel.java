/*
 * Receives RMI calls for ReportProxyService on the server side and runs them: dispatch works out
 * which operation was requested, reads its arguments from the call, invokes the matching method on
 * the target object and writes the return value back. The operations table and the switch cases
 * share one numbering, so index 0 is addAccess and index 7 is refresh. Before any argument is
 * read, acceptOnly installs a filter on the input stream that limits deserialization to the
 * classes that method's parameters need. Input is always released before the service method runs,
 * and the result stream is opened only after it returns.
 */
package com.quaronor.mcs.reports.rmi;

import java.rmi.MarshalException;
import java.rmi.Remote;
import java.rmi.UnmarshalException;
import java.rmi.server.Operation;
import java.rmi.server.RemoteCall;
import java.rmi.server.Skeleton;
import java.rmi.server.SkeletonMismatchException;

public final class ReportProxyService_Skel implements Skeleton {

    /**
     * Ordered to match the case numbers in dispatch; reordering this array without renumbering the
     * cases would send index-based calls to the wrong method.
     */
    private static final Operation[] operations = {new Operation("com.quaronor.mcs.reports.UserDTO addAccess(java.lang.String, java.lang.String)"), new Operation("com.quaronor.mcs.reports.ReportDTO fetchReport(java.util.Properties)"), new Operation("java.util.List getRegisteredUsers(java.lang.String)"), new Operation("java.lang.String getSharedDirectory()"), new Operation("com.quaronor.mcs.reports.UserDTO getUserInfo(java.lang.String, java.lang.String)"), new Operation("com.quaronor.mcs.reports.UserDTO getUserInfo(java.lang.String, java.lang.String, java.lang.String)"), new Operation("java.lang.String getVersion()"), new Operation("void refresh(java.lang.String)")};

    /**
     * Compared with the caller's hash whenever an operation is named by index, so a caller built
     * against a different interface is refused.
     */
    private static final long interfaceHash = -8149754599108633001L;

    @Override
    public void dispatch(Remote obj, RemoteCall call, int opnum, long hash) throws java.lang.Exception {
        // Each known method hash maps to one operation index; an unknown hash fails the call
        // before anything is read or invoked.
        if (opnum < 0) {
            if (hash == -2222717240167153789L) {
                opnum = 0;
            } else if (hash == 99765325378320682L) {
                opnum = 1;
            } else if (hash == 4232762672864991119L) {
                opnum = 2;
            } else if (hash == 9186429936449088473L) {
                opnum = 3;
            } else if (hash == -7063147705315462305L) {
                opnum = 4;
            } else if (hash == 3927410587654806247L) {
                opnum = 5;
            } else if (hash == -8081107751519807347L) {
                opnum = 6;
            } else if (hash == 6038932288456263804L) {
                opnum = 7;
            } else {
                throw new UnmarshalException("invalid method hash");
            }

        } else {
            // For index-based calls, hash carries the interface hash rather than a method hash.
            if (hash != interfaceHash)
                throw new SkeletonMismatchException("interface hash mismatch");
        }

        // Throws ClassCastException if the exported object is not a ReportProxyService.
        com.quaronor.mcs.reports.rmi.ReportProxyService server = (com.quaronor.mcs.reports.rmi.ReportProxyService) obj;
        switch (opnum) {
            case 0:
            { // addAccess(java.lang.String, java.lang.String)
                java.lang.String $param_String_1;
                java.lang.String $param_String_2;
                try {
                    java.io.ObjectInput in = call.getInputStream();
                    // One filter covers every read on this stream, so both String arguments go
                    // through the same check.
                    acceptOnly(in, java.lang.String.class);
                    $param_String_1 = (java.lang.String) in.readObject();
                    $param_String_2 = (java.lang.String) in.readObject();
                } catch (java.io.IOException e) {
                    throw new UnmarshalException("error unmarshalling arguments", e);
                } catch (java.lang.ClassNotFoundException e) {
                    throw new UnmarshalException("error unmarshalling arguments", e);
                } finally {
                    // Runs whether or not unmarshalling succeeded, so the call's input is released
                    // before the service method runs or before the error propagates.
                    call.releaseInputStream();
                }
                // Runs only after both arguments were read and the input released; if addAccess
                // throws, no result stream is opened.
                com.quaronor.mcs.reports.UserDTO $result = server.addAccess($param_String_1, $param_String_2);
                try {
                    // true marks a normal return, as opposed to an exceptional one.
                    java.io.ObjectOutput out =
                            call.getResultStream(true);
                    out.writeObject($result);
                } catch (java.io.IOException e) {
                    throw new MarshalException("error marshalling return", e);
                }
            }
            break;

            case 1:
            { // fetchReport(java.util.Properties)
                java.util.Properties $param_Properties_1;
                try {
                    java.io.ObjectInput in = call.getInputStream();
                    // Properties arrives with its Hashtable superclass and String keys and values,
                    // and Hashtable's readObject checks its table as a Map.Entry array, so all four
                    // are allowed. Any other class in the stream is rejected.
                    acceptOnly(in, java.util.Properties.class, java.util.Hashtable.class, java.lang.String.class, java.util.Map.Entry[].class);
                    // Any class outside the four allowed ones has already been rejected by the
                    // filter during this read.
                    $param_Properties_1 = (java.util.Properties) in.readObject();
                } catch (java.io.IOException e) {
                    throw new UnmarshalException("error unmarshalling arguments", e);
                } catch (java.lang.ClassNotFoundException e) {
                    throw new UnmarshalException("error unmarshalling arguments", e);
                } finally {
                    call.releaseInputStream();
                }
                // The Properties object is a deserialized copy, so changes the service makes to it
                // are not seen by the caller.
                com.quaronor.mcs.reports.ReportDTO $result = server.fetchReport($param_Properties_1);
                try {
                    java.io.ObjectOutput out =
                            call.getResultStream(true);
                    out.writeObject($result);
                } catch (java.io.IOException e) {
                    throw new MarshalException("error marshalling return", e);
                }
            }
            break;

            case 2:
            { // getRegisteredUsers(java.lang.String)
                java.lang.String $param_String_1;
                try {
                    java.io.ObjectInput in = call.getInputStream();
                    acceptOnly(in, java.lang.String.class);
                    $param_String_1 = (java.lang.String) in.readObject();
                } catch (java.io.IOException e) {
                    throw new UnmarshalException("error unmarshalling arguments", e);
                } catch (java.lang.ClassNotFoundException e) {
                    throw new UnmarshalException("error unmarshalling arguments", e);
                } finally {
                    call.releaseInputStream();
                }
                // The returned List is written as it is; if any of its elements cannot be
                // serialized, writeObject fails and the call ends with MarshalException.
                java.util.List $result = server.getRegisteredUsers($param_String_1);
                try {
                    java.io.ObjectOutput out =
                            call.getResultStream(true);
                    out.writeObject($result);
                } catch (java.io.IOException e) {
                    throw new MarshalException("error marshalling return", e);
                }
            }
            break;

            case 3:
            { // getSharedDirectory()
                // There are no arguments to read, so no filter is installed and the input is
                // released straight away.
                call.releaseInputStream();
                java.lang.String $result = server.getSharedDirectory();
                try {
                    java.io.ObjectOutput out =
                            call.getResultStream(true);
                    out.writeObject($result);
                } catch (java.io.IOException e) {
                    throw new MarshalException("error marshalling return", e);
                }
            }
            break;

            case 4:
            { // getUserInfo(java.lang.String, java.lang.String)
                java.lang.String $param_String_1;
                java.lang.String $param_String_2;
                try {
                    java.io.ObjectInput in = call.getInputStream();
                    // Same String-only filter as addAccess; the two Strings are read in the order
                    // the caller wrote them, token first and appID second.
                    acceptOnly(in, java.lang.String.class);
                    $param_String_1 = (java.lang.String) in.readObject();
                    $param_String_2 = (java.lang.String) in.readObject();
                } catch (java.io.IOException e) {
                    throw new UnmarshalException("error unmarshalling arguments", e);
                } catch (java.lang.ClassNotFoundException e) {
                    throw new UnmarshalException("error unmarshalling arguments", e);
                } finally {
                    call.releaseInputStream();
                }
                com.quaronor.mcs.reports.UserDTO $result = server.getUserInfo($param_String_1, $param_String_2);
                try {
                    java.io.ObjectOutput out =
                            call.getResultStream(true);
                    out.writeObject($result);
                } catch (java.io.IOException e) {
                    throw new MarshalException("error marshalling return", e);
                }
            }
            break;

            case 5:
            { // getUserInfo(java.lang.String, java.lang.String, java.lang.String)
                java.lang.String $param_String_1;
                java.lang.String $param_String_2;
                java.lang.String $param_String_3;
                try {
                    java.io.ObjectInput in = call.getInputStream();
                    // Three Strings are read in order: userID, token and appID, as declared in
                    // RemoteReportAPI.
                    acceptOnly(in, java.lang.String.class);
                    $param_String_1 = (java.lang.String) in.readObject();
                    $param_String_2 = (java.lang.String) in.readObject();
                    $param_String_3 = (java.lang.String) in.readObject();
                } catch (java.io.IOException e) {
                    throw new UnmarshalException("error unmarshalling arguments", e);
                } catch (java.lang.ClassNotFoundException e) {
                    throw new UnmarshalException("error unmarshalling arguments", e);
                } finally {
                    call.releaseInputStream();
                }
                com.quaronor.mcs.reports.UserDTO $result = server.getUserInfo($param_String_1, $param_String_2, $param_String_3);
                try {
                    java.io.ObjectOutput out =
                            call.getResultStream(true);
                    out.writeObject($result);
                } catch (java.io.IOException e) {
                    throw new MarshalException("error marshalling return", e);
                }
            }
            break;

            case 6:
            { // getVersion()
                // Like getSharedDirectory, there are no arguments, so the call's input is released
                // without reading.
                call.releaseInputStream();
                java.lang.String $result = server.getVersion();
                try {
                    java.io.ObjectOutput out =
                            call.getResultStream(true);
                    out.writeObject($result);
                } catch (java.io.IOException e) {
                    throw new MarshalException("error marshalling return", e);
                }
            }
            break;

            case 7:
            { // refresh(java.lang.String)
                java.lang.String $param_String_1;
                try {
                    java.io.ObjectInput in = call.getInputStream();
                    acceptOnly(in, java.lang.String.class);
                    $param_String_1 = (java.lang.String) in.readObject();
                } catch (java.io.IOException e) {
                    throw new UnmarshalException("error unmarshalling arguments", e);
                } catch (java.lang.ClassNotFoundException e) {
                    throw new UnmarshalException("error unmarshalling arguments", e);
                } finally {
                    call.releaseInputStream();
                }
                // refresh returns nothing, but the result stream is still opened below so the
                // caller receives a normal-return acknowledgement.
                server.refresh($param_String_1);
                try {
                    call.getResultStream(true);
                } catch (java.io.IOException e) {
                    throw new MarshalException("error marshalling return", e);
                }
            }
            break;

            default:
                // Reached when a non-negative opnum is past the last operation index, 7.
                throw new UnmarshalException("invalid method number");
        }

    }

    /**
     * Restricts deserialization on this stream to exactly the given classes; subclasses of an
     * allowed class are rejected because the test is set membership, not assignability. Streams
     * that are not an ObjectInputStream are left unfiltered.
     */
    private static void acceptOnly(java.io.ObjectInput in, final Class<?>... types) {
        if (!(in instanceof java.io.ObjectInputStream)) return;
        final java.util.Set<Class<?>> allowed = new java.util.HashSet<Class<?>>(java.util.Arrays.asList(types));
        try {
            ((java.io.ObjectInputStream) in).setObjectInputFilter(info -> {
                Class<?> c = info.serialClass();
                // A null class means the filter is being asked only about limits such as depth or
                // array length, so the decision is left open instead of rejecting.
                if (c == null) return java.io.ObjectInputFilter.Status.UNDECIDED;
                return allowed.contains(c) ? java.io.ObjectInputFilter.Status.ALLOWED : java.io.ObjectInputFilter.Status.REJECTED;
            });
        } catch (IllegalStateException e) { // a filter is already in place for this stream
        }
    }

    @Override
    public Operation[] getOperations() {
        return operations.clone();
    }
}
