package com.bravinor.store.lib.com.droidplanner.core.drone;

import com.bravinor.store.lib.com.droidplanner.core.drone.profiles.VehicleProfile;
import com.bravinor.store.lib.com.droidplanner.core.firmware.FirmwareType;

/**
 * This interface describes the preferences the droidplanner needs to function
 * correctly.
 */
public interface Preferences {

	/**
	 * Firmware type of the connected vehicle.
	 */
	FirmwareType getVehicleType();

	/**
	 * Loads the vehicle profile for the given firmware type.
	 */
	VehicleProfile loadVehicleProfile(FirmwareType firmwareType);

}
