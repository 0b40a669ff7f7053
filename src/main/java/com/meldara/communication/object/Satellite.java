/*
 * Satellite holds one satellite's PRN, angles, per-band signal-to-noise values and type. Ordering
 * and equality both look only at Prn.
 */
package com.meldara.communication.object;

import java.io.Serializable;

public class Satellite implements Serializable, Cloneable,
        Comparable<Satellite> {
    public int Prn;// 卫星号
    public int Elevation;// 卫星仰角（度）
    public int Azimuth;// 卫星方位角（度）
    public int NoiseL1;// L1 SNR，单位dB/Hz（如果不能得到具体数值则把该值置为0）
    public int NoiseL2;// L2 SNR，单位dB/Hz（如果不能得到具体数值则把该值置为0）
    public int NoiseL3;// L3 SNR，单位dB/Hz（如果不能得到具体数值则把该值置为0）
    public EnumSatelliteType Type;// 卫星类型

    public Object clone() {
        Satellite obj = new Satellite();
        obj.Prn = this.Prn;
        obj.Elevation = this.Elevation;
        obj.Azimuth = this.Azimuth;
        obj.NoiseL1 = this.NoiseL1;
        obj.NoiseL2 = this.NoiseL2;
        obj.NoiseL3 = this.NoiseL3;
        obj.Type = this.Type;

        return obj;
    }

    public int compareTo(Satellite another) {
        // Negative when this Prn is smaller; for example 3 against 12 gives -9, so sorting is by
        // ascending Prn.
        return this.Prn - another.Prn;
    }

    @Override
    public boolean equals(Object o) {
        if (o == null)
            return false;

        if (!(o instanceof Satellite))
            return false;

        // Two records with the same Prn are equal even if their angles, noise values or type
        // differ.
        return ((Satellite) o).Prn == Prn;
    }

    @Override
    public String toString() {
        // Output looks like "12/135/40/45/0/0/" followed by the type name. A null Type throws
        // here.
        return Prn + "/" + Azimuth + "/" + Elevation + "/" + NoiseL1 + "/"
                + NoiseL2 + "/" + NoiseL3 + "/" + Type.name();
    }
}
