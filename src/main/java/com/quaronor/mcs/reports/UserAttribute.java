/*
 * A fixed set of four attribute keys: the private constructor allows no other instances, and
 * toString gives the key used in UserDTO lookups.
 */
package com.quaronor.mcs.reports;

public class UserAttribute {
    public final static UserAttribute ID = new UserAttribute("ID");
    public final static UserAttribute FIRSTNAME = new UserAttribute("FIRSTNAME");
    public final static UserAttribute SURNAME = new UserAttribute("SURNAME");
    public final static UserAttribute ERROR = new UserAttribute("ERROR");

    private String name;

    private UserAttribute(String name){
        this.name = name;
    }
    public String toString(){
        return name;
    }
 }
