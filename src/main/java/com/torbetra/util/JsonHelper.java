package com.torbetra.util;

import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Converts between JavaBeans, Maps and JSON using only the getters and setters declared on the
 * object's own class; inherited accessors are not seen.
 */
public class JsonHelper {

	/**
	 * JavaBean转化为json
	 * 
	 * @param object
	 * @return
	 */
	public static JSONObject toJSON(Object object) {

		return new JSONObject(toMap(object));
	}

	/**
	 * JavaBean转化为Map   注意被转化的javabean必须有setter getter方法，否则无法识别
	 * 
	 * @param object
	 * @return
	 */
	public static Map toMap(Object object) {
		HashMap data = new HashMap();
		// 获取getter方法
		for (java.lang.reflect.Method method : object.getClass().getDeclaredMethods()) {
			try {
				if (method.getName().startsWith("get")) {
					String key = method.getName();
					// For "getName" this gives "Name", then "name" on the next line; a method
					// named just "get" yields an empty key and fails at charAt(0).
					key = key.substring(key.indexOf("get") + 3);
					key = key.toLowerCase().charAt(0) + key.substring(1);
					Object value = method.invoke(object, (Object[]) null);

					// Every value is stored as a string, and null becomes "", so numeric or nested
					// types do not survive the round trip.
					data.put(key, value == null ? "" : value.toString());
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		return data;
	}

	/**
	 * Map 转换为javabean
	 * 
	 * 注意 JavaBean必须有getter/setter方法，否则无法识别
	 * 
	 * @param object
	 * @param data
	 * @return
	 */
	public static Object toJavaBean(Object object, Map data) {
		// 获取set方法
		for (java.lang.reflect.Method method : object.getClass().getDeclaredMethods()) {
			try {
				if (method.getName().startsWith("set")) {
					String field = method.getName();
					field = field.substring(field.indexOf("set") + 3);
					field = field.toLowerCase().charAt(0) + field.substring(1);
					// A missing key passes null, which fails for primitive setters, and that
					// exception is swallowed, leaving the field unchanged. Text for a number or
					// boolean setter is converted with its type's valueOf first.
					Object value = data.get(field);
					Class<?> type = method.getParameterTypes()[0];
					if (value instanceof String && type != String.class && type != Object.class) {
						Class<?> box = type.isPrimitive() ? Array.get(Array.newInstance(type, 1), 0).getClass() : type;
						value = box.getMethod("valueOf", String.class).invoke(null, value);
					}
					method.invoke(object, new Object[] { value });
				}
			} catch (Exception ex) {
			}
		}
		return object;
	}

	/**
	 * json字符串 转换为javabean
	 * 
	 * 注意 JavaBean必须有getter/setter方法，否则无法识别
	 * 
	 * @param object
	 * @param jsonData
	 * @throws JSONException
	 */
	public static void toJavaBean(Object object, String jsonData) throws JSONException {
		// 将json字符串转换成Map
		Map data = toMap(new JSONObject(jsonData).toString());
		toJavaBean(object, data);
	}

	/**
	 * json字符串 转换为Map
	 * 
	 * @param jsonData
	 * @return
	 * @throws JSONException
	 */
	public static Map toMap(String jsonData) throws JSONException {
		JSONObject jsonObject = new JSONObject(jsonData);
		Map data = new HashMap();
		Iterator<String> keys = jsonObject.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			// getString turns every value into text; toJavaBean converts it back for number and
			// boolean setters.
			data.put(key, jsonObject.getString(key));
		}
		return data;
	}
}
