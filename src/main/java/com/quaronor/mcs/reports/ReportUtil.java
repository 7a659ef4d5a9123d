/*
 * Writes report contents to one file or to a numbered set of files, reads files back as lines or
 * bytes, converts dates to and from fixed text layouts, and joins, splits and matches strings. All
 * date conversion goes through shared static formatters, which the static block gives a Monday
 * week start. pastDate, futureDate and datePlus all end in otherDate, which shifts by whole days,
 * applies corrections from the listed changeover dates and returns midnight. dateRangeFromToday
 * builds on datePlus and stdDate.
 */
package com.quaronor.mcs.reports;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang.time.DateUtils;

public class ReportUtil {

	/**
	 * This pattern writes 5 Jan 2020 9:30:00.250 as 20200105:093000:250.
	 */
	private final static SimpleDateFormat dateTimeFormatter = new SimpleDateFormat("yyyyMMdd:HHmmss:SSS");
	private final static SimpleDateFormat stdDateTimeFormatter = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
	private final static SimpleDateFormat hourMinuteFormatter = new SimpleDateFormat("h:mma");
	private final static SimpleDateFormat timeFormatter = new SimpleDateFormat("HH:mm:ss");
	private final static SimpleDateFormat dayOfWeekFormatter = new SimpleDateFormat("EEE");
	private final static SimpleDateFormat mailDateTimeFormatter = new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss Z");
	private final static SimpleDateFormat stdDateFormatter = new SimpleDateFormat("dd/MM/yyyy");
	private final static SimpleDateFormat weekFormatter = new SimpleDateFormat("w");
	private final static SimpleDateFormat monthFormatter = new SimpleDateFormat("M");
	private final static SimpleDateFormat dayOfMonthFormatter = new SimpleDateFormat("d");
	private final static SimpleDateFormat shortDateFormatter = new SimpleDateFormat("ddMMyyyy");
	private final static SimpleDateFormat reversedShortDateFormatter = new SimpleDateFormat("yyyyMMdd");

	private static List dateFormatters = new ArrayList();
	static {
		dateFormatters.add(dateTimeFormatter);
		dateFormatters.add(stdDateTimeFormatter);
		dateFormatters.add(hourMinuteFormatter);
		dateFormatters.add(timeFormatter);
		dateFormatters.add(dayOfWeekFormatter);
		dateFormatters.add(mailDateTimeFormatter);
		dateFormatters.add(stdDateFormatter);
		dateFormatters.add(weekFormatter);
		dateFormatters.add(monthFormatter);
		dateFormatters.add(dayOfMonthFormatter);
		dateFormatters.add(shortDateFormatter);
		dateFormatters.add(reversedShortDateFormatter);
		for (Iterator it = dateFormatters.iterator() ; it.hasNext(); ) {
			SimpleDateFormat dateFormatter = (SimpleDateFormat) it.next();
			// Weeks start on Monday for every formatter's calendar, which changes the number the
			// "w" pattern gives for a Sunday.
			dateFormatter.getCalendar().setFirstDayOfWeek(Calendar.MONDAY);
		}
	}

	public static void save(ReportDTO rpt, String filename, String fileext)throws Exception{
		// Null or empty reports produce no file; isEmpty decides what counts as empty.
		if (rpt == null || rpt.isEmpty()) return; //skip
		else if (rpt.getData() != null && rpt.getData().length > 0){
			// One element writes filename+fileext; with several, a 1-based number goes before the
			// extension, so "out" and ".txt" with three elements give out1.txt, out2.txt and
			// out3.txt.
			if (rpt.getData().length == 1) save(rpt.getData()[0], (filename+fileext));
			else for (int i=0; i<rpt.getData().length; i++) save(rpt.getData()[i], (filename+(i+1)+fileext));
		} else if (rpt.getDataStr() != null && rpt.getDataStr().length > 0){
			if (rpt.getDataStr().length == 1) save(rpt.getDataStr()[0], (filename+fileext));
			else for (int i=0; i<rpt.getDataStr().length; i++) save(rpt.getDataStr()[i], (filename+(i+1)+fileext));
		}
	}

	/**
	 * Names files the same way as the ReportDTO overload, using getDataStrArray only when
	 * getDataArray is null or empty.
	 */
	public static void save(MsReport rpt, String filename, String fileext)throws Exception{
		if (rpt == null || rpt.isEmpty()) return; //skip
		else if (rpt.getDataArray() != null && rpt.getDataArray().length >0){
			if (rpt.getDataArray().length== 1) save(rpt.getDataArray()[0], (filename+fileext));
			else for (int i=0; i<rpt.getDataArray().length; i++) save(rpt.getDataArray()[i], (filename+(i+1)+fileext));
		} else if (rpt.getDataStrArray() != null && rpt.getDataStrArray().length > 0){
			if (rpt.getDataStrArray().length == 1) save(rpt.getDataStrArray()[0], (filename+fileext));
			else for (int i=0; i<rpt.getDataStrArray().length; i++) save(rpt.getDataStrArray()[i], (filename+(i+1)+fileext));
		}
	}

	public static void save(byte[] data, String filename) throws Exception {
		// Opening the stream creates or truncates the file before anything is written; close in
		// finally releases it even when write throws.
		FileOutputStream w = new FileOutputStream(filename);
		try {
			w.write(data);
			w.flush();
		} finally {
			w.close();
		}
	}

	public static void save(String data, String filename) throws Exception {
		// FileWriter uses the platform default charset; null data makes write throw after the file
		// has already been truncated.
		FileWriter w = new FileWriter(filename);
		try {
			w.write(data);
			w.flush();
		} finally {
			w.close();
		}
	}

	public static void save(String [] data, String filename) throws Exception {
		// Returns before the writer opens, so an existing file is left untouched.
		if (data == null || data.length == 0) return;
		FileWriter w = new FileWriter(filename);
		try {
			for (int i=0; i<data.length; i++){
			   // Every element, the last included, is followed by "\n", and a null element is
			   // written as the text "null".
			   w.write(data[i]+"\n");
			}
			w.flush();
		} finally {
			w.close();
		}
	}

	public static String [] loadAsStringArray(String filename) throws Exception {
		if (filename == null) return null;
		FileReader fr = new FileReader(filename);
		BufferedReader br = new BufferedReader(fr);
		List buf = new ArrayList();
		String s;
		try {
			// readLine strips line terminators, so a file written by save(String[], String) reads
			// back as the same elements.
			while ((s = br.readLine()) != null) { buf.add(s); }
		} finally {
			fr.close();
		}
		// An empty file yields null rather than a zero-length array.
		return (String [])((!buf.isEmpty()) ? buf.toArray(new String[buf.size()]) : null);
	}

	public static byte [] loadAsBytes(String filename) throws Exception {
		if (filename == null) return null;
		FileInputStream fis = new FileInputStream(filename);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// Reads in 10 KB chunks and copies only the i bytes each read filled.
		byte [] b = new byte[10240];
		int i=-1;
		try {
			while ((i=fis.read(b)) != -1) {
				baos.write(b,0,i);
			}
		} finally {
			fis.close();
		}
		// A zero-length file returns null, not an empty array.
		return (baos.size() > 0) ? baos.toByteArray() : null;
	}

	public static Date stdDate(String d){
		if (d == null) return null;
		try {
			// Lenient parsing rolls out-of-range fields, so "31/02/2021" becomes 3 March 2021;
			// text that cannot be parsed returns null instead of throwing.
			return stdDateFormatter.parse(d);
		} catch (ParseException e){
			return null;
		}
	}

	public static String stdDate(Date d){
		if (d == null) return null;
		return stdDateFormatter.format(d);
	}
	
	/**
	 * Pairs of dd/MM/yyyy dates, each true entry followed by a false one; otherDate checks every
	 * entry, and none comes after 02/04/2023, so later shifts get no correction.
	 */
	private static final DaylightSavingDate [] daylightSavingDates = {
		 new DaylightSavingDate("30/10/2005", true),	// Sunday
	     new DaylightSavingDate("02/04/2006", false),	// Sunday

	     new DaylightSavingDate("29/10/2006", true),	// Sunday
	     new DaylightSavingDate("25/03/2007", false),	// Sunday

	     new DaylightSavingDate("28/10/2007", true),	// Sunday
	     new DaylightSavingDate("06/04/2008", false),	// Sunday

	     new DaylightSavingDate("05/10/2008", true),	// Sunday
	     new DaylightSavingDate("05/04/2009", false),	// Sunday

	     new DaylightSavingDate("04/10/2009", true),	// Sunday
	     new DaylightSavingDate("04/04/2010", false),	// Sunday

	     new DaylightSavingDate("03/10/2010", true),	// Sunday
	     new DaylightSavingDate("03/04/2011", false),	// Sunday

	     new DaylightSavingDate("02/10/2011", true),	// Sunday
	     new DaylightSavingDate("01/04/2012", false),	// Sunday

	     new DaylightSavingDate("07/10/2012", true),	// Sunday
	     new DaylightSavingDate("07/04/2013", false),	// Sunday

	     new DaylightSavingDate("06/10/2013", true),	// Sunday
	     new DaylightSavingDate("06/04/2014", false),	// Sunday

	     new DaylightSavingDate("05/10/2014", true),	// Sunday
	     new DaylightSavingDate("05/04/2015", false),	// Sunday
	     
	     new DaylightSavingDate("04/10/2015", true),	// Sunday
	     new DaylightSavingDate("03/04/2016", false),	// Sunday

	     new DaylightSavingDate("02/10/2016", true),	// Sunday
	     new DaylightSavingDate("02/04/2017", false),	// Sunday
	     
	     new DaylightSavingDate("01/10/2017", true),	// Sunday
	     new DaylightSavingDate("01/04/2018", false),	// Sunday
 
	     new DaylightSavingDate("07/10/2018", true),	// Sunday
	     new DaylightSavingDate("07/04/2019", false),	// Sunday

	     new DaylightSavingDate("06/10/2019", true),	// Sunday
	     new DaylightSavingDate("05/04/2020", false),	// Sunday

	     new DaylightSavingDate("04/10/2020", true),	// Sunday
	     new DaylightSavingDate("04/04/2021", false),	// Sunday

	     new DaylightSavingDate("03/10/2021", true),	// Sunday
	     new DaylightSavingDate("03/04/2022", false),	// Sunday

	     new DaylightSavingDate("02/10/2022", true),	// Sunday
	     new DaylightSavingDate("02/04/2023", false),	// Sunday

	};

	public static Date dateOnly(Date d) {
		// Formats to yyyyMMdd and parses that back, which drops the time of day; null in gives
		// null out.
		return reversedShortDate(reversedShortDate(d));
	}

	public static Date reversedShortDate(String d){
		if (d == null) return null;
		try {
			return reversedShortDateFormatter.parse(d);
		} catch (ParseException e){
			return null;
		}
	}

	public static String reversedShortDate(Date d){
		if (d == null) return null;
		return reversedShortDateFormatter.format(d);
	}

	public static Date datePlus(int numberOfDays) {
		// Zero returns the current instant with its time of day, while any other count goes
		// through otherDate and comes back at midnight.
		if (numberOfDays == 0) return new Date();
		else return numberOfDays < 0 ? pastDate(-numberOfDays) : futureDate(numberOfDays);
	}

	public static Date pastDate(int numberOfDays) {
		return pastDate(System.currentTimeMillis(), numberOfDays);
	}

	public static Date pastDate(Date d, int numberOfDays) {
		if (d == null) return null;
		return pastDate(d.getTime(), numberOfDays);
	}

	public static Date pastDate(long d, int numberOfDays) {
		return otherDate(d, numberOfDays, true);
	}

	/**
	 * Moves d by whole 24-hour days, then corrects the far end by the gap between MILLIS_PER_DAY and
	 * getDuration() for each listed date that inRange reports. For example, 3 days back gives
	 * start = d - 259200000 before correction.
	 */
	private static Date otherDate(long d, int numberOfDays, boolean past) {
		// start and end bound the span being crossed; only one of them is corrected and returned.
		long start, end;
		if (past) { start= d - (DateUtils.MILLIS_PER_DAY * numberOfDays); end = d; }
		else { start= d; end = d + (DateUtils.MILLIS_PER_DAY * numberOfDays); }

		for (int i=0; i<daylightSavingDates.length; i++){
			// The third argument is true for forward moves, so inRange is told the direction.
			if (daylightSavingDates[i].inRange(start, end, !past)){
				// If getDuration returned 82800000, a past start would move 3600000 ms later; a
				// forward end moves by the opposite difference.
				if (past) start += (DateUtils.MILLIS_PER_DAY - daylightSavingDates[i].getDuration());
				else end += (daylightSavingDates[i].getDuration() - DateUtils.MILLIS_PER_DAY);
			}
		}
		// Truncating to DAY_OF_MONTH drops the time in the default time zone, so a correction only
		// changes the result when it crosses midnight.
		return DateUtils.truncate(new Date((past) ? start : end), Calendar.DAY_OF_MONTH);
	}

	public static Date futureDate(int numberOfDays) {
		return futureDate(System.currentTimeMillis(), numberOfDays);
	}

	public static Date futureDate(Date d, int numberOfDays) {
		if (d == null) return null;
		return futureDate(d.getTime(), numberOfDays);
	}

	public static Date futureDate(long d, int numberOfDays) {
		return otherDate(d, numberOfDays, false);
	}

	/**
     * Creates a date range "dd/MM/yyyy:dd/MM/yyyy" covering numberOfDays days including today.
     * A positive count reaches into the future (today:future), a negative one into the past (past:today).
     * @param numberOfDays
     * @return String
     */
	public static String dateRangeFromToday(int numberOfDays) {
		// The count includes today, so n steps one toward zero: 7 gives n=6, today to today+6, and
		// -3 gives n=-2, today-2 to today.
		int n = numberOfDays;
		if (n > 0) --n;
		else if (n < 0) ++n;
		String s1 = stdDate(datePlus(n));
		// Counts of 0, 1 and -1 all give today:today.
		if (n == 0) return s1+":"+s1;
		String s2 = stdDate(datePlus(0));
		return (n < 0) ? (s1+":"+s2) : (s2+":"+s1);
	}

	public static ReportUser cvt(UserDTO u){
		// User's constructor is protected and reachable here through the shared package; a null u
		// gives a User whose getters return null.
		return new User(u);
	}

	public static String array2String(String [] ss){
		return array2String(ss, ",");
	}

	public static String array2String(String [] ss, String delimiter){
		// An empty array gives "" and null elements appear as "null".
		if (ss == null) return null;
		StringBuffer sb = new StringBuffer();
		for (int i=0; i<ss.length; i++){
			if (i>0) sb.append(delimiter);
			sb.append(ss[i]);
		}
		return sb.toString();
	}

	public static String [] string2Array(String s){
		return string2Array(s, ",");
	}

	public static String [] string2Array(String s, String delimiter){
		// split reads the delimiter as a regular expression and drops trailing empty strings, so
		// "a,b,," gives [a, b] and "|" would need escaping.
		return (s != null) ? s.split(delimiter) : null;
	}

	public static boolean isOneOf(String s, String [] list){
		return isOneOf(s, list, true);
	}

	public static boolean isOneOf(String s, String [] list, boolean ignoreCase){
		// A null, empty or whitespace-only s never matches.
		if (s == null || s.trim().equals("")) return false;
		if (list == null || list.length == 0) return false;
		String s1 = (ignoreCase) ? s.toLowerCase() : s;
		for (String aList : list) {
			if (ignoreCase) {
				// Entries of any case match, and null entries never match.
				if (s1.equalsIgnoreCase(aList)) return true;
			} else {
				if (s1.equals(aList)) return true;
			}
		}
		return false;
	}
}
