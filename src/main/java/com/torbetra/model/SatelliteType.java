/*
 * Satellite constellation kinds, each with a fixed integer code from 0 (UNKNOWN) to 6 (QZSS) in
 * declaration order, read through toInt.
 */
package com.torbetra.model;

/**
 * 星座类型枚举
 */
public enum SatelliteType
{
	/**
	 * 未知的星座
	 */
	UNKNOWN(0),
	/**
	 * GPS卫星
	 */
	GPS(1),
	/**
	 * SBAS卫星
	 */
	SBAS(2),
    /**
     * GLONAss卫星
     */
    GLONASS(3),
    /**
     * 北斗卫星
     */
    BDS(4),
    /**
     * GALILEO卫星
     */
    GALILEO(5),
    /**
     * QZSS
     */
    QZSS(6);

    private int indicator;

    SatelliteType(int indicator)
    {
        this.indicator = indicator;
    }

    public int toInt()
    {
        return indicator;
    }
}
