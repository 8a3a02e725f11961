/*
 * Converts profile values between the forms the UI uses and the int codes sent to the server. The
 * birthday helpers take a millisecond timestamp, either as a long or as a decimal string parsed
 * with Long.parseLong. From it they read the year, the month plus one (Calendar months start at 0)
 * and the day of month, in the device's default time zone. The table methods map a list position
 * to a fixed code or back again, and each one falls back to a default for values outside its
 * table. Nationality names are looked up in a shared map on the application class.
 */
package com.zensaro.doudou.youth.utils;

import com.zensaro.doudou.youth.DouDouApplication;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * ProfileDataConvert proifle数据转换－int：item在array中的id  String：后台设定固定的CODE
 */
public class ProfileDataConvert {

	// 获得用户出生年份
	public static int getBirthdayYear(String myBirthday) {

		// 把给定的时间戳字符串转化为long型时间戳
		long longMyBirthday = Long.parseLong(myBirthday);

		// 拿到一个日历类的实例
		Calendar calendar = Calendar.getInstance();
		// 将时间戳转化为Date类型的日期
		calendar.setTimeInMillis(longMyBirthday);
		// 将日历中的日期取出来
		return calendar.get(Calendar.YEAR);

	}

	// 获得用户出生月份
	public static int getBirthdayMonth(String myBirthday) {

		// 把给定的时间戳字符串转化为long型时间戳
		long longMyBirthday = Long.parseLong(myBirthday);

		// 拿到一个日历类的实例
		Calendar calendar = Calendar.getInstance();
		// 将时间戳转化为Date类型的日期
		calendar.setTimeInMillis(longMyBirthday);
		// 将日历中的日期取出来
		return calendar.get(Calendar.MONTH) + 1;
	}

	// 获得用户出生日期
	public static int getBirthdayDay(String myBirthday) {

		// 把给定的时间戳字符串转化为long型时间戳
		long longMyBirthday = Long.parseLong(myBirthday);

		// 拿到一个日历类的实例
		Calendar calendar = Calendar.getInstance();
		// 将时间戳转化为Date类型的日期
		calendar.setTimeInMillis(longMyBirthday);
		// 将日历中的日期取出来
		return calendar.get(Calendar.DAY_OF_MONTH);
	}
	
	// 获得用户出生年份
	public static int getBirthdayYear(long myBirthday) {

		// 拿到一个日历类的实例
		Calendar calendar = Calendar.getInstance();
		// 将时间戳转化为Date类型的日期
		calendar.setTimeInMillis(myBirthday);
		// 将日历中的日期取出来
		return calendar.get(Calendar.YEAR);

	}

	// 获得用户出生月份
	public static int getBirthdayMonth(long myBirthday) {

		// 拿到一个日历类的实例
		Calendar calendar = Calendar.getInstance();
		// 将时间戳转化为Date类型的日期
		calendar.setTimeInMillis(myBirthday);
		// 将日历中的日期取出来
		return calendar.get(Calendar.MONTH) + 1;
	}

	// 获得用户出生日期
	public static int getBirthdayDay(long myBirthday) {

		// 拿到一个日历类的实例
		Calendar calendar = Calendar.getInstance();
		// 将时间戳转化为Date类型的日期
		calendar.setTimeInMillis(myBirthday);
		// 将日历中的日期取出来
		return calendar.get(Calendar.DAY_OF_MONTH);
	}	
	/**
	 * 字符串转日期对象
	 * @param dateString yyyy-MM-dd
	 * @return Date
	 */
	public static Date strConvertDate(String dateString) {
		DateFormat format1 = new SimpleDateFormat("yyyy-MM-dd");
		// Starts as the current moment, so on a ParseException the caller gets the current time
		// rather than null.
		Date date = new Date();
		try {
			// parse reads from the start of the string and does not require the whole text to be
			// consumed, so trailing characters after the day are ignored.
			date = format1.parse(dateString);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return date;
	}
	
	/**
	 * monthSet goes straight to Calendar.set, so it must be zero-based (0 is January), unlike the
	 * one-based value getBirthdayMonth returns; a month of 5 from getBirthdayMonth must be passed
	 * here as 4.
	 */
	public static long getBirthdaySetTime(int yearSet, int monthSet, int daySet){
		long birthdaySetTime = 0;
		// 拿到一个日历类的实例
		Calendar calSet = Calendar.getInstance();
		// Only year, month and day are set; hour, minute, second and millisecond keep the values
		// from the moment getInstance ran, so the result is not midnight.
		calSet.set(yearSet, monthSet, daySet);
		// 将日历中的日期转化为时间戳
		birthdaySetTime = calSet.getTimeInMillis();
		return birthdaySetTime;
	}
	
	// 函数名：areaCode2ArrayId
	// 函数功能描述：province code to array position for formdata
	// 参数(areaCode)：int型的区域码
	// 返回值(arrayId)：str_province参数数组的position值
	public static int areaCode2ArrayId(int areaCode) {
		// Unknown codes leave 0, which arrayId2AreaCode turns into 1100, so 1100 and any unlisted
		// code both come back as 1100 after a round trip.
		int arrayId = 0;
		// Each case maps to the next index in order, e.g. 3100 gives 8 and arrayId2AreaCode(8)
		// gives 3100 again, so the two tables must be edited together.
		switch (areaCode) {
		case 1200:
			arrayId = 1;
			break;
		case 1300:
			arrayId = 2;
			break;
		case 1400:
			arrayId = 3;
			break;
		case 1500:
			arrayId = 4;
			break;
		case 2100:
			arrayId = 5;
			break;
		case 2200:
			arrayId = 6;
			break;
		case 2300:
			arrayId = 7;
			break;
		case 3100:
			arrayId = 8;
			break;
		case 3200:
			arrayId = 9;
			break;
		case 3300:
			arrayId = 10;
			break;
		case 3400:
			arrayId = 11;
			break;
		case 3500:
			arrayId = 12;
			break;
		case 3600:
			arrayId = 13;
			break;
		case 3700:
			arrayId = 14;
			break;
		case 4100:
			arrayId = 15;
			break;
		case 4200:
			arrayId = 16;
			break;
		case 4300:
			arrayId = 17;
			break;
		case 4400:
			arrayId = 18;
			break;
		case 4500:
			arrayId = 19;
			break;
		case 4600:
			arrayId = 20;
			break;
		// The codes jump from 4600 to 5000 here while the index still counts up by one, so an
		// index cannot be computed from a code by arithmetic.
		case 5000:
			arrayId = 21;
			break;
		case 5100:
			arrayId = 22;
			break;
		case 5200:
			arrayId = 23;
			break;
		case 5300:
			arrayId = 24;
			break;
		case 5400:
			arrayId = 25;
			break;
		case 6100:
			arrayId = 26;
			break;
		case 6200:
			arrayId = 27;
			break;
		case 6300:
			arrayId = 28;
			break;
		case 6400:
			arrayId = 29;
			break;
		case 6500:
			arrayId = 30;
			break;
		case 7100:
			arrayId = 31;
			break;
		case 8100:
			arrayId = 32;
			break;
		case 8200:
			arrayId = 33;
			break;
		default:
			break;
		}
		return arrayId;
	}
	
	// 函数名：arrayId2AreaCode
	// 函数功能描述：the position(arrayId) of array(areaCode) to code
	// 参数(arrayId)：省的数组的索引值
	// 返回值(areaCode)：给后台提交的int型的区域代码
	public static int arrayId2AreaCode(int arrayId) {
		// 1100 is the code for index 0 and also the fallback for any index outside 1 to 33.
		int areaCode = 1100;
		// Inverse of areaCode2ArrayId for indexes 1 to 33; the codes here must stay in the same
		// order as that method's cases.
		switch (arrayId) {
		case 1:
			areaCode = 1200;
			break;
		case 2:
			areaCode = 1300;
			break;
		case 3:
			areaCode = 1400;
			break;
		case 4:
			areaCode = 1500;
			break;
		case 5:
			areaCode = 2100;
			break;
		case 6:
			areaCode = 2200;
			break;
		case 7:
			areaCode = 2300;
			break;
		case 8:
			areaCode = 3100;
			break;
		case 9:
			areaCode = 3200;
			break;
		case 10:
			areaCode = 3300;
			break;
		case 11:
			areaCode = 3400;
			break;
		case 12:
			areaCode = 3500;
			break;
		case 13:
			areaCode = 3600;
			break;
		case 14:
			areaCode = 3700;
			break;
		case 15:
			areaCode = 4100;
			break;
		case 16:
			areaCode = 4200;
			break;
		case 17:
			areaCode = 4300;
			break;
		case 18:
			areaCode = 4400;
			break;
		case 19:
			areaCode = 4500;
			break;
		case 20:
			areaCode = 4600;
			break;
		case 21:
			areaCode = 5000;
			break;
		case 22:
			areaCode = 5100;
			break;
		case 23:
			areaCode = 5200;
			break;
		case 24:
			areaCode = 5300;
			break;
		case 25:
			areaCode = 5400;
			break;
		case 26:
			areaCode = 6100;
			break;
		case 27:
			areaCode = 6200;
			break;
		case 28:
			areaCode = 6300;
			break;
		case 29:
			areaCode = 6400;
			break;
		case 30:
			areaCode = 6500;
			break;
		case 31:
			areaCode = 7100;
			break;
		case 32:
			areaCode = 8100;
			break;
		case 33:
			areaCode = 8200;
			break;
		default:
			break;
		}
		return areaCode;
	}
	
	// 函数名：position2CodeForJob
	// 函数功能描述：the position(position) of array(CodeForJob) to code
	// 参数(position)：职业数组的索引值
	// 返回值(CodeForJob)：给后台提交的int型的职业代码
	public static int position2CodeForJob(int position) {
		// Position 0 and any position outside 1 to 15 give 101.
		int code = 101;
		// Positions 1 to 14 follow code = 101 + position (e.g. 4 gives 105), while 15 breaks the
		// pattern and gives 199.
		switch (position) {
		case 1:
			code = 102;
			break;
		case 2:
			code = 103;
			break;
		case 3:
			code = 104;
			break;
		case 4:
			code = 105;
			break;
		case 5:
			code = 106;
			break;
		case 6:
			code = 107;
			break;
		case 7:
			code = 108;
			break;
		case 8:
			code = 109;
			break;
		case 9:
			code = 110;
			break;
		case 10:
			code = 111;
			break;
		case 11:
			code = 112;
			break;
		case 12:
			code = 113;
			break;
		case 13:
			code = 114;
			break;
		case 14:
			code = 115;
			break;
		case 15:
			code = 199;
			break;
		default:
			break;
		}
		return code;
	}
	
	// 函数名：position2CodeForState
	// 函数功能描述：the position(position) of array(CodeForState) to code
	// 参数(position)：状态数组的索引值
	// 返回值(CodeForState)：给后台提交的int型的状态代码
	public static int position2CodeForState(int position) {
		// Position 0, or any value other than 1 or 2, gives 201; 1 gives 202 and 2 gives 203.
		int code = 201;
		switch (position) {
		case 1:
			code = 202;
			break;
		case 2:
			code = 203;
			break;
		default:
			break;
		}
		return code;
	}
	
	
	// 函数名：position2CodeForBody
	// 函数功能描述：the position(position) of array(CodeForBody) to code
	// 参数(position)：体型数组的索引值
	// 返回值(CodeForBody)：给后台提交的int型的体型代码
	public static int position2CodeForBody(int position) {
		// Same scheme with base 301: positions 1 to 3 give 302 to 304, and every other value gives
		// 301.
		int code = 301;
		switch (position) {
		case 1:
			code = 302;
			break;
		case 2:
			code = 303;
			break;
		case 3:
			code = 304;
			break;
		default:
			break;
		}
		return code;
	}

	// 函数名：CodeToNationality
	// 函数功能描述：nationality code to nationality
	// 参数(nationalityCode)：int型的民族code
	// 返回值(nationality)：String型的民族名字
	public static String CodeToNationality(int nationalityCode) {
		// Returns whatever the shared map holds for the code; a code with no entry yields null.
		return DouDouApplication.nationalityMap.get(nationalityCode);
	}
}
