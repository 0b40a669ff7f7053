/*
 * Groups two flags, the commSettings and extraOptions objects, a correction format and a
 * five-character code; clone copies the nested objects through their own clone methods instead of
 * sharing them.
 */
package com.meldara.communication;

import java.io.Serializable;

class SettingsBundle implements Serializable, Cloneable {

	public boolean enabledFlag= false; 
	public boolean activeFlag= false; 


	public ClockData commSettings= new ClockData(); 
	public AntennaSettings extraOptions= new AntennaSettings(); 
	public CorrectionFormat standard= CorrectionFormat.RTCA;

	public char[] codeBuffer= new char[5];

	@Override
	public Object clone() {
		SettingsBundle bundle = new SettingsBundle();
		bundle.enabledFlag = enabledFlag;
		bundle.activeFlag = activeFlag;
		
		bundle.commSettings = (ClockData)commSettings.clone();
		bundle.extraOptions = (AntennaSettings)extraOptions.clone();
		bundle.standard = standard;

		// The copy goes into the new bundle's own five-slot array, so later edits to either buffer
		// stay separate.
		System.arraycopy(codeBuffer,0, bundle.codeBuffer,0, codeBuffer.length);
		
		return bundle;
	}

}
