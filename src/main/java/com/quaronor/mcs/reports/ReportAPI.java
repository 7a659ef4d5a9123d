package com.quaronor.mcs.reports;

import java.util.Properties;

public interface ReportAPI {
	
	/**
	 * Fetch the report with the specified criteria.
	 * 
	 * @param p reports criteria.
	 */
	public ReportDTO fetchReport(Properties p);
	
	public UserDTO getUserInfo(String token, String appID);
	public UserDTO getUserInfo(String userID, String token, String appID);
	/**
	 * ReportFactory calls this before each reuse of its cached proxy.
	 */
	public boolean testConnection();
	public String getSharedDirectory() throws Exception;
}
