/*
 * Static helpers for Android toasts, animations, intents, string and number conversion,
 * null-or-empty checks, stream reading, splitting, vibration and density conversion. Each method
 * is stateless and uses only its arguments, including any Context it is given, so the methods can
 * be called in any order. The string-to-number helpers use notNull(CharSequence) to turn null or
 * empty input into 0. Malformed text still throws NumberFormatException from the JDK parser.
 */
package com.meldara.code.dev;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class U {

    /**
     * Shared literal tokens for building and splitting strings.
     */
    public static final String SYMBOL_EMPTY = "";
    public static final String SYMBOL_SPACE = " ";
    public static final String SYMBOL_LINE = "\n";
    public static final String SYMBOL_SEMICOLON = ";";
    public static final String SYMBOL_COMMA = ",";
    public static final String SYMBOL_SINGLE_QUOTES = "'";
    public static final String SYMBOL_DOT = ".";
    public static final String SYMBOL_DOCUMENT = "/";

    /**
     * A charset name; Java accepts UTF8 as an alias of UTF-8.
     */
    public static final String UTF8 = "UTF8";


    /**
     * 是否安装了SD存储卡
     *
     * @return
     */
    public static boolean isSDCardAvaiable() {
        // Returns true only in the mounted state. A read-only mount reports
        // MEDIA_MOUNTED_READ_ONLY and therefore yields false.
        return Environment.MEDIA_MOUNTED.equals(Environment
                .getExternalStorageState());
    }

    public static void showToast(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }

    /**
     * 居中显示Toast
     *
     * @param context
     * @param texts
     */
    public static void showToast(Context context, CharSequence texts) {
        Toast toast = Toast.makeText(context, texts, Toast.LENGTH_SHORT);
        // Centers the toast, unlike the resource-id overload above, which keeps the default
        // position.
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /**
     * 显示Toast
     *
     * @param context
     * @param msg
     * @param params
     */
    public static void showToast(Context context, int msg, Object... params) {
        // Formats the string resource with params, then reuses the centered CharSequence overload.
        showToast(context, format(context, msg, params));
    }

    public static String format(Context context, int resId, Object... args) {
        String template = context.getResources().getString(resId);
        // The args fill the template's format specifiers. For example, template "%d items" with 3
        // gives "3 items". A specifier that does not match its argument type throws
        // IllegalFormatException.
        String value = String.format(template, args);
        return value;
    }

    /**
     * 显示动画
     *
     * @param context
     * @param view
     * @param animId
     */
    public static void showAnimation(Context context, View view, int animId) {
        view.startAnimation(AnimationUtils.loadAnimation(context, animId));
    }

    /**
     * 显示动画
     *
     * @param context
     * @param view
     * @param animId
     * @param listener
     */
    public static void showAnimation(Context context, View view, int animId,
                                     Animation.AnimationListener listener) {
        // The listener is attached before startAnimation so that it also receives the start
        // callback.
        Animation animation = AnimationUtils.loadAnimation(context, animId);
        animation.setAnimationListener(listener);
        view.startAnimation(animation);
    }

    /**
     * R.drawable
     *
     * @param context
     * @param drawId
     * @return
     */
    public static Drawable getDrawable(Context context, int drawId) {
        Resources resources = context.getResources();
        // Uses the Resources.getDrawable(int) overload, which resolves the drawable without a
        // theme.
        return resources.getDrawable(drawId);
    }

    /**
     * Share
     *
     * @param context
     * @param text
     * @param title
     */
    public static void share(Context context, String text, String title) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        // Wrapping the intent in a chooser titled with title makes the user pick the receiving app
        // each time.
        context.startActivity(Intent.createChooser(intent, title));
    }

    /**
     * 拨打电话
     *
     * @param context
     * @param phone
     */
    public static void call(Context context, String phone) {
        // ACTION_CALL places the call directly instead of opening the dialer, so the app needs the
        // call-phone permission.
        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));
        context.startActivity(intent);
    }

    /**
     * Toggle the visibility of a view
     */
    public static void toggleVisibility(View view) {
        // Only GONE counts as hidden. An INVISIBLE view is switched to GONE, not to VISIBLE.
        if (view.getVisibility() == View.GONE) {
            view.setVisibility(View.VISIBLE);
        } else {
            view.setVisibility(View.GONE);
        }
    }

    /**
     * Open the installer for an APK file
     */
    public static void installApk(Context context, File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The package-archive MIME type routes the file Uri to the package installer.
        intent.setDataAndType(Uri.fromFile(file),
                "application/vnd.android.package-archive");
        context.startActivity(intent);
    }

    /**
     * 拼接
     *
     * @param strs
     * @return
     */
    public static String joint(String... strs) {
        // A null element is appended as the text "null".
        StringBuffer sBuffer = new StringBuffer();
        for (String string : strs) {
            sBuffer.append(string);
        }
        return sBuffer.toString();
    }

    /**
     * int 转为 String
     *
     * @param num
     * @return
     */
    public static String toString(int num) {
        return new StringBuilder(String.valueOf(num)).toString();
    }

    /**
     * long 转为 String
     *
     * @param num
     * @return
     */
    public static String toString(long num) {
        return new StringBuilder(String.valueOf(num)).toString();
    }

    /**
     * float 转为 String
     *
     * @param num
     * @return
     */
    public static String toString(float num) {
        return new StringBuilder(String.valueOf(num)).toString();
    }

    /**
     * double 转为 String
     *
     * @param num
     * @return
     */
    public static String toString(double num) {
        return new StringBuilder(String.valueOf(num)).toString();
    }

    /**
     * String 转 int
     *
     * @param num
     * @return
     */
    public static int toInt(String num) {
        // Null or empty input returns 0. Text with spaces or non-digits, such as "12a", throws
        // NumberFormatException from Integer.valueOf.
        if (notNull(num)) {
            return Integer.valueOf(num);
        }
        return 0;
    }

    public static long toLong(String num) {
        if (notNull(num)) {
            return Long.valueOf(num);
        }
        return 0;
    }

    public static float toFloat(String num) {
        if (notNull(num)) {
            return Float.valueOf(num);
        }

        return 0;
    }

    public static double toDouble(String num) {
        if (notNull(num)) {
            return Double.valueOf(num);
        }

        return 0;
    }


    /**
     * The overload is chosen at compile time by the static type. A String comes here and counts as
     * null when empty, while the Object overload only checks for null.
     */
    public static boolean isNull(CharSequence sequence) {
        return TextUtils.isEmpty(sequence);
    }

    public static boolean notNull(CharSequence sequence) {
        return !isNull(sequence);
    }


    public static boolean isNull(Object object) {
        return object == null;
    }

    public static boolean notNull(Object object) {
        return !isNull(object);
    }

    /**
     * Both null and an array of length 0 count as null.
     */
    public static boolean isNull(Object[] array) {
        return array == null || array.length == 0;
    }

    public static boolean notNull(Object[] array) {
        return !isNull(array);
    }

    /**
     * For ints, zero is treated as the null value.
     */
    public static boolean isNull(int state) {
        return state == 0;
    }

    public static boolean notNull(int state) {
        return !isNull(state);
    }

    /**
     * Reads the whole stream into a byte array and closes it
     *
     * @param stream
     * @return
     * @throws IOException
     */
    public static byte[] openStream(InputStream stream) throws IOException {
        // Returns null for a null stream. Otherwise it reads 1024-byte chunks until read returns 0
        // or -1, then closes both streams.
        if (stream == null) {
            return null;
        }
        ByteArrayOutputStream outSteam = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len = -1;
        while ((len = stream.read(buffer, 0, buffer.length)) > 0) {
            outSteam.write(buffer, 0, len);
        }

        byte[] data = outSteam.toByteArray();
        stream.close();
        outSteam.close();
        return data;
    }


    /**
     * 根据分割符来分割
     *
     * @param param
     * @param separator
     * @param paramLen
     * @return
     */
    public static String[] split(String param, String separator, int paramLen) {

        if (TextUtils.isEmpty(param)) {
            return null;
        }

        // The input is trimmed before splitting, and separator is a regular expression, so "."
        // would match any character. The result is null unless the field count equals paramLen.
        // For example, "a,b,c" with "," and 3 gives three fields, but with 2 gives null.
        // String.split drops trailing empty fields, so "a,b," yields 2.
        String[] data = param.trim().split(separator);
        if (data.length != paramLen) {
            return null;
        }
        return data;
    }

    /**
     * Id to String
     *
     * @param context
     * @param resId
     * @return
     */
    public static String getStringById(Context context, int resId) {
        return context.getResources().getString(resId);
    }

    public static void vibrate(Context context, long milliseconds) {
        Vibrator vibrator = (Vibrator) context
                .getSystemService(Context.VIBRATOR_SERVICE);
        // The duration is in milliseconds.
        vibrator.vibrate(milliseconds);

    }

    public static void vibrate(Context context, long[] pattern, boolean isRepeat) {
        Vibrator vibrator = (Vibrator) context
                .getSystemService(Context.VIBRATOR_SERVICE);
        // The second argument is the repeat index: 1 loops the pattern from pattern[1] after the
        // first pass, and -1 plays it once.
        vibrator.vibrate(pattern, isRepeat ? 1 : -1);

    }

    /**
     * dip2px
     *
     * @param density
     * @param dpValue
     * @return
     */
    public static int convertDipToPx(float density, int dpValue) {
        // Adds 0.5 for non-negative values and subtracts 0.5 for negative ones before the cast
        // truncates toward zero, which rounds half away from zero. For example, density 1.5 with
        // dp 3 gives 4.5 + 0.5 = 5.0, so 5; dp -3 gives -4.5 - 0.5 = -5.
        return (int) (dpValue * density + (dpValue >= 0 ? 1 : -1) * 0.5f);
    }

    /**
     * px2dip
     *
     * @param density
     * @param pxValue
     * @return
     */
    public static int convertPxToDip(float density, int pxValue) {
        // Uses the same rounding, and the int divided by the float density is float division. For
        // example, density 2 with px 5 gives 2.5 + 0.5 = 3.
        return (int) ((pxValue / density) + (pxValue >= 0 ? 1 : -1) * 0.5f);
    }

}
