/*
 * Static lookup by service type code; the no-argument overload asks for RTD, code 0.
 */
package com.qx.wz.magic.location;

public class QxFactory {
    public static int DR = 1;
    public static int RTD = 0;
    public static int RTDDR = 2;

    public static Object getQxService(){
        return getQxService(RTD);
    }
    public static Object getQxService(int serviceType){

        return null;
    }
}
