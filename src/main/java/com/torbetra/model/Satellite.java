/*
 * Holds one satellite's number, azimuth, elevation and three noise readings as public fields.
 * Equality, hashing and ordering all use prn alone, so two objects with the same prn are equal
 * whatever their other fields hold.
 */
package com.torbetra.model;

import java.io.Serializable;

public class Satellite implements Serializable, Cloneable, Comparable<Satellite>
{
	public int prn;
	public int azimuth;
	public int elevation;
	public int noiseL1;
	public int noiseL2;
	public int noiseL3;

	public static final int SNR_GOOD = 30;
	public static final int SNR_EXCELLENT = 40;

	@Override
	public Object clone()
	{
		Satellite s = new Satellite();
		s.prn = prn;
		s.azimuth = azimuth;
		s.elevation = elevation;
		s.noiseL1 = noiseL1;
		s.noiseL2 = noiseL2;
		s.noiseL3 = noiseL3;
		return s;
	}

	@Override
	public int compareTo(Satellite s)
	{
		// Subtraction gives ascending prn order; for example, prn 3 against 12 yields -9.
		return prn - s.prn;
	}

	@Override
	public boolean equals(Object o)
	{
		if (o == null)
			return false;

		if (o instanceof Satellite)
		{
			Satellite sat = (Satellite) o;
			return sat.prn == this.prn;
		}

		return false;
	}

	@Override
	public int hashCode()
	{
		return prn;
	}

	@Override
	public String toString()
	{
		// Joins the fields with slashes: prn 5, azimuth 120, elevation 45 and noises 38, 0, 0 give
		// "5/120/45/38/0/0".
		String ret = "" + prn + "/" + azimuth + "/" + elevation + "/" + noiseL1 + "/" + noiseL2 + "/" + noiseL3;

		return ret;
	}
}
