package com.solrorel.me.tools;

import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * the time format tools
 */
public class TimeTools {


	public static String transform(Long time){
		return transform(String.valueOf(time));
	}
	/**
	 * convert a time in seconds to a description relative to now
	 */
	public static String transform(String time) {
		
		String ret = "";
		if (!TextUtils.isEmpty(time)) {
			//转成毫秒单位
			long timeInMillisecond = Long.parseLong(time);
			// The input is in seconds. For example, 1500000000 becomes 1500000000000 ms.
			timeInMillisecond = timeInMillisecond * 1000;
			long subTime = System.currentTimeMillis() - timeInMillisecond;
			
			// 86400*1000 = 86,400,000 still fits in an int. The products with days and hours are
			// computed as long because those values are long.
			int sPerDay = 86400*1000;
			int sPerHour = 3600*1000;
			int sPerMin = 60*1000;
			
			
			SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd");
			// This MM-dd text stays the result for same-year times that are one or more whole days
			// old.
			ret = dateFormat.format(new Date(timeInMillisecond));
	
			long days = subTime / sPerDay;
			subTime -= sPerDay * days;
			long hours = subTime /sPerHour ;
			subTime -= sPerHour * hours;
			long mins = subTime / sPerMin;
			
			//如果不是今年，转成YYYY-MM-DD
			if (!isSameYear(time)) {				
				dateFormat = new SimpleDateFormat("yyyy-MM-dd");
				ret = dateFormat.format(new Date(timeInMillisecond));
			} else {
				//同一年，日期不同，转成MM-dd
				if (days != 0) {
					//TODO：原来的返回
				} else {
					//日期相同，转成分钟
					if (hours != 0) {
						ret = hours + "h ago";
					} else {
						if (mins != 0) {
							ret = mins + "min ago";
						} else {
							ret = "just now";
						}
					}
				}
			}
		}

		return ret;
	}

	

	/**
	 * the time format is mm:ss
	 */
	public static String transformTime(long timeInMillisecond){
		Date date = new Date(timeInMillisecond);
		// The Date is formatted in UTC so the zone offset does not shift the minutes shown.
		SimpleDateFormat dateFormat = new SimpleDateFormat("mm:ss");
		dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

		return dateFormat.format(date);
	}
	
	/**
	 * whether the time is the same year
	 * @param time the given time in seconds
	 * @return true is the same year, else not
	 */
	private static boolean isSameYear(String time) {
		// Throws NumberFormatException for non-numeric input. transform only calls this after its
		// own parse succeeded.
		long timeInMillisecond = Long.parseLong(time);
		timeInMillisecond = timeInMillisecond * 1000;
		Date given  = new Date(timeInMillisecond);
		int year1 = 0;
		Calendar calendar1 = Calendar.getInstance();
		calendar1.setTime(given);
		year1 = calendar1.get(Calendar.YEAR);
		
		
		Date nowDate  = new Date();
		int year2 = 0;
		Calendar calendar2 = Calendar.getInstance();
		calendar2.setTime(nowDate);
		year2 = calendar2.get(Calendar.YEAR);
		
		return year1 == year2;
	}

	/**
	 * format the given time in seconds as yyyy.MM.dd  HH:mm
	 */
	public static String getServerTimeFormatyMdHm(long time) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd  HH:mm");
		return sdf.format(new Date(time * 1000L));
	}
	
	public static String getTimeInStringFromMs(long timeMs, String pattern) {
		return new SimpleDateFormat(pattern,Locale.US).format(new Date(timeMs));
	}
	
}
