/*
 * Holds one receiver configuration behind accessors, with defaults of RTK mode, CMR corrections,
 * an update rate of 10 and a zero cutoff angle. Setters store values as given, with no range or
 * null checks. clone builds a new instance and pushes each of the fourteen fields through its
 * setter, so any work a setter does also applies to the copy.
 */
package com.meldara.communication;

class ReceiverSettings implements Cloneable {
    private boolean enabled = false;
    /**
     * 模式
     */
    private ReceiverMode mode = ReceiverMode.RTK;
    /**
     * 差分格式Differential format
     */
    private CorrectionFormat correctionFormat = CorrectionFormat.CMR;
    /**
     * 更新速率
     */
    private int updateRate = 10;
    private boolean trackSatellites = true;
    private boolean autoStart = true;

    private boolean sendRtcm = true;

    private int cutoffAngle = 0;
    /**
     * recordRaw and useSbas have no initializer and so start as false.
     */
    private boolean recordRaw;
    private AntennaSettings antennaSettings = new AntennaSettings();
    /**
     * antennaHeight and antennaOffset are doubles stored unchanged; no unit conversion happens in
     * this class.
     */
    private double antennaHeight = 0;
    private double antennaOffset = 0.0;
    private boolean useSbas;
    private boolean lowPowerMode = false;

    public final void setAntennaHeight(double antennaHeight) {
        this.antennaHeight = antennaHeight;
    }

    public final void setUpdateRate(int updateRate) {
        this.updateRate = updateRate;
    }

    public final void setCorrectionFormat(CorrectionFormat correctionFormat) {
        this.correctionFormat = correctionFormat;
    }

    /**
     * Keeps the result of the argument's clone() rather than the argument itself; a null argument
     * throws NullPointerException here.
     */
    public final void setAntennaSettings(AntennaSettings antennaSettings) {
        this.antennaSettings = (AntennaSettings)antennaSettings.clone();
    }

    public final void setMode(ReceiverMode mode) {
        this.mode = mode;
    }

    public final void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public final boolean getEnabled() {
        return this.enabled;
    }

    public final ReceiverMode getMode() {
        return this.mode;
    }

    public final void setAntennaOffset(double antennaOffset) {
        this.antennaOffset = antennaOffset;
    }

    public final void setCutoffAngle(int cutoffAngle) {
        this.cutoffAngle = cutoffAngle;
    }

    public final void setUseSbas(boolean useSbas) {
        this.useSbas = useSbas;
    }

    public final CorrectionFormat getCorrectionFormat() {
        return this.correctionFormat;
    }

    public final void setAutoStart(boolean autoStart) {
        this.autoStart = autoStart;
    }

    @Override
    public Object clone() {
        // The copy is always a plain ReceiverSettings, even when clone is called on a subclass
        // instance.
        ReceiverSettings copy = new ReceiverSettings();

        copy.setEnabled(this.getEnabled());
        copy.setMode(this.getMode());
        copy.setCorrectionFormat(this.getCorrectionFormat());
        copy.setUpdateRate(this.getUpdateRate());
        copy.setSendRtcm(this.getSendRtcm());
        copy.setAutoStart(this.getAutoStart());
        copy.setTrackSatellites(this.getTrackSatellites());
        copy.setRecordRaw(this.getRecordRaw());
        copy.setUseSbas(this.getUseSbas());
        copy.setCutoffAngle(this.getCutoffAngle());
        // Because this goes through setAntennaSettings, the copy holds the object returned by the
        // antenna settings' clone() rather than the source's reference.
        copy.setAntennaSettings(this.getAntennaSettings());
        copy.setAntennaHeight(this.getAntennaHeight());
        copy.setAntennaOffset(this.getAntennaOffset());
        copy.setLowPowerMode(this.getLowPowerMode());

        return copy;
    }

    public final int getUpdateRate() {
        return this.updateRate;
    }

    public final void setRecordRaw(boolean recordRaw) {
        this.recordRaw = recordRaw;
    }

    public final void setSendRtcm(boolean sendRtcm) {
        this.sendRtcm = sendRtcm;
    }

    public final boolean getUseSbas() {   return this.useSbas; }

    public final void setTrackSatellites(boolean trackSatellites) {
        this.trackSatellites = trackSatellites;
    }

    public final boolean getAutoStart() {
        return this.autoStart;
    }

    /**
     * Unlike most accessors here, setLowPowerMode, getLowPowerMode and clone are not final, so a
     * subclass may override them.
     */
    public void setLowPowerMode(boolean lowPowerMode) {
        this.lowPowerMode = lowPowerMode;
    }
    public final boolean getRecordRaw() {
        return this.recordRaw;
    }

    public final boolean getSendRtcm() {
        return this.sendRtcm;
    }



    public final boolean getTrackSatellites() {
        return this.trackSatellites;
    }

    public final int getCutoffAngle() {
        return this.cutoffAngle;
    }

    /**
     * Returns the stored object itself, so changes made through it affect these settings and any
     * later clone.
     */
    public final AntennaSettings getAntennaSettings() {
        return this.antennaSettings;
    }

    public final double getAntennaHeight() {
        return this.antennaHeight;
    }

    public final double getAntennaOffset() {  return this.antennaOffset; }

    public boolean getLowPowerMode() {
        return this.lowPowerMode;
    }
}
