/*
 * Lazily created singleton around two native transfer calls. Building it first obtains the
 * TorbetraService singleton. Each native call takes the delegate handle as its first argument, and
 * a caller normally passes the public mDelegate field.
 */
package com.torbetra.network;

/**
 * File transfer with the cloud; the transfer engine is in the native znetsocket library, like
 * TorbetraService's.
 */
public class TransferService {
    private static TransferService mTransferService;
    /**
     * Native-side handle; it is public, and callers pass it to startTransfer and stopTransfer.
     */
    public long mDelegate;
    private TransferCallback mCallback;

    public static TransferService getTransferService() {
        if (mTransferService == null) {
            mTransferService = new TransferService();
        }
        return mTransferService;
    }

    private TransferService() {
        // Called only for its effect of creating the TorbetraService singleton before any native
        // call here; the returned instance is not kept.
        TorbetraService.getTorbetraService();
    }

    public void setCallback(TransferCallback callback) {
        mCallback = callback;
    }

    public native int startTransfer(long delegate, String filePath, int type, String farmProj, String param, int start, int end);

    public native int stopTransfer(long delegate, String fileName, int farmProj);
}
