/*
 * Stores and reads typed values in Android SharedPreferences files, using the file "qxwz_sdk_sp"
 * unless a file name is given. Each public get or set method builds an Options record through
 * createOptions, then fills in an action constant and the value or default that action needs. It
 * hands the record to prepareSharedPreferences, which opens the file, runs the matching switch
 * case and writes any read result back into that same record, where the caller picks it up.
 * Objects are stored as text: Java serialization turns them into bytes and Base64 turns the bytes
 * into a string, and reading reverses both steps.
 */
package com.qx.wz.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * SharedPreferers相关的操作方法：读、写、删等
 */
public final class SharedUtil {
    private static final String TAG = SharedUtil.class.getSimpleName();

    /**
     * 保存在手机里面的文件名
     */
    private static final String QX_SP_FILENAME = "qxwz_sdk_sp";

    /**
     * The action constants are the switch labels in prepareSharedPreferences. Each public method
     * assigns one of them to Options.mAction before that call, so a new value type needs both a
     * new constant and a new case.
     */
    private static final String ACTION_REMOVE = "ACTION_REMOVE";
    /**
     * 保存一个键就是字符串的值
     */
    private static final String ACTION_SET_STRING = "ACTION_SET_STRING";
    /**
     * 取出指定key的字符串
     */
    private static final String ACTION_GET_STRING = "ACTION_GET_STRING";

    /**
     * 保存一个键就是int的值
     */
    private static final String ACTION_SET_INT = "ACTION_SET_INT";
    /**
     * 取出指定key的int
     */
    private static final String ACTION_GET_INT = "ACTION_GET_INT";

    /**
     * 保存一个键就是long的值
     */
    private static final String ACTION_SET_LONG = "ACTION_SET_LONG";
    /**
     * 取出指定key的long
     */
    private static final String ACTION_GET_LONG = "ACTION_GET_LONG";

    /**
     * 保存一个键就是float的值
     */
    private static final String ACTION_SET_FLOAT = "ACTION_SET_FLOAT";
    /**
     * 取出指定key的float
     */
    private static final String ACTION_GET_FLOAT = "ACTION_GET_FLOAT";


    /**
     * 保存一个键就是boolean的值
     */
    private static final String ACTION_SET_BOOL = "ACTION_SET_BOOL";
    /**
     * 取出指定key的boolean
     */
    private static final String ACTION_GET_BOOL = "ACTION_GET_BOOL";

    // 该类只作为静态工具类使用，禁止实例化
    private SharedUtil() {
        // Throwing here stops even reflective construction from producing an instance, since every
        // member is static.
        throw new AssertionError();
    }

    // 创建一个Options对象
    private static Options createOptions(Context context, String key) {
        return createOptions(context, QX_SP_FILENAME, key);
    }

    // 创建一个Options对象
    private static Options createOptions(Context context, String fileName, String key) {
        // Every value and default starts as an empty string, zero or false. Callers then overwrite
        // only the field their action uses, so every other field keeps these neutral values.
        return createOptions(context, fileName, key, "", 0, 0, 0D, 0F, false);
    }

    // 创建一个Options对象
    private static Options createOptions(
            Context context,
            String fileName,
            String key,
            String strDefaultValue,
            int intDefaultValue,
            long longDefaultValue,
            double doubleDefaultValue,
            float floatDefaultValue,
            boolean boolDefaultValue) {
        // A null context is rejected here, before any Options is built, and every public method
        // passes through this check.
        ObjectUtil.checkNonNull(context, "The Context is null!");
        Options.Builder builder = new Options.Builder();
        builder.context(context);
        builder.mFileName(fileName);
        builder.mKey(key);
        // The value field and its default start equal. The read methods later replace only the
        // default field, and the write methods only the value field.
        builder.strValue(strDefaultValue);
        builder.strDefaultValue(strDefaultValue);
        builder.intValue(intDefaultValue);
        builder.intDefaultValue(intDefaultValue);
        builder.longValue(longDefaultValue);
        builder.longDefaultValue(longDefaultValue);
        builder.doubleValue(doubleDefaultValue);
        builder.doubleDefaultValue(doubleDefaultValue);
        builder.floatValue(floatDefaultValue);
        builder.floatDefaultValue(floatDefaultValue);
        builder.boolValue(boolDefaultValue);
        builder.boolDefaultValue(boolDefaultValue);
        // The builder leaves the action unset. Each caller assigns mAction directly on the built
        // record, which works because the outer class can reach the nested class's private fields.
        return builder.build();
    }

    /**
     * Runs the single read or write named by options.getAction() against the preferences file and
     * returns the same Options instance it received. A read stores its result in the matching
     * value field, while a write leaves the record as it was. All calls that can fail sit inside
     * the try block, so failures are printed rather than thrown to callers.
     */
    private static Options prepareSharedPreferences(Options options) {
        Context context = null;

        // 判断key和context是否为空，返回记录对象
        if (options == null
                || (context = options.getContext()) == null
                || StringUtil.isBlank(options.getKey())) {
            // With a null record, a null context or a blank key, nothing is read or written and
            // the record comes back as built. Get callers then see whatever value field was
            // preset.
            return options;
        }

        // 判断文件名是否为空
        String fileName = !StringUtil.isBlank(options.getFileName())
                ? options.getFileName()
                : QX_SP_FILENAME;

        try {
            // 读取数据
            String key = options.getKey();
            // MODE_PRIVATE keeps the file private to the calling app. For one file name,
            // getSharedPreferences returns one shared instance per process, so values written by
            // the set methods are visible to later get calls.
            SharedPreferences preferences = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
            // An editor is created even for read actions, where it simply goes unused.
            SharedPreferences.Editor editor = preferences.edit();

            // 根据实际情况选择操作
            switch (options.getAction()) {
                // Removing a key that is not present changes nothing, but the commit below still
                // runs.
                case ACTION_REMOVE:
                    editor.remove(key);
                    // commit applies the change synchronously before returning, so a get issued
                    // after this method finishes sees the new state.
                    editor.commit();
                    break;
                case ACTION_SET_STRING:
                    editor.putString(key, options.getStrValue());
                    editor.commit();
                    break;
                case ACTION_GET_STRING:
                    // The stored default is passed to getString, so a missing key yields the
                    // caller's default. For example, getPreferStr(ctx, "token", "none") on a file
                    // without "token" returns "none".
                    options.strValue = preferences.getString(key, options.getStrDefaultValue());
                    break;
                case ACTION_SET_INT:
                    editor.putInt(key, options.getIntValue());
                    editor.commit();
                    break;
                case ACTION_GET_INT:
                    // If the key holds a value of another type, such as a string saved under the
                    // same name, getInt throws ClassCastException. The catch below swallows it and
                    // intValue keeps its preset value.
                    options.intValue = preferences.getInt(key, options.getIntDefaultValue());
                    break;
                case ACTION_SET_LONG:
                    editor.putLong(key, options.getLongValue());
                    editor.commit();
                    break;
                case ACTION_GET_LONG:
                    // For a missing key getLong returns the default. For example,
                    // getPreferLong(ctx, "ts") returns 0 when "ts" was never written.
                    options.longValue = preferences.getLong(key, options.getLongDefaultValue());
                    break;
                case ACTION_SET_FLOAT:
                    editor.putFloat(key, options.getFloatValue());
                    editor.commit();
                    break;
                case ACTION_GET_FLOAT:
                    // A stored int is not converted to float here. getFloat throws
                    // ClassCastException for it, which the catch below swallows.
                    options.floatValue = preferences.getFloat(key, options.getFloatDefaultValue());
                    break;
                case ACTION_SET_BOOL:
                    editor.putBoolean(key, options.isBoolValue());
                    editor.commit();
                    break;
                case ACTION_GET_BOOL:
                    options.boolValue = preferences.getBoolean(key, options.isBoolDefaultValue());
                    break;
            }
        } catch (Exception e) {
            // Only a stack trace is printed. Reads then keep the values already in the record, and
            // writes leave the file as it was.
            e.printStackTrace();
        }
        // Returning the same instance lets the get methods read the value field straight off the
        // result.
        return options;
    }

    /**
     * 从context中删除Preferer中的一个数据信息(文件名：qxwz_sdk_sp)
     *
     * @param context 上下文
     * @param key     key 保存数据的唯一标识
     */
    public static void delPrefer(Context context, String key) {
        // Delegates with the default file name, so only the entry in "qxwz_sdk_sp" is removed.
        delPrefer(context, QX_SP_FILENAME, key);
    }

    /**
     * 删除Preferer中一个数据信息(文件名：fileName)
     *
     * @param context  上下文
     * @param fileName SharedPreferer文件名
     * @param key      保存数据的唯一标识
     */
    public static void delPrefer(Context context, String fileName, String key) {
        // createOptions checks the context and builds the record. The action must be set after
        // that and before prepareSharedPreferences, because the switch selects on it.
        Options options = createOptions(context, fileName, key);
        options.mAction = ACTION_REMOVE;
        prepareSharedPreferences(options);
    }

    /**
     * 从context中获取一个字符串信息(文件名：qxwz_sdk_sp)
     *
     * @param context 上下文
     * @param key     保存数据的唯一标识
     * @return 需要获取的字符串
     */
    public static String getPreferStr(Context context, String key) {
        // The default here is an empty string, so a missing key returns "" rather than null.
        return getPreferStr(context, QX_SP_FILENAME, key, "");
    }

    /**
     * 获取Preferer中指定的数据信息(文件名：qxwz_sdk_sp)
     *
     * @param context      上下文
     * @param key          保存数据的唯一标识
     * @param defaultValue 保存数据的默认值
     * @return 需要获取的字符串
     */
    public static String getPreferStr(Context context, String key, String defaultValue) {
        return getPreferStr(context, QX_SP_FILENAME, key, defaultValue);
    }

    /**
     * 获取Preferer中指定的数据信息
     *
     * @param context      上下文
     * @param fileName     SharedPreferer文件名
     * @param key          保存数据的唯一标识
     * @param defaultValue 保存数据的默认值
     * @return 需要获取的字符串
     */
    public static String getPreferStr(Context context, String fileName, String key, String defaultValue) {
        Options options = createOptions(context, fileName, key);
        options.mAction = ACTION_GET_STRING;
        // Only the default field is replaced, and prepareSharedPreferences hands it to getString
        // as the fallback.
        options.strDefaultValue = defaultValue;
        options = prepareSharedPreferences(options);
        // prepareSharedPreferences returns the record it was given, so the result is read from
        // strValue on that record.
        return options != null ? options.getStrValue() : "";
    }

    /**
     * 向context中保存一个字符串信息
     *
     * @param context 上下文
     * @param key     保存数据的唯一标识
     * @param value   需要保存数据的值
     */
    public static void setPreferStr(Context context, String key, String value) {
        setPreferStr(context, QX_SP_FILENAME, key, value);
    }

    /**
     * 保存Preferer中指定的数据信息
     *
     * @param context  上下文
     * @param fileName SharedPreferer文件名
     * @param key      保存数据的唯一标识
     * @param value    需要保存数据的值
     */
    public static void setPreferStr(Context context, String fileName, String key, String value) {
        Options options = createOptions(context, fileName, key);
        options.mAction = ACTION_SET_STRING;
        options.strValue = value;
        prepareSharedPreferences(options);
    }

    /**
     * 从context中获取一个布尔值(文件名：qxwz_sdk_sp)
     *
     * @param context 上下文
     * @param key     保存数据的唯一标识
     * @return 需要获取的布尔值
     */
    public static boolean getPreferBool(Context context, String key) {
        // Returns false when the key is absent.
        return getPreferBool(context, QX_SP_FILENAME, key, false);
    }

    /**
     * 获取Preferer中一个数据信息(文件名：qxwz_sdk_sp)
     *
     * @param context      上下文
     * @param key          保存数据的唯一标识
     * @param defaultValue 保存数据的默认值
     * @return 需要获取的布尔值
     */
    public static boolean getPreferBool(Context context, String key, boolean defaultValue) {
        return getPreferBool(context, QX_SP_FILENAME, key, defaultValue);
    }

    public static boolean getPreferBool(Context context, String fileName, String key, boolean defaultValue) {
        Options options = createOptions(context, fileName, key);
        options.mAction = ACTION_GET_BOOL;
        // boolDefaultValue is the fallback that the ACTION_GET_BOOL case passes to getBoolean.
        options.boolDefaultValue = defaultValue;
        options = prepareSharedPreferences(options);
        // The result comes from boolValue, the field that the ACTION_GET_BOOL case fills.
        return options != null ? options.isBoolValue() : false;
    }

    /**
     * 向相关的context中保存一个布尔值(文件名：qxwz_sdk_sp)
     *
     * @param context 上下文
     * @param key     保存数据的唯一标识
     * @param value   需要保存的布尔值
     */
    public static void setPreferBool(Context context, String key, boolean value) {
        setPreferBool(context, QX_SP_FILENAME, key, value);
    }

    /**
     * 保存Preferer中一个数据信息(文件名：fileName)
     *
     * @param context  上下文
     * @param fileName SharedPreferer文件名
     * @param key      保存数据的唯一标识
     * @param value    需要保存的布尔值
     */
    public static void setPreferBool(Context context, String fileName, String key, boolean value) {
        Options options = createOptions(context, fileName, key);
        options.mAction = ACTION_SET_BOOL;
        // The value goes into boolValue, the field that the ACTION_SET_BOOL case passes to
        // putBoolean.
        options.boolValue = value;
        prepareSharedPreferences(options);
    }

    /**
     * 从context中获取一个整数(文件名：qxwz_sdk_sp)
     *
     * @param context 上下文
     * @param key     保存数据的唯一标识
     * @return 需要获取的整数，不存在时为-1
     */
    public static int getPreferInt(Context context, String key) {
        // Returns -1 when the key is absent. For example, getPreferInt(ctx, "count") on a file
        // without "count" returns -1.
        return getPreferInt(context, QX_SP_FILENAME, key, -1);
    }

    public static int getPreferInt(Context context, String key, int defaultValue) {
        return getPreferInt(context, QX_SP_FILENAME, key, defaultValue);
    }

    /**
     * 获取Preferer中指定的数据信息
     *
     * @param context      上下文
     * @param fileName     SharedPreferer文件名
     * @param key          保存数据的唯一标识
     * @param defaultValue 保存数据的默认值
     * @return 需要获取的整数
     */
    public static int getPreferInt(Context context, String fileName, String key, int defaultValue) {
        Options options = createOptions(context, fileName, key);
        options.mAction = ACTION_GET_INT;
        options.intDefaultValue = defaultValue;
        options = prepareSharedPreferences(options);
        // defaultValue is returned only if the record comes back null. Otherwise the result is
        // read from intValue on the returned record.
        return options != null ? options.getIntValue() : defaultValue;
    }


    /**
     * 向相关的context中保存一个数字(文件名：qxwz_sdk_sp)
     *
     * @param context 上下文
     * @param key     保存数据的唯一标识
     * @param value   需要保存数据的值
     */
    public static void setPreferInt(Context context, String key, int value) {
        setPreferInt(context, QX_SP_FILENAME, key, value);
    }

    /**
     * 保存Preferer中一个数据信息(文件名：fileName)
     *
     * @param context  上下文
     * @param fileName SharedPreferer文件名
     * @param key      保存数据的唯一标识
     * @param value    需要保存的数字
     */
    public static void setPreferInt(Context context, String fileName, String key, int value) {
        Options options = createOptions(context, fileName, key);
        options.mAction = ACTION_SET_INT;
        options.intValue = value;
        prepareSharedPreferences(options);
    }

    /**
     * 从context中获取一个长整数(文件名：qxwz_sdk_sp)
     *
     * @param context 上下文
     * @param key     保存数据的唯一标识
     * @return 需要获取的长整数，不存在时为0
     */
    public static long getPreferLong(Context context, String key) {
        // Returns 0L when the key is absent.
        return getPreferLong(context, QX_SP_FILENAME, key, 0L);
    }

    public static long getPreferLong(Context context, String key, long defaultValue) {
        return getPreferLong(context, QX_SP_FILENAME, key, defaultValue);
    }

    /**
     * 获取Preferer中指定的数据信息
     *
     * @param context      上下文
     * @param fileName     SharedPreferer文件名
     * @param key          保存数据的唯一标识
     * @param defaultValue 保存数据的默认值
     * @return 需要获取的长整数
     */
    public static long getPreferLong(Context context, String fileName, String key, long defaultValue) {
        Options options = createOptions(context, fileName, key);
        options.mAction = ACTION_GET_LONG;
        options.longDefaultValue = defaultValue;
        options = prepareSharedPreferences(options);
        return options != null ? options.getLongValue() : defaultValue;
    }


    /**
     * 向相关的context中保存一个数字
     *
     * @param context 上下文
     * @param key     保存数据的唯一标识
     * @param value   需要保存数据的值
     */
    public static void setPreferLong(Context context, String key, long value) {
        setPreferLong(context, QX_SP_FILENAME, key, value);
    }

    /**
     * 保存Preferer中一个数据信息
     *
     * @param context  上下文
     * @param fileName SharedPreferer文件名
     * @param key      保存数据的唯一标识
     * @param value    需要保存的数字
     */
    public static void setPreferLong(Context context, String fileName, String key, long value) {
        Options options = createOptions(context, fileName, key);
        options.mAction = ACTION_SET_LONG;
        options.longValue = value;
        prepareSharedPreferences(options);
    }


    /**
     * 从context中获取一个Float信息(文件名：qxwz_sdk_sp)
     *
     * @param context 上下文
     * @param key     保存数据的唯一标识
     * @return 需要获取的浮点数
     */
    public static float getPreferFloat(Context context, String key) {
        // The int literal 0 widens to 0.0f and goes to the three-argument overload, which adds the
        // default file name.
        return getPreferFloat(context, key, 0);
    }

    public static float getPreferFloat(Context context, String key, float defaultValue) {
        return getPreferFloat(context, QX_SP_FILENAME, key, defaultValue);
    }

    /**
     * 获取Preferer中指定的数据信息
     *
     * @param context      上下文
     * @param fileName     SharedPreferer文件名
     * @param key          保存数据的唯一标识
     * @param defaultValue 保存数据的默认值
     * @return 需要获取的浮点数
     */
    public static float getPreferFloat(Context context, String fileName, String key, float defaultValue) {
        Options options = createOptions(context, fileName, key);
        options.mAction = ACTION_GET_FLOAT;
        options.floatDefaultValue = defaultValue;
        options = prepareSharedPreferences(options);
        // The result is read from floatValue, which the ACTION_GET_FLOAT case sets from getFloat.
        return options != null ? options.getFloatValue() : defaultValue;
    }


    /**
     * 向相关的context中保存一个数字(文件名：qxwz_sdk_sp)
     *
     * @param context 上下文
     * @param key     保存数据的唯一标识
     * @param value   需要保存数据的值
     */
    public static void setPreferFloat(Context context, String key, float value) {
        setPreferFloat(context, QX_SP_FILENAME, key, value);
    }

    /**
     * 保存Preferer中一个数据信息(文件名：fileName)
     *
     * @param context  上下文
     * @param fileName SharedPreferer文件名
     * @param key      保存数据的唯一标识
     * @param value    需要保存的数字
     */
    public static void setPreferFloat(Context context, String fileName, String key, float value) {
        Options options = createOptions(context, fileName, key);
        options.mAction = ACTION_SET_FLOAT;
        // floatValue feeds putFloat in the ACTION_SET_FLOAT case. Values are stored at float
        // precision, so a double must be narrowed by the caller.
        options.floatValue = value;
        prepareSharedPreferences(options);
    }

    /**
     * 将Object序列化后用base64编码成String（所有类必须实现序列化）
     *
     * @param object 需要保存的对象
     * @return 保存数据的String
     */
    private static String Object2String(Object object) {
        // Serialization writes into this in-memory buffer, whose bytes are then Base64-encoded. No
        // file or network stream is involved.
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        ObjectOutputStream objectOutputStream = null;

        try {
            // The constructor writes the serialization stream header first, so even a null object
            // produces a non-empty string.
            objectOutputStream = new ObjectOutputStream(byteArrayOutputStream);
            objectOutputStream.writeObject(object);
            // Base64.DEFAULT output can contain line breaks. String2Object decodes with the same
            // DEFAULT flag.
            String objectStr = new String(Base64.encode(byteArrayOutputStream.toByteArray(),
                    Base64.DEFAULT));
            objectOutputStream.close();
            return objectStr;
        } catch (IOException e) {
            e.printStackTrace();
            // If a class in the object graph is not Serializable, writeObject throws
            // NotSerializableException, which is an IOException. The caller then receives null,
            // and saveObject passes that null on to putString.
            return null;
        }
    }

    /**
     * 将base64编码的String解码并反序列化成Object（所有类必须实现序列化）
     *
     * @param objectString 保存数据的String
     * @return 保存的标准对象
     */
    private static Object String2Object(String objectString) {
        // Base64 text is plain ASCII, so converting it to bytes with the platform charset gives
        // the same bytes in any ASCII-compatible encoding.
        byte[] mobileBytes = Base64.decode(objectString.getBytes(),
                Base64.DEFAULT);
        ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(
                mobileBytes);

        try {
            // An empty input string decodes to zero bytes, so this constructor cannot read a
            // stream header and throws. The catch below turns that into null.
            ObjectInputStream objectInputStream = new ObjectInputStream(
                    byteArrayInputStream);
            Object obj = objectInputStream.readObject();
            objectInputStream.close();
            return obj;
        } catch (Exception e) {
            e.printStackTrace();
            // Any deserialization failure, including a class that cannot be found, returns null
            // instead of throwing.
            return null;
        }
    }

    /**
     * 保存对象
     *
     * @param context  上下文
     * @param fileName SharedPreferer文件名
     * @param key      保存数据的唯一标识
     * @param value    需要保存的对象
     */
    public static void saveObject(Context context, String fileName, String key, Object value) {
        // Serializes value to a Base64 string and stores it under key in fileName through
        // setPreferStr.
        setPreferStr(context, fileName, key, Object2String(value));
    }

    /**
     * 保存对象
     *
     * @param context 上下文
     * @param key     保存数据的唯一标识
     * @param value   需要保存的对象
     */
    public static void saveObject(Context context, String key, Object value) {
        // Uses the default file, so objects saved here are read back with getObject(context, key,
        // clazz).
        setPreferStr(context, key, Object2String(value));
    }


    /**
     * 获取一个对象
     *
     * @param context  上下文
     * @param fileName SharedPreferer文件名
     * @param key      保存数据的唯一标识
     * @param clazz    需要获取类型的Class
     * @param <T>      传入的泛型
     * @return 保存的对象，读取失败时为null
     */
    public static <T> T getObject(Context context, String fileName, String key, Class<T> clazz) {
        // A missing key yields "" here, which String2Object turns into null, so the method returns
        // null for an absent object.
        String objectString = getPreferStr(context, fileName, key, "");
        // clazz.cast passes null through unchanged, but throws ClassCastException when the decoded
        // object is of another type.
        if (objectString != null)
            return clazz.cast(String2Object(objectString));
        return null;
    }

    /**
     * 获取一个对象
     *
     * @param context 上下文
     * @param key     保存数据的唯一标识
     * @param clazz   需要获取类型的Class
     * @param <T>     传入的泛型
     * @return 保存的对象，读取失败时为null
     */
    public static <T> T getObject(Context context, String key, Class<T> clazz) {
        // Reads from the default file, matching saveObject(context, key, value).
        String objectString = getPreferStr(context, key);
        if (objectString != null)
            return clazz.cast(String2Object(objectString));
        return null;
    }

    /**
     * A mutable record that carries one request into prepareSharedPreferences and carries its
     * result back out. The context and file name pick the preferences file, mAction picks the
     * operation and mKey the entry. Each type has a value field, holding either the value to write
     * or the read result, and a default field.
     */
    private static class Options {

        /**
         * Holds the application context supplied by the builder, not the caller's original
         * context.
         */
        private Context mContext;
        private String mFileName;

        /**
         * Set directly by the outer class after build, and read by the switch in
         * prepareSharedPreferences.
         */
        private String mAction;
        private String mKey;

        private String strValue;
        private String strDefaultValue;
        private int intValue;
        private int intDefaultValue;
        private long longValue;
        private long longDefaultValue;
        private float floatValue;
        private float floatDefaultValue;
        private double doubleValue;
        private double doubleDefaultValue;
        private boolean boolValue;
        private boolean boolDefaultValue;
        /**
         * Copies every builder field, so the built record no longer depends on the builder.
         */
        private Options(Builder builder) {
            mContext = builder.mContext;
            mFileName = builder.mFileName;

            mAction = builder.mAction;
            mKey = builder.mKey;

            strValue = builder.strValue;
            strDefaultValue = builder.strDefaultValue;

            intValue = builder.intValue;
            intDefaultValue = builder.intDefaultValue;

            longValue = builder.longValue;
            longDefaultValue = builder.longDefaultValue;

            floatValue = builder.floatValue;
            floatDefaultValue = builder.floatDefaultValue;
            doubleValue = builder.doubleValue;
            doubleDefaultValue = builder.doubleDefaultValue;

            boolValue = builder.boolValue;
            boolDefaultValue = builder.boolDefaultValue;
        }

        public Context getContext() {
            return mContext;
        }

        public String getFileName() {
            return mFileName;
        }

        public String getAction() {
            return mAction;
        }

        public String getKey() {
            return mKey;
        }

        public String getStrValue() {
            return strValue;
        }

        public String getStrDefaultValue() {
            return strDefaultValue;
        }

        public int getIntValue() {
            return intValue;
        }

        public int getIntDefaultValue() {
            return intDefaultValue;
        }

        public long getLongValue() {
            return longValue;
        }

        public long getLongDefaultValue() {
            return longDefaultValue;
        }

        public float getFloatValue() {
            return floatValue;
        }

        public float getFloatDefaultValue() {
            return floatDefaultValue;
        }

        public double getDoubleValue() {
            return doubleValue;
        }

        public double getDoubleDefaultValue() {
            return doubleDefaultValue;
        }

        public boolean isBoolValue() {
            return boolValue;
        }

        public boolean isBoolDefaultValue() {
            return boolDefaultValue;
        }

        /**
         * A fluent builder whose setters each return this, so calls can chain. createOptions calls
         * its setters one at a time on a single instance.
         */
        public static class Builder {
            private Context mContext;
            private String mFileName;

            private String mAction;
            private String mKey;

            private String strValue;
            private String strDefaultValue;
            private int intValue;
            private int intDefaultValue;
            private long longValue;
            private long longDefaultValue;
            private float floatValue;
            private float floatDefaultValue;
            private double doubleValue;
            private double doubleDefaultValue;
            private boolean boolValue;
            private boolean boolDefaultValue;

            public Builder() {
            }

            public Builder mAction(String action) {
                mAction = action;
                return this;
            }

            public Builder context(Context context) {
                // Storing the application context lets a record avoid holding a short-lived caller
                // such as an Activity. A null context leaves mContext null, which
                // prepareSharedPreferences treats as nothing to do.
                if (context != null)
                    mContext = context.getApplicationContext();
                return this;
            }

            public Builder mFileName(String fileName) {
                mFileName = fileName;
                return this;
            }

            public Builder mKey(String key) {
                mKey = key;
                return this;
            }

            public Builder strValue(String value) {
                strValue = value;
                return this;
            }

            public Builder strDefaultValue(String value) {
                strDefaultValue = value;
                return this;
            }

            public Builder intValue(int value) {
                intValue = value;
                return this;
            }

            public Builder intDefaultValue(int value) {
                intDefaultValue = value;
                return this;
            }

            public Builder longValue(long value) {
                longValue = value;
                return this;
            }

            public Builder longDefaultValue(long value) {
                longDefaultValue = value;
                return this;
            }

            public Builder floatValue(float value) {
                floatValue = value;
                return this;
            }

            public Builder floatDefaultValue(float value) {
                floatDefaultValue = value;
                return this;
            }


            public Builder doubleValue(double value) {
                doubleValue = value;
                return this;
            }

            public Builder doubleDefaultValue(double value) {
                doubleDefaultValue = value;
                return this;
            }

            public Builder boolValue(boolean value) {
                boolValue = value;
                return this;
            }

            public Builder boolDefaultValue(boolean value) {
                boolDefaultValue = value;
                return this;
            }

            /**
             * Each call makes a new Options from the builder's current fields.
             */
            public Options build() {
                return new Options(this);
            }
        }
    }
}
