package com.quaronor.mcs.reports;

import java.util.Date;

public interface MsReport {
	
	/**
	 * Keys for the Properties given to ReportFactory.fetch. Validate rejects any key not in its
	 * own parameter list, so a new key must be added there too.
	 */
	public static final String PARAM_REPORT_ID = "REPORT_ID";
	public static final String PARAM_CUST_ID = "CUST_ID";
	public static final String PARAM_STORE_ID = "STORE_ID";
	public static final String PARAM_STATE_CODE = "STATE_CODE";
	public static final String PARAM_ROLE = "ROLE";
	public static final String PARAM_DATE_RANGE = "DATE_RANGE";
	public static final String PARAM_DOC_ID = "DOC_ID";
	public static final String PARAM_ACCOUNT_NUMBER = "ACCOUNT_NUMBER";
	public static final String PARAM_BRANCH_ID = "BRANCH_ID";

	
	// Parameter used in case of multiple document IDs. 
	// Eg:  <Survey-ID>_<Document-ID>.
	public static final String PARAM_DOCID_SEPARATOR = "_";
	
	// Separator of multiple indexes into the document.
	public static final String PARAM_INDEX_SEPARATOR = ",";
	
	// Separator between the attribute and the index into the data fetched.
	public static final String PARAM_INDEX_VALUE_SEPARATOR = "-";

	public static final String PARAM_ROUTE_NUMBER = "ROUTE_NUMBER";
	public static final String PARAM_INVOICE_NUMBER = "INVOICE_NUMBER";
	// Used to specify whether specific report should fetch the contents of the
	// customer documents (true) or just the list of the customer documents (false).
	public static final String PARAM_GET_CONTENT = "GET_CONTENT";
	public static final String PARAM_HISTORY_NO = "HISTORY_NO";
	
	// Used in testing to help map which file corresponds to which parameter HISTORY_NO or DATE_RANGE.
	public static final String PARAM_DATA_FILE = "DATA_FILE";

	// Should contain all the unique APP-ID's allowed to access the UserReport functionality
	public static final String[] APP_IDS = new String[]{ "MG_RPT", "RPTADMIN" };

	
	public String getName();
	
	public String getID();
	
	public String getContentType();

	public byte[] getData();
	
	public String getDataStr();
	
	/**
	 * Report returns null instead of an empty array. Its getData and getDataStr return only the
	 * first element of these.
	 */
	public byte[][] getDataArray();
	
	public String[] getDataStrArray();
	
	public Date getFetchDate();
	
	public Date getCreationDate();
	
	/**
	 * Report treats a missing DTO as empty, with a count of 0.
	 */
	public boolean isEmpty();
	
	public int count();
}
