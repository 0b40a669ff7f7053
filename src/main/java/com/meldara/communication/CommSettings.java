/*
 * Holds one link's settings as public mutable fields with defaults: port COM2 at 19200 baud, 8
 * data bits, 1 stop bit, CMR corrections and 10 retries. Callers read and set the fields directly.
 * clone gives a separate object that starts from the link and logging part of these settings.
 */
package com.meldara.communication;

class CommSettings {
    public int retryCount = 10;

    public boolean keepAlive = true;

    public boolean useFlowControl = true;

    public boolean echo = false;

    public boolean autoConnect = false;

    public boolean reconnectFlag = false;

    public boolean dumpRaw = false;

    public boolean verbose = false;

    public int dataBits = 8;

    public int baudRate = 19200;

    public String portName = "COM2";

    public CorrectionFormat protocolType = CorrectionFormat.CMR;

    public boolean ignoreErrors = false;

    public int stopBits = 1;

    /**
     * The default value is the word any wrapped in literal double-quote characters, so the quotes
     * belong to the stored string itself.
     */
    public String filterName = "\"any\"";

    public boolean secureLink = false;

    public boolean logEnabled = false;

    public ModemStatus.SignalLevel connectStatus = ModemStatus.SignalLevel.Unknown;

    /** Output and port switches of the OEM board, as PortConfig reports them. */
    public boolean dgpsEnabled = true, checksumCheck = true, echoInput, flowControl, rtcmEnabled, diffEnabled;

    public boolean basicOutput, extendedOutput, nmeaEnabled, ggaEnabled, logGga, healthEnabled, ephemerisEnabled;

    public boolean glonassEnabled, beidouEnabled, pppEnabled, posUpdated, sendPositionData, sendRawData;

    /** Set while a change is being applied (busy), waiting (pending) or made and not yet sent (modified). */
    public boolean busy, pending, modified;


    /**
     * Copies only the retry, port, serial-line, protocol, filter and logging fields. On the copy,
     * connectStatus, the board switches and busy, pending and modified keep a new instance's
     * defaults: Unknown, dgpsEnabled and checksumCheck true, the rest false. String and enum
     * values are shared by reference.
     */
    @Override
    public Object clone() {
        CommSettings settings = new CommSettings();
        settings.retryCount = this.retryCount;
        settings.keepAlive = this.keepAlive;

        settings.useFlowControl = this.useFlowControl;
        settings.echo = this.echo;
        settings.autoConnect = this.autoConnect;
        settings.reconnectFlag = this.reconnectFlag;
        settings.dumpRaw = this.dumpRaw;
        settings.verbose = this.verbose;
        settings.dataBits = this.dataBits;
        settings.baudRate = this.baudRate;
        settings.portName = this.portName;
        settings.protocolType = this.protocolType;
        settings.ignoreErrors = this.ignoreErrors;

        settings.stopBits = this.stopBits;
        settings.filterName = this.filterName;
        settings.secureLink = this.secureLink;
        settings.logEnabled = this.logEnabled;
        return settings;
    }
}
