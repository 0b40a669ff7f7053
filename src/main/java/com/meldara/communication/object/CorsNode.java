/*
 * Plain record of descriptive text fields and two doubles. Every string starts empty rather than
 * null, and B and L start at 0.
 */
package com.meldara.communication.object;

@SuppressWarnings("all")
public class CorsNode {
    /**
     * The empty-string defaults let callers read or concatenate any text field without a null
     * check.
     */
    public String MountPoint = "";
    public String Identifier = "";
    public String RefType = "";
    public String Description = "";
    public String Carrier = "";
    public String GNSS = "";
    public String Network = "";
    public String Country = "";
    public String Latitude = "";
    public String Longitude = "";
    public String NMEASend = "";
    public String Solution = "";
    public String Generator = "";
    public String Compression = "";
    public String Authentication = "";
    public String Fee = "";
    public String BitRate = "";
    public double B;
    public double L;
}
