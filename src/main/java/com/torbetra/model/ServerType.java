/*
 * Four server kinds with codes 0 to 3. Each constant adds itself to a lookup map as it is built,
 * so forValue can turn a code back into its constant.
 */
package com.torbetra.model;

import java.util.HashMap;

public enum ServerType
{
	CORS(0), ZHD(1), QX(2), PPP(3);

	private static HashMap<Integer, ServerType> mappings;
	private int intValue;

	ServerType(int value)
	{
		intValue = value;
		getMappings().put(value, this);
	}

	public static ServerType forValue(int value)
	{
		ServerType type = getMappings().get(value);
		// An unknown code falls back to ZHD; for example, forValue(9) returns ZHD.
		return type == null ? ZHD : type;
	}

	private static synchronized HashMap<Integer, ServerType> getMappings()
	{
		if (mappings == null)
		{
			mappings = new HashMap<Integer, ServerType>();
		}
		return mappings;
	}

	public int getValue()
	{
		return intValue;
	}
}
