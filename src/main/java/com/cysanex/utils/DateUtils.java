/*
 * Static helpers that parse and format date strings with SimpleDateFormat, build relative-time and
 * distance labels, and pick month names. Most parse paths catch failures and fall back to the
 * current time, so bad input yields "now" instead of an exception. Any long timestamp that is
 * exactly 10 digits long is taken as seconds and scaled to milliseconds. Each call builds its own
 * formatter, so no formatter is shared between threads.
 */
package com.cysanex.utils;

import android.content.Context;

import com.cysanex.tangshanquan.R;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class DateUtils {
	
	public final static String Format_Hour24 = "yyyy-MM-dd HH:mm";
	public final static String Format_Hour24_ymdhms = "yyyy-MM-dd HH:mm:ss";
	
	public static long getCurrentTime() {
		Calendar calendar = Calendar.getInstance();
		return calendar.getTimeInMillis();
	}
	
	/**
	 * Parses time with the given pattern into epoch milliseconds. If parsing fails, it returns the
	 * current time read before the attempt.
	 */
	public static long getCurrentTime(String time, String format){
		SimpleDateFormat sdf = new SimpleDateFormat(format);
		long time_long = System.currentTimeMillis();
		try {
			  Date date = sdf.parse(time);
			  time_long = date.getTime();
		} catch (Exception e) {
		}
		return time_long; 
	}
	
	public static String format12Time(long time) {
		return format(time, "yyyy-MM-dd hh:mm:ss");
	}
	
	public static String format24Time(long time) {
		return format(time, "yyyy-MM-dd HH:mm:ss");
	}
	
	/**
	 * Parses and reformats the string with the same pattern. On failure it returns the current
	 * time in that pattern.
	 */
	public static String format24Time(String time, String format) {
		SimpleDateFormat sdf = new SimpleDateFormat(format);
		String ret_time = null;
		try {
			long timel = sdf.parse(time).getTime();
			ret_time = format(timel, format);
		} catch (Exception e) {
			ret_time = format(System.currentTimeMillis() , format);
		}
		return ret_time; 
	}
	
	/**
	 * Converts a string between two patterns; for example, reading with yyyy-MM-dd HH:mm:ss and
	 * writing with yyyy-MM-dd drops the time part. On failure it prints the current time instead.
	 */
	public static String formatDate(String date, String raw_format, String format) {
		SimpleDateFormat raw_sdf = new SimpleDateFormat(raw_format);
		String ret_time = null;
		try {
			long timel = raw_sdf.parse(date).getTime();
			ret_time = format(timel, format);
		} catch (Exception e) {
			ret_time = format(System.currentTimeMillis() , format);
		}
		return ret_time; 
	}

	/**
	 * 按给定格式格式化时间，10位的时间戳按秒处理
	 * @param time
	 * @param format
	 */
	public static String format(long time, String format) {
		long lt = time;
		// A 10-digit value gets three zeros appended, so 1234567890 becomes 1234567890000. Values
		// of any other length are used as milliseconds as they are.
		if(Long.toString(time).length() == 10)
			lt = Long.parseLong(time+"000"); 
		SimpleDateFormat sdf = new SimpleDateFormat(format);
		Date date = new Date(lt);
		return sdf.format(date);
	}
	
	
	public static int getCurrentDay() {
		Calendar calendar = Calendar.getInstance();
		return calendar.get(Calendar.DAY_OF_MONTH);
	}
	
	public static int getCurrentMonth() {
		Calendar calendar = Calendar.getInstance();
		// Calendar.MONTH is zero-based, so January returns 0.
		return calendar.get(Calendar.MONTH);
	}
	
	public static int getCurrentYear() {
		Calendar calendar = Calendar.getInstance();
		return calendar.get(Calendar.YEAR);
	}
	
	public static String diffTime(String start_time,String end_time){
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date d1 = null;
		try {
			d1 = df.parse(start_time);
		} catch (Exception e) {
			e.printStackTrace();
		}
		Date d2 = null;
		try {
			d2 = df.parse(end_time);
		} catch (ParseException e) {
			e.printStackTrace();
		}  
		//差多少天  
		long diff = d1.getTime() - d2.getTime();  
		// diff is start minus end, in milliseconds. Days, hours and minutes are peeled off in
		// turn, so 90061000 ms gives 1 day, 1 hour and 1 minute. The leftover second is not
		// included in the returned text.
		long days = diff / (1000 * 60 * 60 * 24);  
		long hours=(diff-days*(1000 * 60 * 60 * 24))/(1000* 60 * 60);  
		long minutes=(diff-days*(1000 * 60 * 60 * 24)-hours*(1000* 60 * 60))/(1000* 60);  
		long s=(diff/1000-days*24*60*60-hours*60*60-minutes*60);

		return ""+days+"天"+hours+"小时"+minutes+"分";         
	}

	
	/**
	 * 按给定格式解析时间字符串，解析失败时返回当前时间
	 * @param timeString
	 * @param format
	 */
	public static Date format(String timeString, String format){
		SimpleDateFormat sdf = new SimpleDateFormat(format);
		Date date;
		try {
			date = sdf.parse(timeString);
		} catch (Exception e) {
			date = new Date();
		}
		return date;
	}
	
	public static String getDisplayDistance(Integer    distance,    Context context){
		// The comparison unboxes distance, so it must be non-null. Above 500 it shows kilometres
		// to one decimal, so 1234 gives "1.2km". From 0 to 500 it shows metres, and a negative
		// value gives an empty string.
		if (distance > 500) {
			return new DecimalFormat("0.0").format(distance/1000f)+"km";
		} else if(distance >= 0){
			return distance+"m";
		}else{
			return "";
		}
	}
	
	/**
	 * Joins the distance label and the relative-time label with "|".
	 */
	public static String getDisplayTimeAndDistance(Integer    distance,    long createTime, Context context) {
		String l = getDisplayDistance(distance, context);
		String t = getDisplayTime(createTime, context);
		return l + "|" + t;
	}
	
	public static String getDisplayDayAndDistance(Integer    distance,    String day, Context context) {
		String l = getDisplayDistance(distance, context);
		String t = getDisplayTime(day, context);
		return l + "|" + t;
	}
	/**
	 * @param time    单位：毫秒（10位时按秒处理）
	 */
	public static String getDisplayTime(long time, Context context) {
		long lt = time;
		if(Long.toString(time).length() == 10)
			lt = Long.parseLong(time+"000"); 
		
		long currentTime = System.currentTimeMillis();
		// Elapsed whole minutes; a time in the future gives zero or less and takes the first
		// branch.
		Long temp = ((currentTime - lt) / (1000 * 60));
		// Thresholds are in minutes: 60 is an hour, 1440 a day, 43200 thirty days and 525600 a
		// year. For example, 90 gives 1 hour and 3000 gives 2 days. 43200 itself is taken by the
		// day branch as 30. Past a year, the plain yyyy-MM-dd date is shown.
		if (temp <= 0) {
			return context.getResources().getString(R.string.day_second);
		} else if (temp > 0 && temp <= 60) {
			return temp + context.getResources().getString(R.string.day_minute);
		}  else if(temp > 60 && temp <= 1440){
			temp /= 60;
			return temp + context.getResources().getString(R.string.day_hour);
		} 	else if(1440 < temp && temp <= 43200){
			temp /= 1440;
			return temp + context.getResources().getString(R.string.day_day);
		}  	else if(43200 <= temp && temp <= 525600){
			 temp /= 43200;
			return temp + context.getResources().getString(R.string.day_month);
		} else{
			return format(lt, "yyyy-MM-dd");
		}
			
	}
	
	public static String getDisplayTime(String strTime, Context context) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		long lt = 0;
		try {
			lt = sdf.parse(strTime).getTime();
			// The default zone's raw offset is added before the relative time is computed. A parse
			// failure uses the current time, which lands in the first branch.
			lt = lt +  TimeZone.getDefault().getRawOffset();
		} catch (ParseException e) {
			lt = new Date().getTime();
		}
		return getDisplayTime(lt, context);
	}
	
	public static String getDisplayDay(long time, Context context) {
		String ret = "未知";
		// Taken from the yyyy-MM-dd text, so the day keeps its leading zero, for example "05".
		String[] temp = format(time, "yyyy-MM-dd").split("-");
		if(temp!=null && temp.length == 3) {
			ret = temp[2];
		}
		return ret; 
	}
	
	public static String getDisplayMonth(long time, Context context) {
		String ret = "";
		String[] temp = format(time, "yyyy-MM-dd").split("-");
		int month = 1;
		if(temp != null && temp.length == 3) {
			// Month number 1 to 12, parsed from the formatted text, which selects the name below.
			month = Integer.parseInt(temp[1]);
		}
		switch (month) {
		case 1:
			ret = "一月";
			break;
		case 2:
			ret = "二月";
			break;
		case 3:
			ret = "三月";
			break;
		case 4:
			ret = "四月";
			break;
		case 5:
			ret = "五月";
			break;
		case 6:
			ret = "六月";
			break;
		case 7:
			ret = "七月";
			break;
		case 8:
			ret = "八月";
			break;
		case 9:
			ret = "九月";
			break;
		case 10:
			ret = "十月";
			break;
		case 11:
			ret = "十一月";
			break;
		case 12:
			ret = "十二月";
			break;

		default:ret = "未知";
			break;
		}
		return ret;
	} 
	
}
