package com.quaronor.mcs.reports;

import com.quaronor.mcs.reports.rmi.ReportProxyClient;

import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;
import java.util.ResourceBundle;

/**
 * Manages the access, health and status of the Web Server for the Report Repository.
 *
 */
public class ReportFactory {
	
	/**
	 * Base name for ResourceBundle.getBundle, so settings come from a reports properties bundle on
	 * the classpath.
	 */
	private static final String RESOURCE_BUNDLE_NAME = "reports";
	
	private static ReportAPI proxy = null;
	/**
	 * Maps each configured report ID to its name. Validate accepts only IDs present here, so an
	 * empty map rejects every request.
	 */
	private static Properties rptSpecInfo = new Properties();
	/**
	 * Both lists stay null until a configured entry is marked as needing a state or branch;
	 * validate treats null as no requirement.
	 */
	private static List stateRequired = null;
	private static List branchRequired = null;
	private static String defAppID = null;
	/**
	 * Default used when key.separator is absent. It splits a prefix from the configured report ID
	 * in a composite ID such as "A::ROTY".
	 */
	private static String keySeparator = "::";
	private static List parameterNames = new ArrayList();
	private static String sharedDirectory = null;
	private static String surveyDataFile = null;
	
	private static String testPDFFile = null;
	private static String testXLSFile = null;
	
	/**
	 * Matched by substring in determineTestFile, so any report ID containing one of these names
	 * counts.
	 */
	private static String[] pdfReportIds = new String[] { "FIVESTARSURVEY", "SURVEYAUDIT", "PROMOCOMPL", "ROTY" };
	private static String[] xlsReportIds = new String[] { "SSBW", "SSMVM", "SSBD", "SPLD" };
	
	static{
		// Map the report-IDs with the names - from the resources not from the report provider
		try{
			String[] states = null;
			String[] branches = null;
			// If the bundle is missing, the outer catch prints the trace and every setting keeps
			// its default. The parameter list below is still filled.
			ResourceBundle res = ResourceBundle.getBundle(RESOURCE_BUNDLE_NAME);
			
			// Get the application-id, if none found leave blank as default.
			try{
				// ResourceBundle.getString throws for an absent key. Each optional setting is read
				// in its own try so one missing key leaves the others unaffected.
				String s = res.getString("app.id");
				if(s != null)
					defAppID = s.trim();
			}
			catch(Exception e){
				;
			}
			
			// Map the report-IDs that require PillarState
			try{
				// state.rpts lists entry numbers, not report IDs: "1,3" marks the reports under
				// rpt.1.id and rpt.3.id.
				String s = res.getString("state.rpts");
				if(s != null)
					states = s.split(",");
			}
			catch(Exception e){
				;
			}
			
			// Map the report-IDs that require Branch ID
			try{
				// Uses the same numbering scheme as state.rpts.
				String s = res.getString("branches.rpts");
				if(s != null)
					branches = s.split(",");
			}
			catch(Exception e){
				;
			}
			
			// Obtain the separator for keys
			try{
				String s = res.getString("key.separator");
				if(s != null)
					keySeparator = s.trim();
			}
			catch(Exception e){
				;
			}
						
			// Obtain the name of the survey data file
			try{
				String s = res.getString("survey.data");
				if(s != null)
					surveyDataFile = s.trim();
			}
			catch(Exception e){
				;
			}
			
			// Set the names of the files to test the reports if corresponding entries
			// exist in the property file.
			try{
				String s = res.getString("test.pdf");
				if(s != null)
					testPDFFile = s.trim();
			}
			catch(Exception e){
				;
			}
			try{
				String s = res.getString("test.xls");
				if(s != null)
					testXLSFile = s.trim();
			}
			catch(Exception e){
				;
			}
			
			int i = 0;
			while(true){
				// Expects the ID's to start with 1.
				String idKey = "rpt." + (++i) + ".id";
				String nameKey = "rpt." + i + ".name";
				
				String id;
				String name;
				
				try{
					id = res.getString(idKey);
					name = res.getString(nameKey);					
				}
				catch(Exception e){
					// No more entries
					break;
				}
				
				if(id != null && name != null
				&& !id.trim().equals("") && !name.trim().equals("")){
					// IDs and names are trimmed. A repeated ID keeps the name of the later entry.
					rptSpecInfo.put(id.trim(), name.trim());
					
					if(states != null)
						for(int j = 0; j < states.length; j++)
							if(states[j].trim().equals(Integer.toString(i))){
								if(stateRequired == null)
									stateRequired = new ArrayList();
								
								stateRequired.add(id.trim());
							}
					if(branches != null)
						for(int j = 0; j < branches.length; j++)
							if(branches[j].trim().equals(Integer.toString(i))){
								if(branchRequired == null)
									branchRequired = new ArrayList();
								
								branchRequired.add(id.trim());
							}
				}
				else{
					// No more paired entries ... exit
					break;
				}
			} // end-while
		}
		catch(Exception e){
			e.printStackTrace();
		}
		
		// Initialize the parameters allowed
		parameterNames.add(MsReport.PARAM_CUST_ID);
		parameterNames.add(MsReport.PARAM_DATE_RANGE);
		parameterNames.add(MsReport.PARAM_DOC_ID);
		parameterNames.add(MsReport.PARAM_REPORT_ID);
		parameterNames.add(MsReport.PARAM_ROLE);
		parameterNames.add(MsReport.PARAM_STATE_CODE);
		parameterNames.add(MsReport.PARAM_STORE_ID);
		parameterNames.add(MsReport.PARAM_ACCOUNT_NUMBER);
		parameterNames.add(MsReport.PARAM_BRANCH_ID);
		parameterNames.add(MsReport.PARAM_ROUTE_NUMBER);
		parameterNames.add(MsReport.PARAM_INVOICE_NUMBER);
		parameterNames.add(MsReport.PARAM_GET_CONTENT);
		parameterNames.add(MsReport.PARAM_DATA_FILE); // Used in testing
		parameterNames.add(MsReport.PARAM_HISTORY_NO);
	}

	/**
	 * Fetch the list of reports matching the specified report-ID. Refer also to
	 * a report-specific method for more options and information about reports.
	 * @param reportID the report ID.
	 * 
	 * @return the list of reports matching reportID.
	 * 
	 * @see #fetchReport(String, String)
	 * @see #fetchReport(String, String, PillarState)
	 * @see #fetchReportByStore(String, String)
	 */
	public static MsReport fetchReportList(String reportID) throws Exception{
		Properties p = new Properties();
		// Properties is a Hashtable, so a null reportID throws NullPointerException here, before
		// any validation.
		p.put(MsReport.PARAM_REPORT_ID , reportID);
		// List and store fetches run with the ADMIN role; the customer fetches below send no role.
		p.put(MsReport.PARAM_ROLE, UserRole.ADMIN.name());

		// Get the Survey Data File
		if("IBASURVEYS".equals(reportID) && surveyDataFile != null)
			p.put(MsReport.PARAM_DATA_FILE, surveyDataFile);

		return fetch(p);
	}

	/**
	 * Fetch the list of reports matching the specified PillarState codes.
	 * Refer also to the report-specific method for more options and information
	 * about reports.
	 * 
	 * @param reportID the report ID.
	 * @param states the list of PillarState to match for the reports.
	 * 
	 * @return the list of reports matching reportID.
	 * 
	 * @see #fetchReport(String, String)
	 * @see #fetchReport(String, String, PillarState)
	 * @see #fetchReportByStore(String, String)
	 */
	public static MsReport fetchReportList(String reportID, PillarState[] states) throws Exception{
        Properties p = new Properties();
		p.put(MsReport.PARAM_REPORT_ID , reportID);
		p.put(MsReport.PARAM_ROLE, UserRole.ADMIN.name());
		// A null or empty array sends no STATE_CODE, so a report that needs a state is rejected by
		// validate. Codes are joined as "NSW,VIC".
		if(states != null && states.length > 0){
			StringBuffer sb = new StringBuffer();
			
			for(int i = 0; i < states.length; i++){
				if(sb.length() > 0)
					sb.append(",");
				
				sb.append(states[i].name());
			}
			
			p.put(MsReport.PARAM_STATE_CODE, sb.toString());
		}
		
		return fetch(p);
	}

	/**
	 * Fetch the report for the store.
	 * Refer also to the report-specific method for more options and information
	 * about reports.
	 * 
	 * @param reportID the report ID.
	 * @param storeID the store id.
	 * 
	 * @return the report if it was found.
	 * 
	 * @see #fetchReport(String, String)
	 * @see #fetchReportList(String)
	 */
	public static MsReport fetchReportByStore(String reportID, String storeID) throws Exception{
		Properties p = new Properties();
		p.put(MsReport.PARAM_REPORT_ID, reportID);
		p.put(MsReport.PARAM_STORE_ID, storeID);		
		p.put(MsReport.PARAM_ROLE, UserRole.ADMIN.name());
		
		return fetch(p);
	}

	/**
	 * Fetch the report for the store.
	 * Refer also to the report-specific method for more options and information
	 * about reports.
	 *
	 * @param reportID the report ID.
	 * @param storeID the store id.
	 * @param historyNumber the history number; if blank the latest report is fetched.
	 *
	 * @return the report if it was found.
	 *
	 * @see #fetchReport(String, String)
	 * @see #fetchReportList(String)
	 */
	public static MsReport fetchReportByStore(String reportID, String storeID, String historyNumber) throws Exception{
		// A blank history number falls back to the plain store fetch, which never attaches a test
		// data file.
		if(historyNumber == null || historyNumber.trim().equals(""))
			return fetchReportByStore(reportID, storeID);
		else{
			Properties p = new Properties();
			p.put(MsReport.PARAM_REPORT_ID, reportID);
			p.put(MsReport.PARAM_STORE_ID, storeID);
			p.put(MsReport.PARAM_ROLE, UserRole.ADMIN.name());
			p.put(MsReport.PARAM_HISTORY_NO, historyNumber);
			
			// Used for testing purposes only. Properties: 'test.pdf' & 'test.xls'
			String f = determineTestFile(reportID);
			if(f != null)
				p.put(MsReport.PARAM_DATA_FILE, f);

			return fetch(p);
		}
	}

	/**
	 * Return the test-file for the sepcified reportID. This is used only for
	 * testing/development purposes.
	 * It compares the specified reportID with a bundle of PDF and XLS report Ids.
	 *
	 * @param reportID the report Id to check.
	 * @return the test-file if reportID matches a corresponding PDF file
	 * or one XLS file.
	 */
	private static String determineTestFile(String reportID){
		// Both test.pdf and test.xls must be set; with only one, no test file is used. PDF IDs are
		// checked before XLS IDs.
		if(testPDFFile != null && testXLSFile != null){
			// Match report ID and decide on the type of data to be returned
			for(String s : pdfReportIds)
				if(reportID.contains(s))
					return testPDFFile;
			for(String s : xlsReportIds)
				if(reportID.contains(s))
					return testXLSFile;
		}
		
		return null;
	}
	/**
	 * Get the specific report for the Customer.
	 * 
	 * @param reportID the report ID.
	 * @param customerID the specified customer ID. The report fetched is for this
	 * customer.
	 * 
	 * @return the report fetched.
	 * 
	 * @see #fetchReport(String, String, PillarState)
	 * @see #fetchReportByStore(String, String)
	 * @see #fetchReportList(String)
	 * @see #fetchReportList(String, PillarState[])
	 */
	public static MsReport fetchReport(String reportID, String customerID) throws Exception{
		Properties p = new Properties();
		p.put(MsReport.PARAM_REPORT_ID , reportID);
		p.put(MsReport.PARAM_CUST_ID , customerID);
		
		return fetch(p);
	}
	
	/**
	 * Fetch the report for the Customer and the specified PillarState
	 * code. Refer also to the report-specific method for more options and
	 * information about reports.
	 * 
	 * @param reportID the report ID.
	 * @param customerID the specified customer ID.
	 * @param state the PillarState corresponding to a specific customer, in
	 * case more than one customer is found in report.
	 * 
	 * @return the report fetched.
	 * 
	 * @see #fetchReport(String, String)
	 * @see #fetchReportList(String)
	 * @see #fetchReportList(String, PillarState[])
	 */
	public static MsReport fetchReport(String reportID, String customerID, PillarState state) throws Exception{
		Properties p = new Properties();
		p.put(MsReport.PARAM_REPORT_ID , reportID);
		p.put(MsReport.PARAM_CUST_ID , customerID);
		if(state != null)
			p.put(MsReport.PARAM_STATE_CODE, state.name());
		
		return fetch(p);
	}
	
	private static void validate(Properties p) throws Exception{
		if(p == null)
			throw new Exception("No parameters specified!");
		
		if(!p.containsKey(MsReport.PARAM_REPORT_ID))
			throw new Exception("NO report ID specified: '");
		
		String rid = p.getProperty(MsReport.PARAM_REPORT_ID);
		String rid2 = rid;
		
		// Use the last part of the key (in case composite)
		int i;
		// For a composite ID, only the text after the first separator is checked against the
		// configured IDs: "A::ROTY" checks "ROTY", and so do the state and branch checks below.
		if(rid2 != null && (i = rid2.indexOf(keySeparator)) != -1)
			rid2 = rid2.substring(i + keySeparator.length());
		
		// Validate report id
		if(!rptSpecInfo.containsKey(rid2))
			throw new Exception("Incorrect report ID specified: '" + rid + "'");
		
		// Validate the other fields
		if(!p.containsKey(MsReport.PARAM_STORE_ID)){
			if(stateRequired != null && stateRequired.size() > 0 &&
					stateRequired.contains(rid2) && !p.containsKey(MsReport.PARAM_STATE_CODE))
				throw new Exception("Missing 'PillarState' or 'State Code' for report '" + rid + "'");
		}

		if(branchRequired != null && branchRequired.size() > 0 &&
				branchRequired.contains(rid2) && !p.containsKey(MsReport.PARAM_BRANCH_ID))
			throw new Exception("Missing 'Branch ID' for report '" + rid + "'");
		
		// Validate other parameters.
		Enumeration e = p.propertyNames();
		while(e.hasMoreElements()){
			String s = (String)e.nextElement();
			
			if(!parameterNames.contains(s))
				throw new Exception("Unknown parameter '" + s + "'");
		}

		// If PARAM_HISTORY_NO is in the properties parse it
		if(p.containsKey(MsReport.PARAM_HISTORY_NO)){
			String hn = p.getProperty(MsReport.PARAM_HISTORY_NO);
			// Parsed only so that a non-integer such as "abc" throws NumberFormatException here;
			// the value itself is not kept.
			if(hn != null && !hn.trim().equals(""))
				Integer.valueOf(hn);
		}
	}
	
	/**
	 * Fetch the report matching the specified criteria.
	 * 
	 * @param p base the criteria on these properties
	 * @return the report matching p.
	 * @throws Exception
	 */
	public static MsReport fetch(Properties p) throws Exception{
		// Validation runs before the proxy is obtained, so a rejected request makes no server
		// call.
		validate(p);
		
		ReportAPI myProxy = getProxy();
		ReportDTO rpt = myProxy.fetchReport(p);
		
		// A null DTO, or one carrying errors, becomes an exception, so callers never receive a
		// Report for a failed fetch.
		if(rpt == null)
			throw new Exception("Report could not be fetched!");
		else if(rpt.hasErrors())
			throw new Exception(rpt.getErrorMessage());
		else
			return new Report(rpt, p.getProperty(MsReport.PARAM_REPORT_ID));
	}

	/**
	 * Based on the unique-token provide return the user-information.Server:<ul>
	 * <li>Uses user-token to validate the session as well.</li>
	 * <li>Fetches user information from the user context.</li></ul>
	 * 
	 * @param token unique token identifying the session on the server.
	 * 
	 * @return the user information from the server.
	 */
	public static ReportUser getUserInfo(String token) throws Exception{
		// defAppID is null when app.id is not configured, and is passed on as is.
		return getUserInfo(token, defAppID);
	}
	
	/**
	 * Based on the unique-token provide return the user-information.Server:<ul>
	 * <li>Uses user-token to validate the session as well.</li>
	 * <li>Fetches user information from the user context.</li></ul>
	 * 
	 * @param token unique token identifying the session on the server.
	 * @param appID the application ID.
	 * 
	 * @return the user information from the server.
	 */
	public static ReportUser getUserInfo(String token, String appID) throws Exception{
		ReportAPI myProxy = getProxy();
		UserDTO p = myProxy.getUserInfo(token, appID);
		
		if(p != null){
			// An ERROR attribute takes precedence. A response with neither ERROR nor ID yields
			// null rather than an exception.
			if(p.containsKey(UserAttribute.ERROR.toString()))
				throw new Exception(p.getProperty(UserAttribute.ERROR.toString()));
			else
				return(p.containsKey(UserAttribute.ID.toString()) ? new User(p) : null);
		}
		else
			throw new Exception("No information returned when requesting user info.");
	}
	
	/**
	 * Based on the userID and unique-token provide return the user-information. 
	 *
	 * @param userID unique identifying for the user (same as Username).
	 * @param token unique token identifying the current session on the server.
	 * @param appID the application ID.
	 * 
	 * @return the user information from the server.
	 */
	public static ReportUser getUserInfo(String userID, String token, String appID) throws Exception{
		ReportAPI myProxy = getProxy();
		UserDTO p = myProxy.getUserInfo(userID, token, appID);
		
		if(p != null){
			// Result handling is the same as in the two-argument overload.
			if(p.containsKey(UserAttribute.ERROR.toString()))
				throw new Exception(p.getProperty(UserAttribute.ERROR.toString()));
			else
				return(p.containsKey(UserAttribute.ID.toString()) ? new User(p) : null);
		}
		else
			throw new Exception("No information returned when requesting user info.");
	}
	
	public static MsReport getMyIGAUserLoginInfo(String fromDate) throws Exception{
		ReportAPI myProxy = getProxy();

		// Fetch the report directly, bypassing parameter validation
		Properties params = new Properties();
		params.setProperty(MsReport.PARAM_REPORT_ID, "IGALOGINS");
		// The range is written as from:to, with today's date from ReportUtil.stdDate as the upper
		// bound. fromDate is sent as given.
		params.setProperty(MsReport.PARAM_DATE_RANGE, fromDate + ":"  + ReportUtil.stdDate(new Date()));
		
		ReportDTO rpt = myProxy.fetchReport(params);
		
		if(rpt == null)
			throw new Exception("Report could not be fetched!");
		else if(rpt.hasErrors())
			throw new Exception(rpt.getErrorMessage());
		else
			return new Report(rpt, params.getProperty(MsReport.PARAM_REPORT_ID));		
	}
	
	// Return the connection to the web-server.
	private static ReportAPI getProxy(){
		// When a proxy is cached, every call costs a testConnection round trip.
		ReportAPI myProxy = null;
		
		// Reuse the cached proxy only if its connection still works
		if(proxy != null && proxy.testConnection())
			myProxy = proxy; 
		
		// Otherwise create a new client
		if(myProxy == null)
			myProxy = new ReportProxyClient();
		
		// The cache is filled only when empty. A client created after a failed test is returned
		// but not stored, so the next call tests the cached proxy again.
		if(proxy == null)
			proxy = myProxy;
		
		return myProxy;
	}

	/**
	 * Obtain the directory shared between the client and the server that reports are
	 * working with. <p><b>Note:</b> The shared-directory is loaded once only and if
	 * the directory is not found an Exception is thrown.</p>
	 *
	 * @return The shared directory between the client and the server that reports are
	 * working with.
	 *
	 * @throws Exception
	 */
	public static String getSharedDirectory() throws Exception{
		// Unsynchronized fast path; updateSharedDirectory re-checks under its lock so only one
		// thread asks the server.
		if(sharedDirectory == null)
			updateSharedDirectory();

		return sharedDirectory;
	}

	// The shared-directory is static and accessed by the API clients, obtain
	// once only from the server enpoint.
	private static synchronized void updateSharedDirectory() throws Exception{
		if(sharedDirectory != null)
			return;

		ReportAPI myProxy = getProxy();
		// A null answer leaves the field null, so the next call asks the server again.
		sharedDirectory = myProxy.getSharedDirectory();
		if(sharedDirectory == null)
			throw new Exception("No shared directory defined by server.");
	}

}
