/*
 * Loads five native libraries on the first call, then sets a flag so that later calls skip the
 * loading.
 */
package com.meldara.code.dev;

/**
 * 政坤码
 *
 */
public class ZHDCodeBase {
	static private boolean mIsLoadLibrary = false;
	
    static public void initLibrary(){
    	if(!mIsLoadLibrary){
    		System.loadLibrary("zhdgpsdevice");
    		System.loadLibrary("zhdregen");
    		System.loadLibrary("zhdregen7");
    		System.loadLibrary("zhdregproto");
    		System.loadLibrary("zhddevice");
    		mIsLoadLibrary = true;
    	}
    }
}
