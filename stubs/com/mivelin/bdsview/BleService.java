// Stand-in for the MiveLin BDSView SDK's BLE service (com.mivelin.bdsview.BleService): the GATT link to the RTK receiver.
package com.mivelin.bdsview;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;

import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

/**
 * Connects to the receiver over GATT, takes the NMEA text it notifies (each sentence is parsed for
 * position, fix and speed, and broadcast as "com.ols.broadcast.nmea"), and writes RTCM corrections
 * to its write characteristic in 20-byte chunks from a sender thread.
 */
public class BleService {

    static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    static final UUID BATTERY_LEVEL = UUID.fromString("00002a19-0000-1000-8000-00805f9b34fb");
    private static final int CHUNK = 20;

    private final Context context;
    private final BleManager listener;
    private BluetoothGatt gatt;
    private BluetoothGattCharacteristic writeCharacteristic;
    private final StringBuilder line = new StringBuilder();
    private final LinkedBlockingQueue<byte[]> rtcm = new LinkedBlockingQueue<>();
    private final Semaphore written = new Semaphore(0);
    private Thread sender;
    volatile boolean connected;

    // the receiver's state, from its NMEA sentences
    volatile int power = -1;
    volatile int rssi;
    volatile double latitude, longitude, altitude, speed, bearing, hdop;
    volatile int fixQuality, satellites;
    volatile String utcDateTime = "";
    private String utcDate = "";

    BleService(Context context, BleManager listener) {
        this.context = context;
        this.listener = listener;
    }

    void connect(BluetoothDevice device) {
        listener.OnSdkRunStatusChange(0, BleManager.STATE_GATT_CONNECTING);
        gatt = device.connectGatt(context, false, callback);
    }

    void disconnect() {
        connected = false;
        if (gatt != null) {
            gatt.disconnect();
            gatt.close();
            gatt = null;
        }
    }

    void readRssi() {
        if (gatt != null && connected) {
            gatt.readRemoteRssi();
        }
    }

    /**
     * Starts or stops the thread that sends queued RTCM data to the receiver.
     */
    public synchronized void CtrlRtcmThread(boolean run) {
        if (run && sender == null) {
            sender = new Thread(this::sendLoop, "BleService-rtcm");
            sender.start();
        } else if (!run && sender != null) {
            sender.interrupt();
            sender = null;
        }
    }

    /**
     * Queues data for the receiver; rtcm marks correction data (the only kind sent here).
     */
    public void SdkData(byte[] data, boolean isRtcm) {
        rtcm.offer(data.clone());
    }

    private void sendLoop() {
        try {
            while (!Thread.currentThread().isInterrupted()) {
                byte[] data = rtcm.take();
                for (int i = 0; i < data.length && connected && writeCharacteristic != null; i += CHUNK) {
                    byte[] chunk = new byte[Math.min(CHUNK, data.length - i)];
                    System.arraycopy(data, i, chunk, 0, chunk.length);
                    writeCharacteristic.setValue(chunk);
                    if (gatt == null || !gatt.writeCharacteristic(writeCharacteristic)) {
                        break;
                    }
                    written.tryAcquire(500, TimeUnit.MILLISECONDS);
                }
            }
        } catch (InterruptedException e) {
            // stopped
        }
    }

    private final BluetoothGattCallback callback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            if (status != BluetoothGatt.GATT_SUCCESS) {
                connected = false;
                listener.OnSdkRunStatusChange(0, BleManager.STATE_GATT_ERROR);
            } else if (newState == BluetoothProfile.STATE_CONNECTED) {
                connected = true;
                listener.OnSdkRunStatusChange(0, BleManager.STATE_GATT_CONNECTED);
                g.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                connected = false;
                listener.OnSdkRunStatusChange(0, BleManager.STATE_GATT_DISCONNECTED);
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            BluetoothGattCharacteristic battery = null;
            for (BluetoothGattService service : g.getServices()) {
                for (BluetoothGattCharacteristic c : service.getCharacteristics()) {
                    int p = c.getProperties();
                    if (BATTERY_LEVEL.equals(c.getUuid())) {
                        battery = c;
                    } else if ((p & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0) {
                        g.setCharacteristicNotification(c, true);
                        BluetoothGattDescriptor d = c.getDescriptor(CCCD);
                        if (d != null) {
                            d.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                            g.writeDescriptor(d);
                        }
                    }
                    if (writeCharacteristic == null && (p & (BluetoothGattCharacteristic.PROPERTY_WRITE
                            | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE)) != 0) {
                        writeCharacteristic = c;
                    }
                }
            }
            if (battery != null) {
                g.readCharacteristic(battery);
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            if (BATTERY_LEVEL.equals(c.getUuid()) && c.getValue() != null && c.getValue().length > 0) {
                power = c.getValue()[0] & 0xff;
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            written.release();
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic c) {
            if (BATTERY_LEVEL.equals(c.getUuid())) {
                onCharacteristicRead(g, c, BluetoothGatt.GATT_SUCCESS);
            } else if (c.getValue() != null) {
                onData(c.getValue());
            }
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt g, int value, int status) {
            rssi = value;
        }
    };

    /**
     * Collects notified text into lines; each NMEA sentence is parsed and broadcast.
     */
    synchronized void onData(byte[] data) {
        for (char ch : new String(data, StandardCharsets.US_ASCII).toCharArray()) {
            if (ch == '\n' || ch == '\r') {
                if (line.length() > 0 && line.charAt(0) == '$') {
                    String sentence = line.toString();
                    parse(sentence);
                    Intent intent = new Intent("com.ols.broadcast.nmea");
                    intent.setPackage(context.getPackageName());
                    intent.putExtra("nmea", sentence);
                    context.sendBroadcast(intent);
                }
                line.setLength(0);
            } else {
                line.append(ch);
            }
        }
    }

    private void parse(String sentence) {
        int star = sentence.indexOf('*');
        String[] f = (star > 0 ? sentence.substring(0, star) : sentence).split(",", -1);
        try {
            if (f[0].endsWith("GGA") && f.length > 9) {
                fixQuality = f[6].isEmpty() ? 0 : Integer.parseInt(f[6]);
                satellites = f[7].isEmpty() ? 0 : Integer.parseInt(f[7]);
                hdop = f[8].isEmpty() ? 0 : Double.parseDouble(f[8]);
                if (!f[2].isEmpty() && !f[4].isEmpty()) {
                    latitude = degrees(f[2], f[3]);
                    longitude = degrees(f[4], f[5]);
                    altitude = f[9].isEmpty() ? 0 : Double.parseDouble(f[9]);
                }
            } else if (f[0].endsWith("RMC") && f.length > 9) {
                speed = f[7].isEmpty() ? 0 : Double.parseDouble(f[7]) * 0.514444; // knots to m/s
                bearing = f[8].isEmpty() ? 0 : Double.parseDouble(f[8]);
                utcDate = f[9];
                if (f[1].length() >= 6 && utcDate.length() == 6) {
                    utcDateTime = String.format(Locale.US, "20%s-%s-%s %s:%s:%s", utcDate.substring(4, 6),
                            utcDate.substring(2, 4), utcDate.substring(0, 2), f[1].substring(0, 2),
                            f[1].substring(2, 4), f[1].substring(4, 6));
                }
            }
        } catch (NumberFormatException | StringIndexOutOfBoundsException e) {
            // a damaged sentence: keep the last values
        }
    }

    /**
     * NMEA ddmm.mmmm (or dddmm.mmmm) with its hemisphere letter, to signed degrees.
     */
    private static double degrees(String value, String hemisphere) {
        double v = Double.parseDouble(value);
        int deg = (int) (v / 100);
        double result = deg + (v - deg * 100) / 60.0;
        return "S".equals(hemisphere) || "W".equals(hemisphere) ? -result : result;
    }
}
