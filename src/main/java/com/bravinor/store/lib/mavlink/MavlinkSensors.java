/*
 * Unpacks a 32-bit sensor bitmask into one int slot per bit, so each getter reports whether its
 * bit is nonzero and each setter overwrites that single slot.
 */
package com.bravinor.store.lib.mavlink;

public class MavlinkSensors {

    private int dataArray[];

 // Splits the sensor bitmask so that dataArray[i] holds bit i
 public MavlinkSensors(int sensors){
     String s = Integer.toBinaryString(sensors);
     dataArray = new int[32];
     // toBinaryString omits leading zeros, so k walks from the lowest bit upward; for example, 5
     // gives "101", setting slots 0 and 2 to 1 and slot 1 to 0.
     int k = s.length() - 1;
     int n = 0;
     while(k >= 0){
         dataArray[n] = Integer.valueOf("" + s.charAt(k));
         k -- ;
         n ++ ;
     }

     // Slots above the highest set bit get no character, so they are explicitly zeroed.
     for(int i = n;i < 32;i++){
         dataArray[i] = 0;
     }
 }

    public boolean getGyro() {
        return this.dataArray[0] != 0;
    }
    public void setGyro(byte dat){
     // The raw byte is stored, so any nonzero value later reads as true.
     dataArray[0] = dat;
    }

    public boolean getAccelerometer() {
        return this.dataArray[1] != 0;
    }
    public void setAccelerometer(byte dat){
        dataArray[1] = dat;
    }

    public boolean getCompass() {
        return this.dataArray[2] != 0;
    }
    public void setCompass(byte dat){
        dataArray[2] = dat;
    }

    public boolean getGPS() {
        return this.dataArray[5] != 0;
    }
    public void setGPS(byte dat){
        dataArray[5] = dat;
    }

    public boolean getRc_receiver() {
        return this.dataArray[16] != 0;
    }
    public void setRc_receiver(byte dat){
        dataArray[16] = dat;
    }

    public boolean getRadar() {
        return this.dataArray[8] != 0;
    }
    public void setRadar(byte dat){
        dataArray[8] = dat;
    }

    public boolean getGPRS() {
        return this.dataArray[23] != 0;
    }
}
