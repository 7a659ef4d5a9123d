/*
 * User properties keyed by UserAttribute names, where any ERROR entry marks a failure and holds
 * its message.
 */
package com.quaronor.mcs.reports;

import java.util.Properties;

public class UserDTO extends Properties {

    public boolean hasErrors(){
        return containsKey(UserAttribute.ERROR.toString());
    }

    public String getErrorMessage(){
        return (hasErrors()) ? getProperty(UserAttribute.ERROR.toString()) : null;
    }

}
