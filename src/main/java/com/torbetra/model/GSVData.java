package com.torbetra.model;

import java.io.Serializable;

public class GSVData implements Serializable, Cloneable {
    private static final long serialVersionUID = 1l;
    public int prn = 1;            //卫星编号
    public int elevation = 1;        //高度角
    /**
     * Compared against SNR_EXCELLENT (45) and SNR_GOOD (40), so 42 would be good but not
     * excellent.
     */
    public int noiseL1 = 0;        //信噪比  L1noise (Ratio for single freq. receivers)
    public int azimuth = 1;        //卫星方位角

    public static final int SNR_EXCELLENT = 45;
    public static final int SNR_GOOD = 40;

    @Override
    public GSVData clone() {
        GSVData data = new GSVData();
        data.noiseL1 = noiseL1;//信噪比
        data.prn = prn;//卫星编号
        data.elevation = elevation;//高度角
        data.azimuth = azimuth;//卫星方位角
        return data;
    }
}
