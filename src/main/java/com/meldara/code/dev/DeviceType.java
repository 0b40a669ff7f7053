package com.meldara.code.dev;

import android.text.TextUtils;

/**
 * 设备类型枚举
 */
public enum DeviceType {
	
	/**
	 * 未知的设备，用于对ZHDCode类的type进行初始化
	 */
	UnKnow("000", "未初始化"),
		
	/**
	 * Qpad X3	
	 */
	QpadX3("001", "Qpad X3"),
	/**
	 * Qpad X3(R)	
	 */
	QpadX3R("002", "Qpad X3(R)"),
	/**
	 * Qpad X3(I)	
	 */
	QpadX3I("003", "Qpad X3(I)"),
	/**
	 * Qpad X3(T)	
	 */
	QpadX3T("004", "Qpad X3(T)"),
	/**
	 * Qpad X3(T*2D)
	 */
	QpadX3T2D("005", "Qpad X3(T*2D)"),
	/**
	 * Qpad X3(P)	
	 */
	QpadX3P("006", "Qpad X3(P)"),
	/**
	 * Qpad X3(CM)	
	 */
	QpadX3CM("007", "Qpad X3(CM)"),
	/**
	 * Qpad X3(DM)	
	 */
	QpadX3DM("008", "Qpad X3(DM)"),
	/**
	 * Qpad X3(SM)
	 */
	QpadX3SM("009", "Qpad X3(SM)"),
	/**
	 * Qpad X5
	 */
	QpadX5("010", "Qpad X5"),
	/**
	 * Qmini A3
	 */
	QminiA3("011", "Qmini A3"),
	/**
	 * Qmini A5T
	 */
	QminiA5T("012", "Qmini A5T"),
	/**
	 * Qmini A7T
	 */
	QminiA7T("013", "Qmini A7T"),
	/**
	 * Qmini A3(B)T
	 */
	QminiA3T("014", "Qmini A3(B)T"),
	/**
	 * Qpad X8
	 */
	QpadX8("015", "Qpad X8"),
	/**
	 * Qpad X8T
	 */
	QpadX8T("016", "Qpad X8T"),
	/**
	 * Qpad X8DM
	 */
	QpadX8DM("017", "Qpad X8DM"),
	/**
	 * Qpad X8CM
	 */
	QpadX8CM("018", "Qpad X8CM"),
	/**
	 * Qmini A1
	 */
	QminiA1("020", "Qmini A1"),
	/**
	 * iHand 20
	 */
	iHand20("021", "iHand 20"),
	/**
	 * iHand 19
	 */
	iHand19("022", "iHand 19"),
	/**
	 * iHand 20s
	 */
	iHand20s("023", "iHand20s"),
	/**
	 * iHand 30
	 */
	iHand30("024", "iHand 30"),
	/**
	 * Qmini A5
	 */
	QminiA5("025", "Qmini A5"),
	/**
	 * Qmini A7
	 */
	QminiA7("026", "Qmini A7"),
	/**
	 * Qmini A3(B)
	 */
	QminiA3B("027", "Qmini A3(B)"),	
	/**
	 * Qstar5
	 */
	Qstar5("030", "Qstar 5"),
	/**
	 * Qstar8
	 */
	Qstar8("031", "Qstar 8"),
	/**
	 * Qmini A6
	 */
	QminiA6("040", "Qmini A6"),
	
	/**
	 * Qpad X3(TD)	
	 */
	QpadX3TD("051", "Qpad X3(TD)"),
	/**
	 * Qpad X3(R)(TD)	
	 */
	QpadX3RTD("052", "Qpad X3(R)(TD)"),
	/**
	 * Qpad X3(I)(TD)	
	 */
	QpadX3ITD("053", "Qpad X3(I)(TD)"),
	/**
	 * Qpad X3(T)(TD)	
	 */
	QpadX3TTD("054", "Qpad X3(T)(TD)"),
	/**
	 * Qpad X3(T*2D)(TD)
	 */
	QpadX3T2DTD("055", "Qpad X3(T*2D)(TD)"),
	/**
	 * Qpad X3(CM)(TD)	
	 */
	QpadX3CMTD("057", "Qpad X3(CM)(TD)"),
	/**
	 * Qpad X3(DM)(TD)	
	 */
	QpadX3DMTD("058", "Qpad X3(DM)(TD)"),
	/**
	 * Qpad X3(HR)(TD)	
	 */
	QpadX3HRTD("056", "Qpad X3(HR)(TD)"),
	/**
	 * Qpad X3(HI)(TD)
	 */
	QpadX3HITD("059", "Qpad X3(HI)(TD)"),
	/**
	 * Qpad X3(HT)(TD)
	 */
	QpadX3HTTD("060", "Qpad X3(HT)(TD)"),
	/**
	 * Qpad X3(HT*2D)(TD)
	 */
	QpadX3HT2DTD("065", "Qpad X3(HT*2D)(TD)"),
	
	;

	
	/**
	 * Three-digit code that is also returned by toString(). Lookups compare against it, so it must
	 * stay unique across constants.
	 */
	String mSign;
	String mLabel;
	
	DeviceType (String sign, String label)
	{
		mSign = sign;
		mLabel = label;
	}
	
	public String toString(){
		return mSign;
	} 
	
	public String getLabel(){
		return mLabel;
	} 
	
	/**
	 * @param sign
	 * @exception IllegalArgumentException sign未找到，或sign为null或空字符串
	 * @return sign对应的DeviceType枚举
	 */
	public static DeviceType value(String sign) throws IllegalArgumentException{
		
		// Matching is on the three-digit sign, not the enum name. Null or empty always throws, as
		// does an unknown sign such as "019".
		if(!TextUtils.isEmpty(sign)){
			for (DeviceType device : DeviceType.values()) {
				if(sign.equals(device.toString())){
					return device;
				}
			}
		}
		throw new IllegalArgumentException();
	}
	/**
	 * Same lookup as value(), but it returns null instead of throwing for null, empty or unknown
	 * signs.
	 */
	public static DeviceType GetDeviceType(String sign){
		
		if(!TextUtils.isEmpty(sign)){
			for (DeviceType device : DeviceType.values()) {
				if(sign.equals(device.toString())){
					return device;
				}
			}
		}
		return null;
	}
	
	/**
	 * Classifies by sign string. Signs absent from both lists fall to None. This includes UnKnow
	 * ("000"). When adding a device, add its sign to one of these lists or it will report None.
	 */
	public StorageType GetStorageType(){
		if(mSign.equals("001") || mSign.equals("002") || mSign.equals("003") || mSign.equals("004") ||
		   mSign.equals("005") || mSign.equals("006") || mSign.equals("007") || mSign.equals("008") ||
		   mSign.equals("009") || mSign.equals("010") || mSign.equals("012") || mSign.equals("013") ||
		   mSign.equals("014") || mSign.equals("015") || mSign.equals("016") || mSign.equals("017") ||
		   mSign.equals("018") || mSign.equals("024") || mSign.equals("025") || mSign.equals("026") ||
		   mSign.equals("027") || mSign.equals("030") || mSign.equals("031") || mSign.equals("051") ||
		   mSign.equals("052") || mSign.equals("053") || mSign.equals("054") || mSign.equals("055") ||
		   mSign.equals("056") || mSign.equals("057") || mSign.equals("058") || mSign.equals("059") ||
		   mSign.equals("060") || mSign.equals("061") || mSign.equals("062") || mSign.equals("063") ||
		   mSign.equals("064") || mSign.equals("065")){
			return StorageType.Chip;
		}
		
		if(mSign.equals("011") || mSign.equals("020") || mSign.equals("021") || mSign.equals("022") ||
		   mSign.equals("023") || mSign.equals("040")){
			return StorageType.ROM;
		}
		
		return StorageType.None;
	}
}
