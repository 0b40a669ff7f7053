package com.bravinor.store.lib.mavlink;

public class IMU2_Mag {
    private short list[] = new short[10];
    private int n = 0;
    public IMU2_Mag(){}
    public void addMag(short data){
        // Ring buffer of ten samples; after slot 9 is written the index wraps to 0, so the oldest
        // sample is overwritten.
        list[n++] = data;
        if(n > 9){
            n = 0;
        }
    }

    // Compares the samples in pairs (0,1), (2,3) ... (8,9); true unless all five pairs match
    public boolean isEqually(){
        int i;
        int n = 0;
        for(i = 0;i < 10;i += 2){
            if(list[i] == list[i + 1]){
                n++;
            }
        }
        return n < 5;
    }
}
