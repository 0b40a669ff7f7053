/*
 * Abstract base for a command/response exchange over an AbstractCommunication that holds one
 * message object. Write helpers send text or bytes only while the connection is open and log any
 * failure. The wait methods switch the shared CommHub lock to Command mode, wait up to 500 ms for
 * any ongoing read, and send the command once per attempt. They then poll the connection in short
 * read loops until the reply matches a regex or one of several byte patterns, and finish in Data
 * mode. The static running flag is shared by all instances; clearing it ends any wait loop early.
 */
package com.meldara.communication;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

abstract class Protocol2<Data> {
    /**
     * Each wait method sets this to true on entry. Setting it to false from another thread ends
     * the attempt and timeout loops at their next check.
     */
    public static boolean running;
    protected LinkType transport;
    protected AbstractCommunication connection;

    protected Data message;
    // Never finds anything; returned when no response matched
    private static Matcher emptyMatcher = Pattern.compile("b").matcher("a");

    public Protocol2(Data message, AbstractCommunication connection) {
        // Transport always starts as SerialPort, whatever connection is passed in.
        this.transport = LinkType.SerialPort;
        // Rejecting null here means getMessage never returns null.
        if (message == null)
            throw new NullPointerException("Protocol construct with a null msg");

        this.message = message;
        this.connection = connection;
    }

    /**
     * Check if the value is an ascii hex digit: 0-9, A-F or a-f.
     *
     * @param value Ascii byte to check
     * @return True if value is ascii hex, else false
     */
    protected static boolean isHexDigit(byte value) {
        return value >= (byte) 0x30 && value <= (byte) 0x39 //From number 0 to 9
                || value >= (byte) 0x41 && value <= (byte) 0x46 //From A to F
                || value >= (byte) 0x61 && value <= (byte) 0x66; //From a to f
    }

    public void onReceive(ValueHolder<ArrayList<Byte>> buff) {

    }

    public final void writeText(String text) {
        // Writes on a closed connection are dropped without any error. Exceptions from the
        // connection are logged and not rethrown.
        if (!connection.isOpen()) return;

        try {
            connection.write(text);
        } catch (Exception e) {
            CommLogger.logToFile(e, "Protocol -> write");
        }
    }

    public final void writeBytes(byte[] bytes, int start, int length) {
        if (!connection.isOpen()) return;

        try {
            connection.write(bytes, start, length);
        } catch (Exception e) {
            CommLogger.logToFile(e, "Protocol -> write");
        }
    }

    /**
     * Sends cmd up to attempts times and returns the matcher on the first pattern match within each
     * timeout; otherwise returns a matcher that never finds and result.value stays false.
     */
    public Matcher waitForPattern(String cmd, Pattern pattern, int attempts, int timeout, ValueHolder<Boolean> result) {
        // The buffer is never cleared between attempts. A reply split across reads, or across
        // resends, can therefore still match.
        StringBuilder strBuff = new StringBuilder(2048);
        Protocol2.running = true;
        result.value = false;
        CommLock.Mode oldMode;
        Matcher matcher = emptyMatcher;

        oldMode = CommHub.lock.getMode();
        CommHub.lock.setMode(CommLock.Mode.Command);
        // If another reader still holds the lock after 500 ms, the previous mode is restored and
        // nothing is sent.
        if (!waitWhileReading(500)) {
            CommHub.lock.setMode(oldMode);
            return emptyMatcher;
        }

        for (int tries = 0; tries < attempts && running; tries++) {
            // A closed connection ends the wait in Data mode with result.value still false.
            if (!connection.isOpen()) {
                CommHub.lock.setMode(CommLock.Mode.Data);
                return matcher;
            }

            this.writeLine(cmd);

            // Each attempt has its own timeout window. For example, 3 attempts with a 2000 ms
            // timeout can block for about 6 s.
            final long currentTime = System.currentTimeMillis();
            while ((System.currentTimeMillis() - currentTime) < timeout && running) {
                byte[] buff = new byte[1024];
                double ms = System.currentTimeMillis();
                int len = connection.read(buff, 0, buff.length);
                // When nothing has arrived, the read is retried every 10 ms for up to 50 ms. Each
                // pass of the outer loop therefore re-checks the timeout and running flag about
                // every 50 ms.
                while (len <= 0 && ((System.currentTimeMillis() - ms) < 50)) {
                    try {
                        Thread.sleep(10);
                    } catch (Exception e) {
                        CommLogger.logException(e);
                    }
                    len = connection.read(buff, 0, buff.length);
                }

                //Some received data add it to the buffer
                if (len > 0) {
                    try {
                        strBuff.append(new String(buff, 0, len, "US-ASCII"));
                    } catch (UnsupportedEncodingException ex) {
                        CommLogger.logToFile(ex, "Protocol -> sendCommand");
                    }

                    // The regex is run again over the whole accumulated text after every chunk, so
                    // a match can span chunks.
                    matcher = pattern.matcher(strBuff.toString());
                    if (matcher.find()) {
                        CommHub.lock.setMode(CommLock.Mode.Data);
                        result.value = true;
                        return matcher;
                    }
                }
            }
        }

        // Both failure exits and the success exit leave the lock in Data mode, not in the mode
        // saved on entry.
        CommHub.lock.setMode(CommLock.Mode.Data);
        return emptyMatcher;
    }

    /**
     * Returns true and stores in result.value the list index of the first hint found. On failure
     * it returns false and leaves result.value at -1.
     */
    public final boolean waitForAnyPattern(byte[] cmd,
                                           ArrayList<byte[]> hints, int tries, int timeout, ValueHolder<Integer> result) {
        CommLock.Mode oldMode = CommHub.lock.getMode();
        CommHub.lock.setMode(CommLock.Mode.Command);
        // Unlike waitForPattern, a read still in progress after 500 ms only restores the old mode;
        // the command is still sent.
        if (!waitWhileReading(500)) {
            CommHub.lock.setMode(oldMode);
        }

        result.value = -1;
        ArrayList<Byte> receivedData = new ArrayList<Byte>(2048);
        Protocol2.running = true;

        // receivedData is cleared at the start of each attempt, so a match cannot combine bytes
        // from two attempts.
        for (int attempt = 0; attempt < tries && running && result.value == -1; attempt++) {
            if (!connection.isOpen()) {
                CommHub.lock.setMode(CommLock.Mode.Data);
                return false;
            }

            //Initialize results variables
            receivedData.clear();

            //Send the 'cmd' to the base
            this.writeBytes(cmd, 0, cmd.length);

            final long currentTime = System.currentTimeMillis();

            while ((System.currentTimeMillis() - currentTime) < timeout && running && result.value == -1) {
                byte[] buff = new byte[1024];
                double ms = System.currentTimeMillis();
                int len = connection.read(buff, 0, buff.length);
                while (len <= 0 && ((System.currentTimeMillis() - ms) < 50) && result.value == -1) {
                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException ex) {
                        CommLogger.logException(ex);
                    }
                    len = connection.read(buff, 0, buff.length);
                }
                // Bytes from this pass are appended, and the whole buffer is then scanned again
                // from offset 0.
                ArrayUtils.addAll(receivedData, Arrays.copyOfRange(buff, 0, len));

                //Busco Alguno de los caracteres
                for (int j = 0; j < receivedData.size(); j++) {
                    // True when no pattern fits into the remaining data
                    boolean allTooLong = false;
                    // At each offset the hints are tried in list order, so the earliest offset
                    // wins and then the lower index. Example: data "xOK" with hints "OK" and "ERR"
                    // fails at offset 0 and matches "OK" at offset 1, giving 0.
                    for (int n = 0; n < hints.size(); n++) {
                        if ((receivedData.size() - j) >= hints.get(n).length) {
                            boolean match = true;
                            for (int k = 0; k < hints.get(n).length; k++) {
                                // receivedData holds Byte objects, so this compares by value
                                // through unboxing against the raw hint byte.
                                if (receivedData.get(j + k) != hints.get(n)[k]) {
                                    match = false;
                                    break;
                                }
                            }
                            //Si coincide retorno el índice del patrón
                            if (match) {
                                result.value = n;
                                CommHub.lock.setMode(CommLock.Mode.Data);
                                return true;
                            }
                            allTooLong = false;
                        } else if (n == 0) {
                            allTooLong = true;
                        }

                    }

                    if (allTooLong)
                        break;

                }
            }
        }

        CommHub.lock.setMode(CommLock.Mode.Data);
        return false;
    }

    /**
     * The three patterns become hints 0, 1 and 2, so result.value 1 means pattern2 matched.
     */
    public final boolean waitForPatterns(byte[] cmd,
                                         byte[] pattern1,
                                         byte[] pattern2,
                                         byte[] pattern3,
                                         int attempts, int timeout, ValueHolder<Integer> result) {
        //Creo y lleno una lista de patrones con los que debo comparar cada byte recibido.
        ArrayList<byte[]> hints = new ArrayList<byte[]>();
        hints.add(pattern1);
        hints.add(pattern2);
        hints.add(pattern3);
        return waitForAnyPattern(cmd, hints, attempts, timeout, result);
    }

    public final Data getMessage() {
        return this.message;
    }

    public final void writeLine(String cmd) {
        //Send a line break first, then the command terminated by CR LF
        this.writeText("\r\n");
        this.writeText(cmd + "\r\n");
    }

    public final double toDouble(String series) {
        // A null or empty string gives 0.0 without calling the parser.
        if (series == null || series.equals(""))
            return 0.0;

        return ArrayUtils.parseDouble(series);
    }

    public void onStart() {

    }

    public final AbstractCommunication getConnection() {
        return this.connection;
    }

    /**
     * Checks the lock state every 10 ms until it leaves Reading or the timeout passes. Example:
     * with a 500 ms timeout and a read that lasts 700 ms, the method returns false.
     */
    public final boolean waitWhileReading(int timeout) {
        long ms = System.currentTimeMillis();
        while (CommHub.lock.state == CommLock.State.Reading && (System.currentTimeMillis() - ms) < timeout) {
            try {
                Thread.sleep(10);
            } catch (Exception ex) {
                CommLogger.logException(ex);
            }
        }

        return CommHub.lock.state != CommLock.State.Reading;
    }
}
