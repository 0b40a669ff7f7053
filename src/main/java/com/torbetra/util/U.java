/*
 * Static helpers for an Android app, shared by any caller and holding no mutable state. The groups
 * are hex and byte conversion, input checks, number parsing and formatting, date formatting, and
 * UI shortcuts such as toasts, the soft keyboard, animations and intents. Many methods return a
 * fallback value instead of throwing: the null and empty checks, the string-to-number converters
 * and the clamped element lookups. The number formatters feed deleteZero, which trims trailing
 * fraction zeros from the strings that toString and toLocalizedString build.
 */
package com.torbetra.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 说明：提供一些常用的通用方法
 */
public class U {

	public static final String SYMBOL_EMPTY = "";
	/**
	 * getURLString uses this as a regex pattern, which works because a single space has no special
	 * meaning in a regex.
	 */
	public static final String SYMBOL_SPACE = " ";
	public static final String SYMBOL_DOT = ".";
	public static final String SYMBOL_COMMA = ",";
	public static final String SYMBOL_SEMICOLON = ";";
	public static final String SYMBOL_COLON = ":";
	public static final String SYMBOL_SINGLE_QUOTES = "'";
	public static final String SYMBOL_DOCUMENT = "/";
	public static final String SYMBOL_PLUS = "+";
	public static final String SYMBOL_MINUS = "-";
	/**
	 * The line separator is a carriage return plus line feed, not the platform separator.
	 */
	public static final String SYMBOL_LINE = "\r\n";
	public static final String SYMBOL_TAB = "\t";
	public static final String ZERO = "0";

	public static final String ASCII = "US-ASCII";
	public static final String ISO_8859_1 = "ISO-8859-1";
	public static final String UTF_8 = "UTF-8";
	public static final String GB_2312 = "GB_2312";
	
	/**
	 * These are the int range limits held as doubles, so they can be compared directly with parsed
	 * decimal input.
	 */
	public static final double REAL_EDIT_MAX_VALUE = Integer.MAX_VALUE; // 输入框中设置的数值的最大值
	public static final double REAL_EDIT_MIN_VALUE = Integer.MIN_VALUE; // 输入框中设置的数值的最小值
	
	public static final String TIME_YMD_TAG = "yyyy-MM-dd";
	public static final String TIME_MD_TAG = "MMdd";
	public static final String TIME_YMD_HMS_TAG = "yyyy-MM-dd HH:mm:ss";
	public static final String TIME_YMD_HMSSSS_TAG_2 = "yyyy/MM/dd HH:mm:ss.SSS";
	
	/**
	 * Each byte becomes two uppercase hex digits preceded by a space, so {0x0A, 0xFF} gives " 0A
	 * FF" with a leading space, and an empty array gives "". The & 0xFF stops sign extension,
	 * which would otherwise turn byte -1 into "ffffffff".
	 */
	public static String Bytes2HexString(byte[] b) {  
        String ret = ""; 
        for (int i = 0; i < b.length; i++) {  
            String hex = Integer.toHexString(b[i] & 0xFF);  
            if (hex.length() == 1) {  
                hex = '0' + hex;  
            }  
            ret += " " + hex.toUpperCase();  
        }  
        return ret;  
    }
	/**
	 * 该方法用一个List存放一个byte的数组
	 * @param list 用一个List存放一个byte的数组
	 * @param a 添加到List中的byte数组
	 */
	public static void appendList(List<Byte> list, byte[] a) {
		for (int i = 0; i < a.length; i++) {
			list.add(a[i]);
		}
	}
	/**
	 * 将字节数组转换为十六进制字符串（大写，无分隔符）
	 */
	public static String byte2HexStr(byte[] b) {
		String strTemp = "";
		for (int i = 0; i < b.length; i++) {
			// The same masking as Bytes2HexString, but with no separator and uppercased once at
			// the end, so {0x0A, 0xFF} gives "0AFF".
			String strHex = Integer.toHexString(b[i] & 0xFF);
			strTemp = strTemp + (strHex.length() == 1 ? "0" : "") + strHex;
		}
		return strTemp.toUpperCase();
	}
	
	/**
	 * 方法说明：两个byte合成一个short，b0为低位，b1为高位
	 */
	public static final short byteToShort(byte b0, byte b1) {
        short low = (short) (b0 & 255);
        short high = (short) (b1 & 255);
        // b0 supplies the low eight bits and b1 the high eight, so (0x34, 0x12) yields 0x1234.
        // Masking with 255 keeps a negative b0 from filling the high bits with ones.
        short highShifted = (short) (high << 8);
        return (short) (low | highShifted);
    }
	public static final short byteArrayToShort(byte[] b) {
		return byteArrayToShort(b, 0);
	}
	/**
	 * 方法说明：从下标为i的位置取两个byte形成一个字
	 * @param b
	 * 			   	byte数组
	 * @param i
	 *           	byte数组下标
	 * @return
	 * 		short 两个byte合成的字
	 */
	public static final short byteArrayToShort(byte[] b, int i) {
		return byteArrayToShort(b, i, true);
	}
	/**
	 * 方法说明：从下标为i的位置取两个byte形成一个字
	 * @param b
	 * 			   	byte数组
	 * @param i
	 *           	byte数组下标
	 * 			isLittleEdian:
	 * 			true:b中高位在左，false:b中高位在右
	 * @return
	 * 		short 两个byte合成的字
	 */
	public static final short byteArrayToShort(byte[] b, int i, boolean isLittleEdian) {
		// copyOfRange takes two bytes starting at i. It pads with zero if only one byte remains
		// and throws if i is past the end. Because it works on a copy, the swap below never
		// changes the caller's array.
		b = Arrays.copyOfRange(b, i, i + 2);
		if(!isLittleEdian) swap(b);
        // Without a swap, b[0] becomes the high byte: {0x12, 0x34} gives 0x1234, and with the flag
        // false it gives 0x3412. Masking b[1] stops its sign from overwriting the high byte.
        return (short)(b[0] << 8 | b[1] & 0xff);
    }
	/**
	 * Reverses the array in place by swapping mirrored pairs; for an odd length the middle element
	 * stays where it is.
	 */
	public  static void swap(byte[] x){    
		for(int i = 0;i < x.length / 2; i++){       
			byte temp = x[i];        
			x[i] = x[x.length - i - 1];        
			x[x.length - i - 1] = temp;    
		}
	}

	/** 拨打电话 */
	public static void call(Context context, String phone) {
		// ACTION_CALL places the call directly instead of opening the dialer, so the app needs the
		// CALL_PHONE permission.
		context.startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone)));
	}

	/** 判断文件名是否只包含字母、数字、汉字、下划线和减号 */
	public static boolean checkFilenameIsVaild(String filename) {
		return filename.trim().matches("^[a-z0-9A-Z\u4e00-\u9fa5_-]+$");
	}

	/** 判断地址是否合法：含字母时按域名/网址校验，否则按IPv4校验 */
	public static boolean checkIPIsVaild(String ip) {
		String str = ip.trim();
		String regex = Pattern.compile("[a-zA-Z]").matcher(str).find()
				? "^(((ht|f)tp(s?))://)?(www.|[a-zA-Z].)[a-zA-Z0-9\\-\\.]+\\.([a-zA-Z0-9]+)(:[0-9]+)*(/($|[a-zA-Z0-9\\.,;\\?'\\\\\\+&amp;%\\$#=~_\\-]+))*$"
				: "^([1-9]{1}|\\d{2}|1\\d\\d|2[0-4]\\d|25[0-5])\\.(\\d{1,2}|1\\d\\d|2[0-4]\\d|25[0-5])\\.(\\d{1,2}|1\\d\\d|2[0-4]\\d|25[0-5])\\.([1-9]{1}|\\d{2}|1\\d\\d|2[0-4]\\d|25[0-5])$";
		return Pattern.compile(regex).matcher(str).matches();
	}

	/** 判断字符串是否为纯数字 */
	public static boolean checkIsNumber(String str) {
		// Only unsigned ASCII digits pass, so "", "-1" and "1.5" all return false.
		return Pattern.compile("^\\d+$").matcher(str).matches();
	}

	/**
	 * 计算数组从start到end（含）的异或校验值
	 * @return 参数不合法时返回-1
	 */
	public static byte checkSumXOR(byte[] data, int start, int end) {
		// The range is inclusive at both ends and must lie inside the array; any bad argument
		// gives -1. For {0x01, 0x02, 0x04} over 0..2 the result is 0x07.
		if (data == null || data.length == 0 || start < 0 || start > data.length - 1
				|| end < 0 || end > data.length - 1 || start > end) {
			return -1;
		}
		byte sum = 0;
		for (int i = start; i <= end; i++) {
			sum ^= data[i];
		}
		return sum;
	}

	/** dip转px（四舍五入） */
	public static int convertDipToPx(float density, int dip) {
		// The cast truncates toward zero, so adding ±0.5 rounds half away from zero. For density
		// 1.5 and dip 3, 4.5 + 0.5 = 5; for dip -3, -4.5 - 0.5 = -5.
		return (int) (dip * density + (dip >= 0 ? 1 : -1) * 0.5F);
	}

	/** px转dip（四舍五入） */
	public static int convertPxToDip(float density, int px) {
		return (int) (px / density + (px >= 0 ? 1 : -1) * 0.5F);
	}

	/** 禁止输入框弹出软键盘 */
	public static void disableSoftInput(Activity activity, EditText editText) {
		if (editText == null) return;
		// On API 10 and older the input type is cleared, which stops the keyboard from showing but
		// also stops typing. Newer versions keep the input type and only hide the keyboard.
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) {
			editText.setInputType(InputType.TYPE_NULL);
		} else {
			activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
			try {
				// The method is looked up by reflection at run time. If the lookup or the call
				// fails, the stack trace is printed and the window-level hiding set above remains.
				Method method = EditText.class.getMethod("setSoftInputShownOnFocus", boolean.class);
				method.setAccessible(true);
				method.invoke(editText, false);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/** 用字符串资源作为格式串进行格式化 */
	public static String format(Context context, int id, Object... args) {
		return String.format(context.getResources().getString(id), args);
	}

	/** 查找数组中值对应的下标，找不到时返回0 */
	public static int getArrayIndex(int[] array, int value) {
		// Returns 0 both when the value is at index 0 and when it is absent, so the result alone
		// cannot tell these cases apart.
		for (int i = 0; i < array.length; i++) {
			if (array[i] == value) return i;
		}
		return 0;
	}

	/** 获取指定日期之后days天的日期 */
	public static Date getDateAfter(Date date, int days) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		// Calendar is lenient by default, so a day past the month's end rolls over. For example,
		// Jan 30 plus 5 sets day 35, which becomes Feb 4. A negative days value moves backwards.
		calendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH) + days);
		return calendar.getTime();
	}

	/** 获取指定日期之前days天的日期 */
	public static Date getDateBefore(Date date, int days) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		calendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH) - days);
		return calendar.getTime();
	}

	public static Drawable getDrawable(Context context, int id) {
		return context.getResources().getDrawable(id);
	}

	/**
	 * 取列表中的元素，下标越界时取首个或最后一个
	 * @return 列表为空时返回Integer.MAX_VALUE
	 */
	public static int getElement(int index, List<Integer> list) {
		// isNull resolves to the Object overload here, which only treats null as empty for a List.
		// The size check is therefore what catches an empty list. Out-of-range indexes clamp to
		// the first or last element.
		if (isNull(list) || list.size() == 0) return Integer.MAX_VALUE;
		if (index < 0) return list.get(0);
		if (index >= list.size()) return list.get(list.size() - 1);
		return list.get(index);
	}

	/**
	 * 取数组中的元素，下标越界时取首个或最后一个
	 * @return 数组为空时返回Integer.MAX_VALUE
	 */
	public static int getElement(int index, int[] array) {
		if (isNull(array) || array.length == 0) return Integer.MAX_VALUE;
		if (index < 0) return array[0];
		if (index >= array.length) return array[array.length - 1];
		return array[index];
	}

	/** 查找值在列表中的下标，找不到返回-1 */
	public static int getIndex(int value, List<Integer> list) {
		if (isNull(list) || list.size() == 0) return -1;
		for (int i = 0; i < list.size(); i++) {
			if (value == list.get(i).intValue()) return i;
		}
		return -1;
	}

	/** 查找值在数组中的下标，找不到返回-1 */
	public static int getIndex(int value, int[] array) {
		// The int[] argument also goes through isNull(Object), whose int[] branch checks the
		// length.
		if (isNull(array) || array.length == 0) return -1;
		for (int i = 0; i < array.length; i++) {
			if (value == array[i]) return i;
		}
		return -1;
	}

	/** 列表最大值，列表为空时返回Integer.MAX_VALUE */
	public static int getMax(List<Integer> list) {
		if (isNull(list) || list.size() == 0) return Integer.MAX_VALUE;
		int max = list.get(0).intValue();
		// The loop starts again at index 0, and <= allows equal values, so this gives the plain
		// maximum. An empty list returns Integer.MAX_VALUE, which callers cannot tell apart from a
		// real maximum of that value.
		for (int i = 0; i < list.size(); i++) {
			if (max <= list.get(i).intValue()) max = list.get(i).intValue();
		}
		return max;
	}

	/** 数组最大值，数组为空时返回Integer.MAX_VALUE */
	public static int getMax(int[] array) {
		if (isNull(array) || array.length == 0) return Integer.MAX_VALUE;
		int max = array[0];
		for (int i = 0; i < array.length; i++) {
			if (max <= array[i]) max = array[i];
		}
		return max;
	}

	/**
	 * 计算百分比，保留两位小数
	 * @return value大于total时返回0
	 */
	public static float getPercentage(int value, int total) {
		if (value > total) return 0.0F;
		// The result is truncated, not rounded, to two decimals: value 1 and total 3 give 3333.33,
		// then 3333, then 33.33.
		return (int) (value * 10000.0 / total) * 1.0F / 100.0F;
	}

	/**
	 * 使用方法例子：保留两位小数处理
	 *      getScaleDouble(123.456, 2)
	 *      >>> 123.46
	 * @param value 处理前数值
	 * @param index 保留小数位数
	 * @return
	 */
	public static double getScaleDouble(double value, int index) {
		if (Double.isInfinite(value)) return value;
		// Double.toString gives the shortest decimal form, so 0.1 becomes "0.1" rather than its
		// binary expansion. HALF_UP then rounds 123.455 at scale 2 to 123.46.
		BigDecimal bd = new BigDecimal(Double.toString(value));
		bd = bd.setScale(index, BigDecimal.ROUND_HALF_UP);
		return bd.doubleValue();
	}
	 
	/**
	 * 将String类型转换为integer类型
	 * @param 字符串
	 * @return int值
	 */
	public static int toInt(String strInt) {
		int t;
		try {
			// Integer.valueOf throws NumberFormatException for null, "" or "12.5"; all of these
			// become 0, as does an out-of-range value.
			t = Integer.valueOf(strInt);
		} catch (Exception e) {
			t = 0;
		}
		return t;
	}

	/**
	 * 将String类型转换为integer类型
	 */
	public static int toIntWithThrowable(String strInt) {
		return Integer.valueOf(strInt);
	}

	/**
	 * 将String类型转换为Long类型
	 */
	public static long toLong(String arg) {
		long t;
		try {
			t = Long.valueOf(arg);
		} catch (Exception e) {
			t = 0;
		}
		return t;
	}

	/**
	 * 将String类型转换为Long类型
	 */
	public static Long toLongWithThrowable(String arg) {
		return Long.valueOf(arg);
	}

	/**
	 * 取出字符串中的第一段数字并转换为double
	 * @param 字符串
	 * @return 数值，找不到时返回0
	 */
	public static double getNum(String arg) {
		double num = 0.0;
		try {
			if (notNull(arg)) {
				// Only the first run of ASCII digits is taken, so the sign and fraction are lost:
				// "-3.5kg" gives 3.0 and "abc" gives 0.0.
				Pattern pattern = Pattern.compile("\\d+");  
		        Matcher matcher = pattern.matcher(arg); 
		        if(matcher.find()) num = toDouble(matcher.group()); 
			}
		} catch (Exception e) {
		}
		return num;
	}

	/**
	 * 将字符串截取或在右侧补齐到指定长度
	 * @param source 待处理字符串
	 * @param len 长度
	 * @param padchar 补齐用的字符
	 * @return
	 */
	public static String padRight(String source, int len, char padchar) {
		// A len of zero or less returns the source unchanged. A shorter len truncates the source,
		// and a longer one pads it on the right: ("ab", 4, '0') gives "ab00".
		if (len <= 0) {
			return source;
		}
		String temp = "";
		if (len <= source.length()) {
			temp = source.substring(0, len);
			return temp;
		} else {
			for (int i = 0; i < (len - source.length()); i++) {
				source = source + padchar;
			}
			temp = source;
		}
		return temp;
	}

	/**
	 * 获取ID对应的字符串
	 * @param context
	 * 			当前使用的Context
	 * @param id
	 * 			字符串资源的ID值
	 * @return 字符串资源内容
	 */
	public static String getStringById(Context context, int id) {
		return context.getResources().getString(id);
	}

	/** 字符串为空时返回"" */
	public static String getText(String str) {
		return isNull(str) ? "" : str;
	}

	/**
	 * 将String类型转换为double类型
	 */
	public static double toDoubleWithThrowable(String arg) throws ParseException {
		// An empty or null string throws NumberFormatException, not ParseException.
		if (!notNull(arg)){ throw new NumberFormatException();}
		
		try {
			return Double.valueOf(arg);
		} catch (NumberFormatException e) {
			// The fallback uses the default-locale DecimalFormat. It parses from the start and
			// stops at the first character it cannot use, so "12abc" returns 12. ParseException is
			// thrown only when nothing at the start can be parsed.
			DecimalFormat df = new DecimalFormat();
			Number n = df.parse(arg);	
			return n.doubleValue();
		}
	}

	/**
	 * 将String类型转换为double类型
	 */
	public static double toDouble(String arg) {
		double t = 0.0;
		// Null and empty strings skip parsing and stay 0.0.
		try {
			if (notNull(arg))
				t = Double.valueOf(arg);
		} catch (NumberFormatException e) {
			DecimalFormat df = new DecimalFormat();
			try {  
                Number n = df.parse(arg);  
                t = n.doubleValue();  
            } catch (Exception e2) {  
            }
			// This returns from inside the catch. If the DecimalFormat fallback also fails, t is
			// still 0.0.
			return t;
		} catch (Exception e) {
			t = 0.0;
		}

		return t;
	}

	/**
	 * 将String类型转换为Float类型 
	 */
	public static float toFloatWithThrowable(String arg) throws ParseException {
		if (!notNull(arg)) {throw new NumberFormatException();}
		
		try {
			return Float.valueOf(arg);
		} catch (NumberFormatException e) {
			DecimalFormat df = new DecimalFormat();
			Number n = df.parse(arg);		
			return n.floatValue();
		}
	}

	/**
	 * 将String类型转换为Float类型 
	 */
	public static float toFloat(String arg) {
		float t = 0.0f;
		try {
			if (notNull(arg)) {
				// This return is reached only on a successful parse; null or empty input falls
				// through to return 0.0f, and a parse failure goes to the DecimalFormat fallback
				// below.
				return Float.valueOf(arg);
			}
		} catch (NumberFormatException e) {
			DecimalFormat df = new DecimalFormat();
			try{
				Number n = df.parse(arg);		
				t = n.floatValue();
			}catch(Exception ee){
				t = 0.0f;
			}
		} catch (Exception e1) {
			t = 0.0f;
		}
		return t;
	}

	/**
	 * 将对象转换为指定格式的字符串的格式
	 */
	public static String getTime(String format, Date date) {
		// A new SimpleDateFormat is created on each call, so concurrent callers share no
		// formatter. The default locale and time zone apply.
		SimpleDateFormat sdf = new SimpleDateFormat(format);
		return sdf.format(date);
	}

	public static String getTime(Date date) {
		return getTime(TIME_YMD_HMS_TAG, date);
	}
	
	/**
	 * 将指定格式的String转换为对应格式的TimeMillis
	 * @param format 时间格式
	 * @param source 时间String
	 * @return 时间TimeMillis，解析失败时返回0
	 */
	public static long toDate(String format, String source) {
		SimpleDateFormat sdf = new SimpleDateFormat(format);
		long ti = 0;
		try {
			// When parsing fails, the stack trace is printed and 0 is returned, the same value as
			// the epoch instant. Parsing takes the leading part that fits the format, so trailing
			// text is ignored.
			ti = sdf.parse(source).getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return ti;
	}

	/**
	 * 将默认时间格式转换为对应格式的TimeMillis
	 */
	public static long toDate(String source) {
		return toDate(TIME_YMD_HMS_TAG, source);
	}

	/**
	 *  获取系统当前时间
	 */
	public static String getCurrentTime() {
		return getTime(TIME_YMD_HMS_TAG, new Date());
	}

	/**
	 *  获取系统当前时间
	 */
	public static String getCurrentTime(String format) {
		return getTime(format, new Date());
	}

	/**
	 *  获取系统当前时间
	 */
	public static String getCurrentDate() {
		return getTime(TIME_YMD_TAG, new Date());
	}

	/** 隐藏当前Activity的软键盘 */
	public static void hideSoftInput(Activity activity) {
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		View view = activity.getCurrentFocus();
		if (view == null) {
			// With no focused view, the decor view's window token is used instead, so the keyboard
			// can still be hidden.
			view = activity.getWindow().getDecorView();
		}
		if (imm.isActive() && view != null) {
			imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/** 隐藏指定View的软键盘 */
	public static void hideSoftInput(Context context, View view) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm.isActive() && view != null) {
			imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/** 安装APK文件 */
	public static void installApk(Context context, File file) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		context.startActivity(intent);
	}

	/** 判断GPS是否打开 */
	public static boolean isGpsOn(Context context) {
		return ((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).isProviderEnabled(LocationManager.GPS_PROVIDER);
	}

	/** 判断是否为以空白分隔的两位大写十六进制串 */
	public static boolean isHex(String str) {
		// A space is appended so the last pair also ends in whitespace, as the pattern requires.
		// "0A 1B" passes, while "0a", "0A1B" and an empty string fail.
		String s = str.trim() + " ";
		return Pattern.compile("^([0-9A-F][0-9A-F]\\s+)*$").matcher(s).matches();
	}

	/**
	 * 判断字符串是否为空
	 * @param 字符串
	 */
	public static boolean isNull(CharSequence c) {
		// TextUtils.isEmpty treats both null and a zero-length sequence as empty. Whitespace-only
		// text counts as not empty.
		return TextUtils.isEmpty(c);
	}

	public static boolean notNull(CharSequence c) {
		return !isNull(c);
	}

	/**
	 * Zero counts as null for ints, so notNull(0) is false.
	 */
	public static boolean isNull(int i) {
		return i == 0;
	}

	public static boolean notNull(int i) {
		return !isNull(i);
	}

	public static boolean isNull(Object o) {boolean sta = true;
		try {
			// instanceof is false for null, so inside each branch only the length test matters. An
			// array of any other type, such as long[] or String[][], goes to the final line.
			if (o instanceof Object[]) return (Object[]) o == null || ((Object[]) o).length == 0;
			if (o instanceof byte[]) return (byte[]) o == null || ((byte[]) o).length == 0;
			if (o instanceof int[]) return (int[]) o == null || ((int[]) o).length == 0;
			if (o instanceof double[]) return (double[]) o == null || ((double[]) o).length == 0;
			if (o instanceof float[]) return (float[]) o == null || ((float[]) o).length == 0;
			if (o instanceof Byte[]) return (Byte[]) o == null || ((Byte[]) o).length == 0;
			if (o instanceof Integer[]) return (Integer[]) o == null || ((Integer[]) o).length == 0;
			if (o instanceof Double[]) return (Double[]) o == null || ((Double[]) o).length == 0;
			if (o instanceof Float[]) return (Float[]) o == null || ((Float[]) o).length == 0;
			if (o instanceof boolean[]) return (boolean[]) o == null || ((boolean[]) o).length == 0;
			if (o instanceof Boolean[]) return (Boolean[]) o == null || ((Boolean[]) o).length == 0;
		} catch (Exception e) {
		}
		
		// Any non-null object that is not one of the listed array types counts as not null,
		// including an empty List or String passed as Object.
		return o != null ? false : sta; 
	}	
	
	public static boolean notNull(Object o) {
		return !isNull(o);
	}
	
	/**
	 * Chosen over isNull(Object) at compile time whenever the static type is an array of
	 * references.
	 */
	public static boolean isNull(Object[] arrays) {
		return arrays == null || arrays.length == 0;
	}	
	
	public static boolean notNull(Object[] arrays) {
		return !isNull(arrays);
	}

	/** 判断是否只包含数字 */
	public static boolean isNumber(CharSequence c) {
		// isDigitsOnly returns true for an empty string and accepts any Unicode digit, unlike
		// checkIsNumber, which rejects "".
		return TextUtils.isDigitsOnly(c);
	}
	
	public static boolean from(Class cls, String SourceClassName) {
		// The check compares fully qualified class names, so a matching simple name in another
		// package does not count.
		return notNull(SourceClassName) && SourceClassName.equals(getName(cls));
	}
	
	/**
	 * 根据归属类判断是否为确定的源
	 * @param cls
	 * @param SourceClassName
	 * @param ParamSize 参数个数
	 * @param args 参数
	 * @return
	 */
	public static boolean from(Class cls, String SourceClassName, int ParamSize, Object... args) {
		// Both conditions must hold: the class name matches and exactly ParamSize arguments were
		// passed.
		return from(cls, SourceClassName) && size(ParamSize, args);
	}
	
	public static boolean from(Class cls, String SourceClassName, int SetParamSize, int ParamSize, int ParamPos, Object... args) {
		// SetParamSize is compared with ParamSize, and then ParamPos, not ParamSize, is the count
		// checked against args.length.
		return (SetParamSize == ParamSize) && from(cls, SourceClassName, ParamPos, args);
	}	
	
	/**
	 * 根据参数个数确定调用的源
	 * @param ParamSize 参数个数
	 * @param args 参数指针
	 * @return
	 */
	public static boolean size(int ParamSize, Object... args) {
		// args resolves to the Object[] overload, so passing no arguments fails even when
		// ParamSize is 0.
		return notNull(args) && ParamSize == args.length;
	}
	
	public static String getName(Class cls) {
		return cls.getName();
	}
	
	/**
	 * 判断SDCard
	 * @return
	 */
	public static boolean isSDCardAvaiable()
	{
		return Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState());
	}

	/** 拼接字符串 */
	public static String joint(String... strs) {
		StringBuffer sb = new StringBuffer();
		for (String s : strs) {
			sb.append(s);
		}
		return sb.toString();
	}
	
	/**
	 *打开输入流 
	 */
	public static byte[] openStream(InputStream inStream) throws IOException {
		if (inStream == null) {
			return null;
		}
		byte[] result = null;
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len = 0;
		// The stream is read in 1 KB chunks until read returns a value of 0 or less.
		while ((len = inStream.read(buffer, 0, buffer.length)) > 0) {
			bos.write(buffer, 0, len);
		}
		result = bos.toByteArray();
		// The caller's stream is closed here after a full read.
		inStream.close();
		bos.close();
		return result;

	}
	
	/** 把url中的空格转为%20来规范网址的空格 */
	public static String getURLString(String urlStr) {
		return urlStr.replaceAll(SYMBOL_SPACE, "%20");
	}

	/**
	 * 将byte[] a数组复制到长度为len的新数组中，若a长度超出len，只保存a的前len位，不足部分补0
	 * @param a
	 * @return
	 */
	public static byte[] padByteRight(byte a[], int len) {
		byte[] b = new byte[len];
		if (a == null) return b;
		// At most min(len, a.length) bytes are copied and the rest stay zero, so {1, 2, 3} with
		// len 5 gives {1, 2, 3, 0, 0}. A null array gives len zero bytes.
		int k = len - 1;
		if (len > a.length) k = a.length - 1;
		for (int i = 0; i <= k; i++) {
			b[i] = a[i];
		}
		return b;
	}

	/** 分享文本 */
	public static void share(Context context, String text, String title) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, title);
		intent.putExtra(Intent.EXTRA_TEXT, text);
		// The chooser uses the title both as its heading and as the subject extra.
		context.startActivity(Intent.createChooser(intent, title));
	}

	/** 播放动画 */
	public static void showAnimation(Context context, View view, int animId) {
		view.startAnimation(AnimationUtils.loadAnimation(context, animId));
	}

	/** 播放动画并设置监听 */
	public static void showAnimation(Context context, View view, int animId, Animation.AnimationListener listener) {
		Animation animation = AnimationUtils.loadAnimation(context, animId);
		animation.setAnimationListener(listener);
		view.startAnimation(animation);
	}

	/** 居中显示短提示 */
	public static void showToast(Context context, int id) {
		// Toast.makeText with an int loads the string resource itself.
		Toast toast = Toast.makeText(context, id, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	public static void showToast(Context context, int id, Object... args) {
		// Formats the resource with the arguments and then uses the CharSequence overload. A call
		// with no extra arguments binds to the plain int overload instead.
		showToast(context, format(context, id, args));
	}

	public static void showToast(Context context, CharSequence text) {
		Toast toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	/** 居中显示长提示 */
	public static void showToastLong(Context context, int id) {
		Toast toast = Toast.makeText(context, id, Toast.LENGTH_LONG);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	public static void showToastLong(Context context, int id, Object... args) {
		showToastLong(context, format(context, id, args));
	}

	public static void showToastLong(Context context, CharSequence text) {
		Toast toast = Toast.makeText(context, text, Toast.LENGTH_LONG);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	/** 切割字符串 */
	public static String[] split(String str, String regex, int size) {
		// Returns null for empty input or when the trimmed text splits into fewer than size parts.
		// String.split drops trailing empty parts, so "a,b," split on "," with size 3 gives null.
		if (TextUtils.isEmpty(str)) return null;
		String[] s = str.trim().split(regex);
		return s.length < size ? null : s;
	}

	public static String toLocalizedString(double d) {
		// "%f" always prints six decimals in the default locale, so the decimal mark may be a
		// comma; deleteZero checks for both marks for this reason.
		return String.format("%f", d);
	}

	/**
	 * 1 ==> .0
	 * @param d
	 * @param keepDotZero 保留小数点后的0
	 * @return
	 */
	public static String toLocalizedString(int pointLength, double d, boolean keepDotZero) {
		return keepDotZero ? toLocalizedString(pointLength, d) : deleteZero(toLocalizedString(pointLength, d));
	}

	/**
	 * 格式：value==> 12
	 * 				len==>4
	 * 				return ==>0012
	 * @param value 数值
	 * @param len 长度
	 * @return
	 */
	public static String toLocalizedString(int len, int value) {
		// The 0 flag pads to len characters: 12 with len 4 gives "0012". A longer number is not
		// cut.
		return String.format("%0" + len + "d", value);
	}

	public static String toLocalizedString(int intLen, int dotLen, double d) {
		// intLen is the total width including the point, so (6, 2, 3.14159) gives "003.14".
		return String.format(new StringBuffer("%0").append(intLen).append(".").append(dotLen).append("f").toString(), d);
	}

	public static String toLocalizedString(int pointLength, double d) {
		return String.format(new StringBuffer("%.").append(pointLength).append("f").toString(), d);
	}

	/**
	 * 去掉字符串中小数点后的0
	 * @param str
	 * @return
	 */
	public static String deleteZero(String str) {
		// 没有小数点时不做处理
		if (str.indexOf('.') < 0 && str.indexOf(',') < 0) return str;
		// Strings with no decimal mark return early; otherwise "100" would be cut to "1" by the
		// scan below.
		int index = str.length() - 1;
		int end;
		while (true) {
			if (index > 0) {
				// The scan runs from the end and stops at the first digit from 1 to 9, keeping it,
				// so "12.500" becomes "12.5". Other characters, such as letters, are skipped.
				if ('0' < str.charAt(index) && str.charAt(index) <= '9') {
					end = index + 1;
					break;
				}
				else if (str.charAt(index) == '.' || str.charAt(index) == ',') {
					// If only zeros follow the mark, one digit is kept after it, so "1.000"
					// becomes "1.0".
					end = index + 2;
					break;
				}
			}
			else {
				// The scan reached index 0 without meeting a nonzero digit or a mark, so only the
				// first character is kept.
				end = index + 1;
				break;
			}
			index--;
		}
		return str.substring(0, end);
	}

	/**
	 * 按照pointLen位小数转换为字符串
	 * @param args double
	 * @return
	 */
	public static String toString(int pointLen, double args) {
		if (Double.isNaN(args)) return "NaN";
		if (Double.isInfinite(args)) return args > 0 ? "\u221e" : "-\u221e";
		BigDecimal bd = new BigDecimal(Double.toString(args));
		// HALF_DOWN rounds a tie toward zero, so 0.125 at two places gives "0.12", while
		// getScaleDouble gives 0.13. toPlainString avoids exponent notation.
		return bd.setScale(pointLen, RoundingMode.HALF_DOWN).toPlainString();
	}

	/**
	 * 1 ==> .0
	 * @param d
	 * @param keepDotZero 保留小数点后的0
	 * @return
	 */
	public static String toString(int pointLen, double d, boolean keepDotZero) {
		return keepDotZero ? toString(pointLen, d) : deleteZero(toString(pointLen, d));
	}

	public static String toString(long args) {
		// Going through BigDecimal gives the same digits as Long.toString, with no exponent and no
		// grouping.
		BigDecimal bd = new BigDecimal(Long.toString(args));
		return bd.toPlainString();
	}

	public static String toString(double args) {
		if (Double.isNaN(args)) return "NaN";
		if (Double.isInfinite(args)) return args > 0 ? "\u221e" : "-\u221e";
		// No scale is set, so the digits of Double.toString stay as they are: 1.0E-5 prints as
		// "0.000010" and 1.0E10 as "10000000000".
		BigDecimal bd = new BigDecimal(Double.toString(args));
		return bd.toPlainString();
	}

	/**
	 * @description: 将整数m 补全到 intLen 格式字符串
	 * @param: intLen 格式
	 * 				m 数字
	 */
	public static String toString(int intLen, int m) {
		String n = toString(m);
		int len = intLen - n.length();
		StringBuffer sb = new StringBuffer();
		// Zeros are prepended until the length reaches intLen, so (3, 7) gives "007". A longer
		// number is returned whole.
		while (len-- > 0) {
			sb.append('0');
		}
		return sb.append(n).toString();
	}

	/**
	 * @description: 将整数m 整数位补全到 intLen 格式字符串
	 * @param: intLen 格式
	 * 				pointLen 小数点格式
	 * 				m 数字
	 */
	public static String toString(int intLen, int pointLen, double m) {
		// The padding width counts the whole rounded string including the point, so (6, 2,
		// 3.14159) gives "003.14".
		String n = toString(pointLen, m);
		int len = intLen - n.length();
		StringBuffer sb = new StringBuffer();
		while (len-- > 0) {
			sb.append('0');
		}
		return sb.append(n).toString();
	}

	public static String toString(float args) {
		// String.valueOf may use exponent notation for very large or small floats, unlike the
		// BigDecimal-based double overloads.
		return String.valueOf(args);
	}

	public static String toString(int args) {
		return String.valueOf(args);
	}

	/** 切换View的显示与隐藏 */
	public static void toggleVisibility(View view) {
		// Only GONE is shown again; both VISIBLE and INVISIBLE views become GONE.
		if (view.getVisibility() == View.GONE) {
			view.setVisibility(View.VISIBLE);
		} else {
			view.setVisibility(View.GONE);
		}
	}
	
}
