/*
 * Turns timestamps, given as decimal strings of seconds, into short labels. getTime puts the age
 * into a bucket of minutes, hours, days, 30-day months or 360-day years. getTimeFormatMessage
 * moves a calendar boundary back from the start of today to choose between clock time, yesterday,
 * a weekday name, month-day or a full date.
 */
package com.solrorel.me.tools;

import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TimeUtils extends TimeTools {


	private static final long ONE_MINUTE = 60;
	private static final long ONE_HOUR = 3600;
	private static final long ONE_DAY = 86400;
	private static final long ONE_MONTH = 30 * ONE_DAY;
	/**
	 * A month is a fixed 30 days and a year is 12 such months, 360 days, so the longer labels are
	 * approximate.
	 */
	private static final long ONE_YEAR = 12 * ONE_MONTH;

	/**
	 * parse the time in seconds to 1m,1h,1d,1y
	 */
	public static String getTime(String time) {
		String ret = "";
		if (!TextUtils.isEmpty(time)) {
			// A string that is not a number makes parseLong throw NumberFormatException.
			long timeInMillisecond = Long.parseLong(time);
			timeInMillisecond = timeInMillisecond * 1000;// 转成毫秒
			SimpleDateFormat beforeOneWeekDateFormat = new SimpleDateFormat(
					"yyyy-MM-dd");
			SimpleDateFormat weekDateFormat = new SimpleDateFormat(
					"MM-dd HH:mm");
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM-dd");
			long currentTimeInMillisecond = System.currentTimeMillis();
			// Every age under 60 seconds gives "1m ago", including negative ages from timestamps
			// in the future.
			if (((currentTimeInMillisecond - timeInMillisecond) / 1000) < ONE_MINUTE) {
				ret = "1m ago";
			} else if (((currentTimeInMillisecond - timeInMillisecond) / 1000) < ONE_HOUR) {
				ret = (currentTimeInMillisecond - timeInMillisecond) / 1000
						/ ONE_MINUTE + "min ago";
			} else if (((currentTimeInMillisecond - timeInMillisecond) / 1000) < ONE_DAY) {
				// Integer division truncates: an age of 7199 seconds gives "1h ago", not 2.
				ret = (currentTimeInMillisecond - timeInMillisecond) / 1000
						/ ONE_HOUR + "h ago";
			} else if (((currentTimeInMillisecond - timeInMillisecond) / 1000) < ONE_MONTH) {
				ret = (currentTimeInMillisecond - timeInMillisecond) / 1000
						/ ONE_DAY + "d ago";
			} else if (((currentTimeInMillisecond - timeInMillisecond) / 1000) < ONE_YEAR) {
				// For example, 100 days is 8640000 seconds, and dividing by 2592000 gives "3mon
				// ago".
				ret = (currentTimeInMillisecond - timeInMillisecond) / 1000
						/ ONE_MONTH + "mon ago";
			} else {//超过一年
				ret = (currentTimeInMillisecond - timeInMillisecond) / 1000
						/ ONE_YEAR + "y ago";
			}
			
		}
		return ret;
	}

	
	
	public static String getTimeFormatMessage(String time) {
		String ret = "";
		// Only null is rejected here. A string that is not a number makes parseLong throw.
		if (time == null) {
			return ret;
		}
		// Index 0 is blank because Calendar.DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday.
		String []strings = {"","sunday", "monday","tuesday", "wednesday","thursday", "friday","saturday"};
		long timeInMillisecond = Long.parseLong(time);
		timeInMillisecond = timeInMillisecond * 1000;// 转成毫秒

		Calendar calendarMsg = Calendar.getInstance();
		Date date = new Date(timeInMillisecond);
		calendarMsg.setTime(date);
		
		Date nowDate  = new Date();		
		Calendar nowCalendar = Calendar.getInstance();
		nowCalendar.setTime(nowDate);
		// Hour and minute are zeroed, but seconds and milliseconds keep their current values, so
		// the boundary is the start of today to within a minute.
		nowCalendar.set(Calendar.HOUR_OF_DAY, 0);
		nowCalendar.set(Calendar.MINUTE, 0);

		//今天的消息
		if (calendarMsg.after(nowCalendar)) {
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm");
			ret = simpleDateFormat.format(date);
		} else {
			// Each step back of one day reuses the same after test, first for yesterday and then
			// for the days before it.
			nowCalendar.add(Calendar.DATE, -1);
			//昨天的消息
			if (calendarMsg.after(nowCalendar)) {
				SimpleDateFormat simpleDateFormat = new SimpleDateFormat(" HH:mm");
				ret = "yesterday" + simpleDateFormat.format(date);
			} else {
				boolean flag = false;
				// Five more steps reach back to six days before today. For example, a message
				// dated three days before today matches on the second step and shows its weekday
				// and time.
				for (int i = 0; i < 5; i++) {
					nowCalendar.add(Calendar.DATE, -1);
					if (calendarMsg.after(nowCalendar)) { //一周内的，显示周几
						int day=calendarMsg.get(Calendar.DAY_OF_WEEK);
						SimpleDateFormat simpleDateFormat = new SimpleDateFormat(" HH:mm");
						ret = strings[day] + simpleDateFormat.format(date);
						flag = true;	
						break;
					}	
				}
				if (!flag) {
					// Under the default lenient Calendar, month 0 with day 0 rolls back to
					// December 31 of the year before the boundary's year. A message after that
					// point shows MM-dd, and anything older shows yyyy-MM-dd.
					nowCalendar.set(Calendar.MONTH, 0);
					nowCalendar.set(Calendar.DAY_OF_MONTH, 0);
					if (calendarMsg.after(nowCalendar)) { //今年的消息，显示月－日
						SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM-dd");
						ret = simpleDateFormat.format(date);					
					} else {//往年的消息，显示年－月－日
						SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
						ret = simpleDateFormat.format(date);	
					}
				}
			}				
		}
		return ret;
	}
}
