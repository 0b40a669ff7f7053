/*
 * Builds a sample JSON document from two name/sex/age maps and a FarmProjInfo bean, prints each
 * stage, and parses it back; main chains BuildJson into ParseJson. The bean goes out through
 * JsonHelper.toJSON and comes back through JsonHelper.toJavaBean, so ParseJson only works if
 * BuildJson stores it under "employee". The list methods turn a response into beans: each expects
 * an object whose "list" array holds one object per entry and copies fixed keys into the bean's
 * setters.
 */
package com.torbetra.util;

import com.torbetra.cloud.data.FarmProjInfo;
import com.torbetra.cloud.data.FileInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {
	public static String BuildJson() throws JSONException {
		JSONObject root = new JSONObject();

		// 加入Map类型对象数据
		Map map1 = new HashMap();
		map1.put("name", "Alexia");
		map1.put("sex", "female");
		map1.put("age", "23");
		Map map2 = new HashMap();
		map2.put("name", "Edward");
		map2.put("sex", "male");
		map2.put("age", "24");
		List<Map> maps = new ArrayList<Map>();
		maps.add(map1);
		maps.add(map2);

		// 加入Employee对象数据
		FarmProjInfo e = new FarmProjInfo();
		e.setName("sample");
		e.setUpdateTime("female");
		e.setId(24);

		// 构造包含所有数据的JSON格式数据
		JSONArray array = new JSONArray();
		// Only map1 is put into the array, so ParseJson's read of element 0 yields the first map's
		// values.
		array.put(map1);

		System.out.println("JSONArray对象数据格式：");
		System.out.println(array.toString());

		JSONObject employee = JsonHelper.toJSON(e);

		System.out.println("\n仅含Employee对象的Json数据格式：");
		System.out.println(employee.toString());

		root.put("map", array);
		// The employee is stored as its JSON text, not as a nested object, which is why ParseJson
		// reads it with getString and parses it a second time.
		root.put("employee", employee.toString());

		System.out.println("\n最终构造的JSON数据格式：");
		System.out.println(root.toString());

		return root.toString();
	}

	public static void ParseJson(String jsondata) throws JSONException {
		JSONObject root = new JSONObject(jsondata);

		// 解析出Map类型的对象数据
		JSONArray array = root.getJSONArray("map");
		System.out.println("\n将Json数据解析为Map：");
		// getInt accepts an age stored as the string "23" because org.json converts numeric
		// strings when a number is asked for.
		System.out.println("name: " + array.getJSONObject(0).getString("name")+ " sex: " + array.getJSONObject(0).getString("sex")+ " age: " + array.getJSONObject(0).getInt("age"));

		// 解析出Employee类型的对象
		String employeeJson = root.getString("employee");
		FarmProjInfo e = new FarmProjInfo();
		JsonHelper.toJavaBean(e, employeeJson);

		System.out.println("\n将Json数据解析为Employee对象：");
		// The bean comes back through its setters, the id converted from the text that
		// toMap(String) gives.
		System.out.println("name: " + e.getName() + " sex: " + e.getUpdateTime() + " age: " + e.getUploaderName());
	}
	
	/**
	 * Acts only on resultcode 200 or 202, reading the first element of "result" or the "reason"
	 * text. A missing key or malformed text ends in a printed JSONException, and null input does
	 * nothing.
	 */
	public static void ParseJson1(String xml) { 
		JSONObject json = null;
		if (xml != null) {
			
			try {
				json = new JSONObject(xml);
				
				int code = json.getInt("resultcode");        
				if (code == 200) {
					JSONArray resultObj;
					JSONObject resultArrayobj;

					resultObj = json.getJSONArray("result");

					resultArrayobj=resultObj.getJSONObject(0);

				} else if (code == 202) {
					String errorReason=json.getString("reason");
				} 
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	public static void main(String[] args) throws JSONException {    
		String jsondata = BuildJson();

		ParseJson(jsondata);
	}
	
	public static List<FileInfo> projFileInfosFromJson(String json) {

		List<FileInfo> list = new ArrayList<FileInfo>();
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(json);
			JSONArray jsonArray = jsonObject.getJSONArray("list");

			// A JSONException on any entry, such as a missing key, leaves the loop, so the list
			// holds only the entries read before it. An element that is not an object throws
			// ClassCastException, which is not caught.
			for (int i = 0; i < jsonArray.length(); i++) {
				jsonObject = (JSONObject) jsonArray.get(i);
				int id = jsonObject.getInt("文件ID");
				String name = jsonObject.getString("文件名称");
				int length = jsonObject.getInt("文件大小");
				

				FileInfo info = new FileInfo();
				info.setFileId(id);
				info.setFileName(name);
				info.setFileLength(length);

				list.add(info);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return list;
	}
	
	/**
	 * Same parse as projFileInfosFromJson, with five keys per entry; the distance is read with
	 * getDouble, so a numeric string also works.
	 */
	public static List<FarmProjInfo> projInfosFromJson(String json) {

		List<FarmProjInfo> list = new ArrayList<FarmProjInfo>();
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(json);
			JSONArray jsonArray = jsonObject.getJSONArray("list");

			for (int i = 0; i < jsonArray.length(); i++) {
				jsonObject = (JSONObject) jsonArray.get(i);
				int id = jsonObject.getInt("项目ID");
				String name = jsonObject.getString("项目名称");
				String time = jsonObject.getString("更新日期");
				String uploaderName = jsonObject.getString("上传者名称");
				double distance = jsonObject.getDouble("距离");

				FarmProjInfo info = new FarmProjInfo();
				info.setId(id);
				info.setName(name);
				info.setUpdateTime(time);
				info.setUploaderName(uploaderName);
				info.setDistance(distance);

				list.add(info);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return list;
	}
}
