/*
 * Holds one receiver port's settings as public mutable fields, with defaults such as CMR input and
 * output and 19200 baud. clone builds a fresh instance through the constructor and copies every
 * field by plain assignment. Because it does not call super.clone, it cannot throw
 * CloneNotSupportedException. The two strings and the two enums end up as references shared with
 * the source.
 */
package com.meldara.communication;

import java.io.Serializable;

/**
 * 接收机端口配置
 */
class PortConfig implements Serializable, Cloneable {
    public int portIndex = 0;
    public CorrectionFormat inputFormat = CorrectionFormat.CMR;
    public CorrectionFormat outputFormat = CorrectionFormat.CMR;
    public int baudRate = 19200;
    public String host = "";

    public String path = "";
    public boolean autoDetect = true;

    public boolean keepAlive = true;

    public boolean dgpsEnabled = true;
    public boolean echoInput = false;

    public boolean rtcmEnabled = false;
    public boolean ppsEnabled = false;
    public boolean flowControl = false;
    public boolean debugMode = false;
    public boolean logRaw = false;


    public boolean invertPolarity = false;
    public boolean checksumCheck = true;

    public boolean nmeaOutput = true;
    public boolean binaryOutput = true;

    /**
     * A field added to this class keeps its declared default in the copy unless an assignment for
     * it is also added below.
     */
    @Override
    public final Object clone() {
        PortConfig portConfig = new PortConfig();
        portConfig.inputFormat = this.inputFormat;
        portConfig.outputFormat = this.outputFormat;
        portConfig.baudRate = this.baudRate;
        portConfig.portIndex = this.portIndex;
        portConfig.host = this.host;
        portConfig.path = this.path;
        portConfig.keepAlive = this.keepAlive;
        portConfig.dgpsEnabled = this.dgpsEnabled;
        portConfig.echoInput = this.echoInput;
        portConfig.flowControl = this.flowControl;
        portConfig.invertPolarity = this.invertPolarity;
        portConfig.rtcmEnabled = this.rtcmEnabled;
        portConfig.debugMode = this.debugMode;
        portConfig.logRaw = this.logRaw;
        portConfig.ppsEnabled = this.ppsEnabled;
        portConfig.autoDetect = this.autoDetect;
        portConfig.checksumCheck = this.checksumCheck;
        portConfig.binaryOutput = this.binaryOutput;
        portConfig.nmeaOutput = this.nmeaOutput;
        return portConfig;
    }
}
