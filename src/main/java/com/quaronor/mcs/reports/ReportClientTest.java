/*
 * Runs a report fetch from the command line. The first argument picks a function from
 * reportFunctions. The prefixes mapped to that function must each appear among the remaining
 * arguments, and their values are stripped out in prefix order. A dir= argument replaces the
 * output directory. The chosen test then fetches through ReportFactory and saves the result under
 * a timestamped name.
 */
package com.quaronor.mcs.reports;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * Test reports separately from the reports-api project.
 */
public class ReportClientTest {
	
	private static final SimpleDateFormat dateTimeFormatter = new SimpleDateFormat("ddMMyy-HHmmss");
	
	/**
	 * Computed once at class load, so every file written in one run shares the same ddMMyy-HHmmss
	 * stamp.
	 */
	private static String suffix = dateTimeFormatter.format(new Date());
	
	private static String outDir = "C:\\MyStore\\test-out\\";
	
	/**
	 * Maps each function name to the argument prefixes it requires. An argument matches a prefix
	 * with startsWith, and only the text after the prefix is kept.
	 */
	private static final Map reportFunctions = new HashMap();
	static{
		reportFunctions.put("ALMCUSTINV", new String[] {
			"docid="
		});
	}

	public static void testGetALMCUSTINVFile(String docID){
		try{
			Properties p = new Properties();
			p.setProperty(MsReport.PARAM_REPORT_ID, "ALMCUSTINV");
			p.setProperty(MsReport.PARAM_DOC_ID, docID);
			
			MsReport rpt = ReportFactory.fetch(p);
			// rpt is never null here, because ReportFactory.fetch either returns a Report or
			// throws.
			if(rpt.isEmpty())
				System.out.println("No reports found!");
			else
				ReportUtil.save(rpt, outDir + "ALMCUSTINV" + suffix, ".PDF");
						
			System.out.println(rpt);
		}
		catch(Exception e){
			System.out.println(e.getMessage());
		}
	}
	
	public static void main(String[] args) {
		if(args == null || args.length == 0){
			System.out.println("Error: No arguments specified");
			return;
		}
			
		// Determine the "function" requested
		if(!reportFunctions.containsKey(args[0])){
			System.out.println("Unknown function '" + args[0] + "'!");
			return;
		}
		else{
			// Obtain the parameter-list for the function
			String[] pp = (String[])reportFunctions.get(args[0]);
			// This is only a coarse count check. With one prefix, a lone function name passes it,
			// and the search loop below then reports the parameter as missing.
			if(pp != null && pp.length > args.length){
				usage(args[0]);
				return;
			}
			
			List params = null;
			
			// dir= is taken wherever it stands among the arguments
			for(int j = 1; j < args.length; j++)
				if(args[j].startsWith("dir="))
					outDir = args[j].substring(4);
			
			if(pp != null){
				params = new ArrayList(pp.length);
				for(int i = 0; i < pp.length; i++){
					int j = 1;
					// The first argument carrying the prefix wins; for example, docid=123 adds
					// "123".
					for(; j < args.length; j++){
						if(args[j].startsWith(pp[i])){
							params.add(args[j].substring(pp[i].length()));
							break;
						}
					}
					
					// Being here means that the appropriate parameter wasn't found
					if(j >= args.length){
						System.out.println("Missing parameter '" + pp[i] + "'");
						usage(args[0]);
						return;
					}
				}
			}
			
			// params follows the order of pp, so index 0 holds the docid value.
			if("ALMCUSTINV".equals(args[0]))
				testGetALMCUSTINVFile(params != null ? (String)params.get(0) : null);
		}
	}
	
	private static void usage(String id){
		String[] pp = (String[])reportFunctions.get(id);
		// Prints, for example, "Usage: <class> ALMCUSTINV docid= [ dir= ]".
		System.out.println("Usage: " + ReportClientTest.class.getName() + " " + id +
				(pp != null ? array2string(pp) : "") + " [ dir= ]");
	}
	
	private static String array2string(String[] values){
		StringBuffer sb = new StringBuffer();
		for(int i = 0; i < values.length; i++)
			sb.append(" ").append(values[i]);
		
		return sb.toString();
	}

}
