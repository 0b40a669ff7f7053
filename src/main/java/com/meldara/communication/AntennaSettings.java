/*
 * Six doubles, all starting at 0, which clone copies field by field into a new object.
 */
package com.meldara.communication;

/**
 * Antenna phase-centre offsets (north, east, up) and the attitude vector x, y, z.
 */
class AntennaSettings implements Cloneable {
	public double northOffset;
	public double eastOffset;
	public double upOffset;
	public double x;
	public double y;
	public double z;

	@Override
	public Object clone() {
		try {
			return super.clone();
		} catch (CloneNotSupportedException e) {
			// Because the class implements Cloneable this branch isn't reached; it would yield an
			// all-zero object.
			return new AntennaSettings();
		}
	}
}
