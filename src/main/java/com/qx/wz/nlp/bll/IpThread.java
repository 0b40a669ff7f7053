/*
 * Resolves one hostname on its own thread so that another thread can later poll for the result.
 * The address is written and read under the object's lock, and getIP returns null while the lookup
 * is unfinished or after it has failed.
 */
package com.qx.wz.nlp.bll;

import com.qx.wz.bizutils.BLog;

import java.net.InetAddress;

public class IpThread extends Thread {
    private InetAddress addr;
    private String hostname;
    private final String TAG = " [IpThread] ";

    public IpThread(String hostname) {
        this.hostname = hostname;
    }

    @Override
    public void run() {
        try {
            set(InetAddress.getByName(hostname));
        } catch (Exception e) {
            BLog.d(TAG, "InetAddress.getByName:" + e.toString());
        }

    }

    private synchronized void set(InetAddress addr) {
        this.addr = addr;
    }

    /**
     * Returns the textual address, for example a dotted IPv4 string, or null if set has not run
     * yet.
     */
    public synchronized String getIP() {
        if (addr != null) {
            return addr.getHostAddress();
        } else {
            return null;
        }
    }
}
