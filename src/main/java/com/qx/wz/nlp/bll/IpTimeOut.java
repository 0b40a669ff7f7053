/*
 * Resolves a hostname to an IP string with a bound on how long to wait, and returns null on
 * failure or timeout. One path starts an IpThread, sleeps the full wait, reads whatever address is
 * ready and stops the thread if it is still running. The other runs the lookup in a FutureTask on
 * a new thread and waits at most the limit. The one-argument form uses the second path.
 */
package com.qx.wz.nlp.bll;

import com.qx.wz.bizutils.BLog;

import java.net.InetAddress;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

public class IpTimeOut {

    private final String TAG = " [IpTimeOut] ";
    /**
     * Wait limit in milliseconds used by the one-argument overload.
     */
    private final long defaultTime = 2000;

    public String getIpByUrl(final String hostname) {
        return getIpByUrl2(hostname, defaultTime);
    }

    /**
     * 对域名解析 超时的处理
     *
     * @param hostname 域名
     * @param time     最大的等待时间
     * @return IP
     */
    public String getIpByUrl(final String hostname, long time) {
        BLog.d(TAG, "getIpByUrl ");
        String hostip = null;
        try {
            IpThread ipThread = new IpThread(hostname);
            ipThread.start();
            // Sleeps the whole time even if resolution finishes sooner, so each call lasts at
            // least time ms.
            Thread.sleep(time);
            hostip = ipThread.getIP();
            // The address has already been read at this point, so stopping a still-running lookup
            // only discards its late result.
            if (ipThread.isAlive()) {
                BLog.d(TAG, "thread is active ,thread stop ");
                ipThread.stop();
                BLog.d(TAG, "thread is active ,thread stop end");
            } else {
                BLog.d(TAG, "thread is not active");
            }
        } catch (Exception e) {
            BLog.d(TAG, "getIpByUrl:" + e.toString());
        }
        return hostip;
    }

    public String getIpByUrl2(final String hostname, long time) {
        BLog.d(TAG, "getIpByUrl2 ");
        String hostip = null;
        try {
            FutureTask<InetAddress> future = new FutureTask<InetAddress>(
                    new Callable<InetAddress>() {//使用Callable接口作为构造参数
                        // Lookup failures are logged and turned into a null result instead of
                        // surfacing as an ExecutionException.
                        public InetAddress call() throws Exception {
                            try {
                                return InetAddress.getByName(hostname);
                            } catch (Exception e) {
                                BLog.d(TAG, "call:" + e.toString());
                            }
                            return null;
                        }
                    });
            BLog.d(TAG, "get ip thread start and timeout = "+time);
            new Thread(future).start();

            // Returns as soon as the lookup completes. Past the limit, get throws
            // TimeoutException, which is caught below and gives null while the lookup thread keeps
            // running.
            InetAddress inetAddress = future.get(time, TimeUnit.MILLISECONDS);
            if(inetAddress == null){
                BLog.d(TAG, "return null");
                return null;
            }
            hostip = inetAddress.getHostAddress();

        } catch (Exception e) {
            // A timeout, an interruption or an execution error all land here and leave hostip
            // null.
            BLog.e(TAG, "getIpByUrl:" + e.toString());
        }
        return hostip;
    }

}
