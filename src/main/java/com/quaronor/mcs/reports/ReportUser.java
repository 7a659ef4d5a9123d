package com.quaronor.mcs.reports;

/**
 * Represents a user that requested reports - defines the attributes of the
 * user.
 * 
 */
public interface ReportUser {

	/**
	 * 
	 * @return unique identifier of the user making the request.
	 */
	public String getID();
	
	/**
	 * 
	 * @return the name of the user.
	 */
	public String getFirstname();
	
	/**
	 * 
	 * @return the surname of the user.
	 */
	public String getSurname();
	
	/**
	 * 
	 * @param key the unique key identifying the user attribute.
	 * 
	 * @return the attributes associated with the specified key.
	 */
	public String getAttribute(UserAttribute key);
}
