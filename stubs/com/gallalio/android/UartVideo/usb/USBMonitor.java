// Stand-in for UartVideo.usb.USBMonitor (UVCCamera-style USB attach monitor, not in the first commit): it registers no receiver, so there is nothing to undo.
package com.gallalio.android.UartVideo.usb;

public class USBMonitor {

    public void unregister() {
    }

    public void destroy() {
    }
}
