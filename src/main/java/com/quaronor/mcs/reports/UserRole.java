/*
 * A fixed set of three roles, each put into a map under its name when the class loads; roleFor
 * matches names case-sensitively and returns null for a null or unknown name.
 */
package com.quaronor.mcs.reports;

import java.util.HashMap;
import java.util.Map;

public final class UserRole {

	public final static UserRole ADMIN = new UserRole("ADMIN");
	public final static UserRole SUPPORT = new UserRole("SUPPORT");
	public final static UserRole CUSTOMER = new UserRole("CUSTOMER");

	private String name;

	private UserRole(String name){
		this.name = name;
	}
	
	public String name(){
		return name;
	}

	private static Map roles = new HashMap();
	static {
		roles.put(ADMIN.name(), ADMIN);
		roles.put(SUPPORT.name(), SUPPORT);
		roles.put(CUSTOMER.name(), CUSTOMER);
	}

	public static UserRole roleFor(String roleName){
		return (roles.containsKey(roleName)) ? (UserRole) roles.get(roleName) : null;
	}

}
