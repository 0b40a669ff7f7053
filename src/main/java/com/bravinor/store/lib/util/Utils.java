/*
 * Static helpers for the network type, system language codes, splitting '#'-joined strings and
 * turning images into Base64 PNG text; getSmallBitmap feeds bitmapToString, while the other
 * methods stand alone.
 */
package com.bravinor.store.lib.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.Base64;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.util.Locale;

public class Utils {

	/**
	 * 判断当前网络类型
	 * 
	 * @param ctx 上下文
	 * @return 0：无网络 1：移动网络 2：wifi
	 */
	public static int getNetWorkType(Context ctx) {
		int result = 0;
		ConnectivityManager connetManager = (ConnectivityManager) ctx
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connetManager.getActiveNetworkInfo();
		// Only a connected network counts, and types other than WIFI or MOBILE, such as Ethernet,
		// also return 0.
		if (networkInfo != null && networkInfo.isConnected()) {
			String type = networkInfo.getTypeName();
			if (type.equalsIgnoreCase("WIFI")) {
				result = 2;
			} else if (type.equalsIgnoreCase("MOBILE")) {
				result = 1;
			}
		}
		return result;
	}

	public static int getSystemLanguage(Context context) {
		Locale locale;
		int langue = 0;

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			locale = context.getResources().getConfiguration().getLocales().get(0);
		}else {
			locale = context.getResources().getConfiguration().locale;
		}

		// Chinese and every unlisted language share 0; e.g. French also gives 0.
		if(locale.getLanguage().equals("zh")) {//如果是中文
			langue=0;
		}else if(locale.getLanguage().equals("en")) {//如果是英文
			langue=1;
		}else if(locale.getLanguage().equals("ja")) {//如果是日本
			langue=2;
		}else if(locale.getLanguage().equals("ko")) {//如果是韩文
			langue=3;
		}

		Log.e("ida", "当前系统的语言" + locale.getLanguage()+"---"+locale.getCountry());
		return langue;

	}
	public static int getSystemLanguage2(Context context) {
		Locale locale;
		int langue = 0;

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			locale = context.getResources().getConfiguration().getLocales().get(0);
		}else {
			locale = context.getResources().getConfiguration().locale;
		}

		// Returns 1 only for Chinese with country CN; zh-TW, or zh with no country, gives 0.
		if(locale.getLanguage().equals("zh")&& locale.getCountry().equals("CN") ) {//如果是中文
			langue=1;
		}

		return langue;

	}





	public static String[]  getValueStrings(String value){
		// split takes a regex and drops trailing empty pieces: "a#b##" gives [a, b], and an empty
		// string gives one empty element.
		return value.split("#");
	}

	/**
	 * Bitmap转换成String
	 *
	 * */
	public static String bitmapToString(String filePath) {
		Bitmap bm = getSmallBitmap(filePath);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// PNG is lossless, so the quality value 40 has no effect; NO_WRAP keeps the Base64 output
		// on one line.
		bm.compress(Bitmap.CompressFormat.PNG, 40, baos);
		byte[] b = baos.toByteArray();
		return Base64.encodeToString(b, Base64.NO_WRAP);
	}

	/**
	 * 计算图片的缩放值
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options,
											int reqWidth, int reqHeight) {
		// Raw height and width of image
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;
		// E.g. a 4000x3000 image with a 1000x1000 target gives ratios 3 and 4, so the result is 3;
		// because of rounding, a 1500-pixel side against a 1000 target counts as 2.
		if (height > reqHeight || width > reqWidth) {
			final int heightRatio = Math.round((float) height / (float) reqHeight);
			final int widthRatio = Math.round((float) width / (float) reqWidth);
			// 选择宽和高中最小的比率作为inSampleSize的值，这样可以保证最终图片的宽和高
			// 一定都会大于等于目标的宽和高。
			inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
		}
		return inSampleSize;
	}

	/**
	 * 图片转成string
	 */
	public static String Bitmap2StrByBase64(Bitmap bit) {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		bit.compress(Bitmap.CompressFormat.PNG, 40, bos);
		byte[] bytes = bos.toByteArray();
		return Base64.encodeToString(bytes, Base64.NO_WRAP);
	}

	/**
	 * 根据路径获得图片并压缩，返回bitmap用于显示
	 */
	public static Bitmap getSmallBitmap(String filePath) {
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// inJustDecodeBounds is cleared again before decoding, so one full decode runs at half
		// width and half height, e.g. 4000x3000 becomes 2000x1500; decodeFile returns null when
		// the file can't be decoded.
		options.inSampleSize = 2;
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(filePath, options);
	}

}
