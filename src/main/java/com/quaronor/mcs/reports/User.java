/*
 * Wraps a UserDTO as a ReportUser; each getter looks up a UserAttribute's name as the key.
 */
package com.quaronor.mcs.reports;

public class User implements ReportUser {

    UserDTO attributes;

    protected User(UserDTO user){
        attributes = user;
    }

    public String getID() {
        return getAttribute(UserAttribute.ID);
    }

    public String getFirstname() {
        return getAttribute(UserAttribute.FIRSTNAME);
    }

    public String getSurname() {
        return getAttribute(UserAttribute.SURNAME);
    }

    public String getAttribute(UserAttribute attribute){
        // containsKey ignores Properties defaults, so a value found only in the defaults also
        // gives null.
        return (attributes != null && attributes.containsKey(attribute.toString())) ? attributes.getProperty(attribute.toString()) : null;
    }

    public String toString(){
        return (attributes != null) ?  attributes.toString() : null;
    }
}
