/*
 * One method per group of settings, each called when that part of the read-parameter chain returns
 * its values.
 */
package com.torbetra.command;


/**
 * Receives the receiver's settings read back by the read-parameter chain.
 */
public interface ReadCommandCallback {
    void onCaster(String host, int port, String user, String pwd, String mountPoint, int serverType);

    void onLocation(double b, double l, double h, double uh, double antHeight, int refType, int GGAHz);

    void onMainframe(int workMode, int dataLink);

    void onStationNumber(String uhfBaseId);
}
