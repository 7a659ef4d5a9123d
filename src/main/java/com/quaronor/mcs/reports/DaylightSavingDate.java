package com.quaronor.mcs.reports;

import java.util.Date;

import org.apache.commons.lang.time.DateUtils;

/**
 * Used internally to keep track of daylight saving dates.
 */
class DaylightSavingDate {
	private long startTime = 0;
	/**
	 * One day: 86,400,000 ms.
	 */
	private long duration = DateUtils.MILLIS_PER_DAY;
	private boolean ahead;
	
	public DaylightSavingDate(String dateString, boolean ahead) {
		this.ahead = ahead;
		
		Date d = ReportUtil.stdDate(dateString);
		// An unparseable date leaves startTime at 0 and the duration at one day.
		if(d != null){
			// Ahead gives 23 hours (82,800,000 ms); otherwise 25 hours (90,000,000 ms).
			startTime = ReportUtil.dateOnly(d).getTime();
			
			// Adjust duration for ahead and behind date: one hour shorter when ahead, longer otherwise.
			duration += (ahead ? -DateUtils.MILLIS_PER_HOUR : DateUtils.MILLIS_PER_HOUR);
		}
	}
	
	public long getStartTime() {
		return startTime;
	}
	
	public long getEndTime(){
		// The end is inclusive: it is the last millisecond covered.
		return startTime + duration - 1l;
	}

	public long getDuration() {
		return duration;
	}

	public boolean isAhead() {
		return ahead;
	}
	
	public boolean inRange(long start, long end){
		return startTime >= start && getEndTime() <= end;
	}
	
	public boolean inRange(long start, long end, boolean atStartOnly){
		// With atStartOnly, only the start must fall within [start, end].
		return(atStartOnly ? (startTime >= start && startTime <= end) : inRange(start, end));
	}
}
