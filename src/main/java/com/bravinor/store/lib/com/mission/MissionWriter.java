/*
 * Builds a tab-separated waypoint text in one shared buffer and then saves it as a file. The
 * append methods are writeSpace, writeBreakpoint, writeRoutePlain, writeRtkBasePoint and
 * writeRallyPoint; each adds rows that end with a type tag and CRLF. writeDataToFile must come
 * after them: it writes a header, optional setting rows, then the whole buffer. The buffer is not
 * cleared when it is saved, so later appends add to the rows already written. writeParameters and
 * saveRtkBasePoint write their own comma-separated files directly and do not touch the buffer.
 */
package com.bravinor.store.lib.com.mission;

import android.content.Context;

import com.bravinor.store.lib.com.api.EntityState;
import com.bravinor.store.lib.com.mission.item.MissionItemProxy;
import com.bravinor.store.lib.com.o3dr.android.service.coordinate.LatLongAlt;
import com.bravinor.store.lib.com.o3dr.android.service.drone.mission.Mission;
import com.bravinor.store.lib.com.o3dr.android.service.drone.mission.item.MissionItem;
import com.bravinor.store.lib.com.o3dr.android.service.util.MissionUtil;
import com.bravinor.store.lib.mavlink.common.msg_mission_item_breakpoint;
import com.bravinor.store.lib.util.RallyPoint;
import com.bravinor.store.lib.util.RtkPoint;
import com.bravinor.store.lib.util.file.FileManager;
import com.bravinor.store.lib.util.file.FileStream;
import com.bravinor.store.lib.util.prefs.ParamEntity;

import java.io.BufferedWriter;
import java.util.List;

public class MissionWriter {
	/**
	 * ENTER ends every row in the buffer, and EMPTY (a tab) follows each field.
	 */
	private final String ENTER = "\r\n";
	private final String EMPTY = "\t";
	/**
	 * Commas separate values only in the parameter file and the standalone RTK base file, not in
	 * the waypoint buffer.
	 */
	private static final String DOT = ",";
	private StringBuilder sbData = new StringBuilder();
	/**
	 * DEFAULT is eight "0" fields, each followed by a tab, that fill the leading columns of space
	 * rows and rally rows.
	 */
	private final String DEFAULT = "0"+EMPTY+"0"+EMPTY+"0"+EMPTY+"0"+EMPTY+"0"+EMPTY+"0"+EMPTY+"0"+EMPTY+"0"+EMPTY;
	 
	 
	/**
	 * Returns false if external storage is unavailable or if saveParametersFile throws for any
	 * reason. The FileManager.TAG_PS suffix is added only when the path does not already end with
	 * it.
	 */
	public boolean writeParameters(String path,String[] parameters){
		if(!FileManager.isExternalStorageAvailable()) return false;
		if(!path.endsWith(FileManager.TAG_PS)){
			path = path + FileManager.TAG_PS;
		}
		try {
			saveParametersFile(path, parameters);
		    return true;
		} catch (Exception e) {
			return false;
		}
	}
 
	
	/**
	 * Appends one row per item that has a coordinate. The row holds DEFAULT, latitude, longitude,
	 * 0, rtkType, dep, state, 1 and the prefix. Type 0 tags rows "PP" and type 2 tags them "CU",
	 * both reading workDep. Type 1 reads obDep, and its prefix carries the mission index before
	 * "OP". Any other type leaves prefix and state empty.
	 */
	public void writeSpace(Mission mMission,int type){
		List<MissionItem> missionItems = mMission.getMissionItems();
		int size = missionItems.size();
		String state = "";
		for (int i = 0; i < size; i++) {
			MissionItem.SpatialItem spatialItem;
			LatLongAlt coord;
			try {
			    // A ClassCastException here, or an exception from getCoordinate, moves on to the
			    // next item without writing a row.
			    spatialItem = (MissionItem.SpatialItem) missionItems.get(i);
			    coord = spatialItem.getCoordinate(); 
			} catch (Exception e) {
				// items without a coordinate are skipped
				continue;
			}

				String prefix = "";
				String dep = "",rtkType="";

				if(type == 0){//work
					prefix = "PP";
					// The workDep and obDep lists are indexed by the item's position in the whole
					// mission, skipped items included, so entries must line up with
					// getMissionItems order.
					if(EntityState.getInstance().workDep.size() <= i ){
						dep = "";
					}else{
						rtkType = EntityState.getInstance().workDep.get(i).get("rtkType");
						dep = EntityState.getInstance().workDep.get(i).get("dep");
					}
					state = "";
				}else if(type == 1){//obs
					// For index 3 the prefix is "3\tOP", so obstacle rows carry one more
					// tab-separated field than work rows.
					prefix = mMission.getIndex()+"\t"+"OP";
					// Obstacle state adds three fields: the isCircle value, the radius and the
					// literal "yuan".
					state = mMission.getIsCircle() + "\t" + mMission.getRadius() + "\t"+"yuan";
					if(EntityState.getInstance().obDep.size() > i ){
						rtkType = EntityState.getInstance().obDep.get(i).get("rtkType");
						dep = EntityState.getInstance().obDep.get(i).get("dep");
					}else{
						dep = "";
					}
				}else if(type == 2){
					if(EntityState.getInstance().workDep.size() <= i ){
						dep = "";
					}else{
						rtkType = EntityState.getInstance().workDep.get(i).get("rtkType");
						dep = EntityState.getInstance().workDep.get(i).get("dep");
					}
					prefix = "CU";
					state = "";
				}

				sbData.append(DEFAULT)
				.append(coord.getLatitude())
				.append(EMPTY)
				.append(coord.getLongitude())
				.append(EMPTY)
				.append("0")
				.append(EMPTY)
				.append(rtkType)
				.append(EMPTY)
				.append(dep)
				.append(EMPTY)
				.append(state)
				.append(EMPTY)
				.append("1")
				.append(EMPTY)
				.append(prefix)
				.append(ENTER); 
		}
	}
	
	/**
	 * Appends one "BP" row. The leading fields are 1, 0, 3, 16, 0, homeAlt and two zero values,
	 * then the message's parameters, coordinates and header fields in the order shown, then 1, 1
	 * and the tag.
	 */
	public void writeBreakpoint(msg_mission_item_breakpoint msg_mission_item,float homeAlt) {
		sbData.append("1").append(EMPTY)
				.append("0").append(EMPTY)
				.append("3").append(EMPTY)
				.append("16").append(EMPTY) // MAV_CMD_NAV_WAYPOINT
				.append("0").append(EMPTY)
				.append(homeAlt).append(EMPTY)
				.append("0.000000").append(EMPTY)
				.append("0.000000").append(EMPTY)

				.append(msg_mission_item.param1).append(EMPTY)  // param1
				.append(msg_mission_item.param2).append(EMPTY)  // param2
				.append(msg_mission_item.param3).append(EMPTY)  // param3
				.append(msg_mission_item.param4).append(EMPTY)  // param4

				.append(msg_mission_item.x).append(EMPTY)  // x = lat
				.append(msg_mission_item.y).append(EMPTY)  // y = lon
				.append(msg_mission_item.z).append(EMPTY)  // z = alt

				.append(msg_mission_item.seq).append(EMPTY)  // seq
				.append(msg_mission_item.command).append(EMPTY)  // command
				.append(msg_mission_item.target_system).append(EMPTY) // target_system
				.append(msg_mission_item.target_component).append(EMPTY)  // target_component
				.append(msg_mission_item.frame).append(EMPTY)  // frame
				.append(msg_mission_item.current).append(EMPTY)  // current
				.append(msg_mission_item.autocontinue).append(EMPTY)  // autocontinue
				.append("1").append(EMPTY)
				.append("1").append(EMPTY)
				.append("BP").append(ENTER);
	}
	
	
	
	/**
	 * Appends a home row tagged "WP" with sequence 0, the saved home latitude and longitude from
	 * ParamEntity, and altitude "0". Then it appends one "WP" row per mission item, with fields
	 * taken from MissionUtil according to the item's type.
	 */
	public void writeRoutePlain(MissionProxy mMissionProxy, Context context) {

		String homeLat = ParamEntity.getInstance(context).getHomePointLatitude();
		String homeLng = ParamEntity.getInstance(context).getHomePointLongitude();
		String homeAlt = "0" ;

		sbData.append("0").append(EMPTY)
				.append("1").append(EMPTY)
				.append("0").append(EMPTY)
				.append("51").append(EMPTY)
				.append("0").append(EMPTY)
				.append("0").append(EMPTY)
				.append("0").append(EMPTY)
				.append("0").append(EMPTY)
				.append(homeLat).append(EMPTY)
				.append(homeLng).append(EMPTY)
				.append(homeAlt).append(EMPTY)
				.append("1").append(EMPTY)
				.append("WP").append(ENTER);

		List<MissionItemProxy> items = mMissionProxy.getItems();
		int size = items.size();
		// The field array and builder are reused for every item. This is sound because addEnter
		// resets the builder and returns a new String on each call.
		String[] pStrings = new String[12];
		StringBuilder sb = new StringBuilder();
		MissionUtil mMissionUtil = new MissionUtil();
		for (int i = 0; i < size; i++) {
			MissionItem mItem = items.get(i).getMissionItem();
			int type = mMissionUtil.getType(mItem);

			// The sequence number starts at 1 because the home row written above uses 0.
			pStrings[0] = String.valueOf(i + 1);
			pStrings[1] = "0";
			pStrings[2] = "3";
			pStrings[3] = String.valueOf(type);
			pStrings[4] = String.valueOf(mMissionUtil.getParameter(type, mItem));
			pStrings[5] = String.valueOf(mMissionUtil.getSpeed(type, mItem));
			pStrings[6] = String.valueOf(mMissionUtil.getTurns(type, mItem));
			pStrings[7] = String.valueOf(mMissionUtil.getRelative(type, mItem));
			pStrings[8] = String.valueOf(mMissionUtil.getLatitude(type, mItem));
			pStrings[9] = String.valueOf(mMissionUtil.getLongitude(type, mItem));
			pStrings[10] = String.valueOf(mMissionUtil.getAltitude(type, mItem));
			pStrings[11] = "1";

			sbData.append(addEnter(sb, pStrings));
		}
	}
	/**
	 * Joins the fields, each followed by a tab, and ends with "WP" and CRLF. For example,
	 * {"1","0"} gives "1\t0\tWP\r\n".
	 */
	private String addEnter(StringBuilder sb,String[] string) {
		sb.setLength(0);
		for (String str : string) {
			sb.append(str).append(EMPTY);
		}
		sb.append("WP").append(ENTER);
		return sb.toString();
	}
	
	/**
	 * Opens the file with mode 0 and writes a header line. It then writes every parameter followed
	 * by a comma on one line with no trailing line break, so ["a","b"] becomes "a,b,".
	 */
	private static void saveParametersFile(String saveFileePathName,String[] parameters) throws Exception{
		BufferedWriter bufferedWriter = FileStream.getSaveFileStream(saveFileePathName,0);
		bufferedWriter.write("@Saved by BOYING,PARAMETERSET" + "\r\n");
		int pSize = parameters.length;
		for(int i = 0 ; i < pSize ; i ++){
			bufferedWriter.write(parameters[i] + DOT);
		}
		bufferedWriter.flush();
		bufferedWriter.close();
	}
 


	/**
	 * 写用于航点的数据
	 * @param path 数据保存的地址
	 * @param context
	 * @param MODE 文件写入模式
	 * @param isRemoveArtificial true 时同时写入作业参数
	 */
	public String writeDataToFile(String path,Context context,int MODE,boolean isRemoveArtificial){
		// The empty-buffer check comes before the storage check, so an empty buffer returns the
		// no-data message even when storage is unavailable.
		if(sbData.length() == 0)    return "没有数据被保存";
		if(!FileManager.isExternalStorageAvailable()) return "保存文件失败";
		// The FileManager.TAG_WP suffix is added only when the path does not already end with it;
		// MODE goes unchanged to FileStream.getSaveFileStream.
		if(!path.endsWith(FileManager.TAG_WP)){
			path = path + FileManager.TAG_WP;
		}
		try {
			BufferedWriter 	bufferedWriter = FileStream.getSaveFileStream(path,MODE); 
			bufferedWriter.write("@Saved by BOYING,WP" + ENTER);
			// Nine setting rows, each a value, a tab and a two-letter tag, go between the header
			// and the buffered rows. They are omitted when the flag is false.
			if(isRemoveArtificial){
				bufferedWriter.write(ParamEntity.getInstance(context).get_SPRAY_PAINTING() + EMPTY + "SW" + ENTER);//喷绘宽度
				bufferedWriter.write(ParamEntity.getInstance(context).get_SPEED_PLANNING() + EMPTY + "SP" + ENTER);//速度
				bufferedWriter.write(EntityState.getInstance().yaw + EMPTY + "HP" + ENTER);//航向角
				bufferedWriter.write(ParamEntity.getInstance(context).getIsReverse() + EMPTY + "IR" + ENTER);//反向
				bufferedWriter.write(ParamEntity.getInstance(context).getObstacleMethod() + EMPTY + "OM" + ENTER);//障碍物方式
				bufferedWriter.write(ParamEntity.getInstance(context).getWorkSpaceZoom() + EMPTY + "WR" + ENTER);//工作范围外扩
				bufferedWriter.write(ParamEntity.getInstance(context).getObstacleZoom() + EMPTY + "OE" + ENTER);//障碍物范围外扩
				bufferedWriter.write(ParamEntity.getInstance(context).getStartPoint() + EMPTY + "PN" + ENTER);//起始点
				bufferedWriter.write(EntityState.getInstance().isSweep + EMPTY + "IS" + ENTER);
			}
			// The whole buffer is written after the header and any setting rows; sbData is left
			// unchanged.
			bufferedWriter.write(sbData.toString());
			bufferedWriter.flush();
			bufferedWriter.close(); 
			return "保存文件成功 ";
		} catch (Exception e) {
			return "保存文件失败"; 
		}  
	}
	
	/**
	 * 写RTK 基准站的数据  用于RTK基准站
	 * @param path 数据保存的地址  
	 * return 1==save is success   0==the external storage is not available   2==writing failed
	 */
	public int saveRtkBasePoint(RtkPoint rtkPoint, String path){
		// Opens the file with mode 1 and writes a header plus one comma-separated line with no
		// trailing line break. The line holds latitude, longitude, height, GPS type, satellite
		// count, accuracy and EntityState's rtkFactory.
		if(!FileManager.isExternalStorageAvailable()) return 0;
		if(!path.endsWith(FileManager.TAG_RTK_BASE)){
			path = path + FileManager.TAG_RTK_BASE;
		}
		try {
			BufferedWriter 	bufferedWriter = FileStream.getSaveFileStream(path,1); 
			bufferedWriter.write("@Saved by BOYING,RTK_Base" + ENTER);
			bufferedWriter.write(rtkPoint.lat_Degrees + DOT 
									+ rtkPoint.lon_Degrees + DOT 
									+ rtkPoint.height + DOT 
									+ rtkPoint.gpsType + DOT
									+ rtkPoint.satelliteCount + DOT
									+ rtkPoint.accuracy + DOT
									+ EntityState.getInstance().rtkFactory);
			bufferedWriter.flush();
			bufferedWriter.close(); 
			return 1; 
		} catch (Exception e) {
			return 2; 
		}  
	}
	
	/**
	 * 把 RTK 基准站数据追加到航点数据中
	 * @param rtkPoint
	 */
	public void writeRtkBasePoint(RtkPoint rtkPoint){
		// Holds the same seven values as saveRtkBasePoint, but separated by tabs and tagged "RTKP"
		// in the waypoint buffer.
		sbData.append(	rtkPoint.lat_Degrees).append(EMPTY)
				.append(rtkPoint.lon_Degrees).append(EMPTY)
				.append(rtkPoint.height).append(EMPTY)
				.append(rtkPoint.gpsType).append(EMPTY)
				.append(rtkPoint.satelliteCount).append(EMPTY)
				.append(rtkPoint.accuracy).append(EMPTY)
				.append(EntityState.getInstance().rtkFactory).append(EMPTY)
				.append("RTKP").append(ENTER);
	}
	
	
	/**
	 * Appends one "RP" row per rally point, using rullDep entries matched by list index.
	 */
	public void writeRallyPoint(List<RallyPoint> list){
		int size = list.size();
		for (int i = 0; i < size; i++) {
			RallyPoint point= list.get(i);

			String rtkType="",dep="";
			// A missing rullDep entry for index i leaves rtkType and dep empty, so the row keeps
			// its field count.
			if(EntityState.getInstance().rullDep.size() > i){
				 rtkType = EntityState.getInstance().rullDep.get(i).get("rtkType");
				 dep = EntityState.getInstance().rullDep.get(i).get("dep");
			}

			// The point's integer coordinates are divided by 10000000.0, so a lat of 305123456 is
			// written as 30.5123456. After dep, the "1" field and the "RP" tag are separated by
			// single spaces, not tabs.
			sbData.append(DEFAULT)
					.append(point.lat/10000000.0)
					.append(EMPTY)
					.append(point.lng/10000000.0)
					.append(EMPTY)
					.append("0")
					.append(EMPTY)
					.append(rtkType)
					.append(EMPTY)
					.append(dep)
					.append(" 1 RP")
					.append(ENTER);
		}
	}
}
