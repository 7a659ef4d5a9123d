package com.quaronor.mcs.reports;

import com.quaronor.mcs.reports.rmi.ReportProxyClient;

/**
 * Test the connection with the web-server of the Report Repository. This is an
 * internal class, use by administrators only - thus the logging is done to a command
 * prompt. 
 *
 */
public class ConnectionTest {

	/**
	 * <br><b>Category: </b>Administration Functions
	 * <br><b>Function Description:</b> Run this program to test the connection
	 * with the Report Repository server.
	 * 
	 * <p>The syntax of the call is:</p>
	 * <pre class="codeTxt">java com.quaronor.mcs.reports.ConnectionTest <span
	 * class="inlineComment"> N T</span></pre>
	 * 
	 * @param args <ul>
	 * 	<li>N - the number of times to do a test connection.</li>
	 *  <li>T - the number of seconds to wait between consecutive tests.</li></ul>
	 *  <p><b>Note:</b> the arguments must be integers.</p>
	 *
	 * <p>Example:</p>
	 * <pre class="codeTxt">java com.quaronor.mcs.reports.ConnectionTest 10 5</pre>
	 * <p>Example Output:</p>
	 * <pre class="codeTxt">Connection is ALIVE
	 * Connection is ALIVE
	 * Connection is ALIVE
	 * Connection is ALIVE
	 * Connection is ALIVE
	 * Connection is ALIVE
	 * Connection is ALIVE
	 * Connection is ALIVE
	 * Connection is ALIVE
	 * Connection is ALIVE</pre>
	 * 
	 * @see ReportFactory#getUserInfo(String)
	 * 
	 */
	public static void main(String[] args){
		// Exactly two arguments are needed; anything else prints the usage line and makes no
		// connection.
		if(args.length != 2){
			System.out.println(usage());
			return;
		}
		
		// Determine the no. of times to try the connection
		try{
			int count = Integer.valueOf(args[0]).intValue();
			// Seconds to milliseconds: 5 becomes 5000.
			int intervalMillis = Integer.valueOf(args[1]).intValue() * 1000;
			
			// Try the connection *count* no. of times
			ReportAPI myProxy = new ReportProxyClient();
			for(int i = 0; i < count; i++){
				// There is no wait before the first attempt, so 10 attempts at 5 seconds sleep 45
				// seconds in total. A count of zero or less makes no attempt.
				if(i > 0){
					try{
						Thread.sleep(intervalMillis);
					}
					catch(InterruptedException ie){
						// An interrupt only cuts the wait short; the next attempt still runs.
						;
					}
				}
				
				if(myProxy.testConnection())
					System.out.println("Connection is ALIVE");
				else
					System.out.println("FAILED to connect !! (attempt " + i + ")");	
			}
		}
		catch(NumberFormatException nfe){
			// Reached when either argument is not an integer; the raw arguments are echoed for
			// diagnosis.
			StringBuffer sb = new StringBuffer("args=");
			for(int i = 0; i < args.length; i++)
				sb.append(args[i]).append(",");
			
			System.out.println(sb.toString());
			nfe.printStackTrace();
		}
	}
	
	private static String usage(){
		return ConnectionTest.class.getName() + " <number of times> <at intervals in secs>.";
	}

}
