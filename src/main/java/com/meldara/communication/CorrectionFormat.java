package com.meldara.communication;

/**
 * GPS基站数据接收方式
 */
enum CorrectionFormat {
    /**
     * RTCA差分数据
     */
    RTCA,
    /**
     * RTCM23 differential data
     */
    RTCM23,
    /**
     * RTCM30 differential data
     */
    RTCM30,
    /**
     * CMR差分数据
     */
    CMR,
    /**
     * NovAtel差分数据
     */
    NovAtel,
    /**
     * 压缩CMR差分数据 compressed CMR differential data
     */
    sCMRx,
    /**
     * 压缩NovAtel差分数据 compressed NovAtel differential data
     */
    NovAtelx,
    RTCM32,
    UNICORE,
    CMD,
    RTCM23_30,
    RTCM23_CMR,
    RTCM30_CMR,
    RTCM23_30_CMR;

    /**
     * The index is the ordinal, so reordering or inserting constants changes the meaning of stored
     * indexes.
     */
    public static CorrectionFormat fromIndex(int value){
        // Throws for any index outside 0 to values().length - 1.
        if (value < 0 || value >= CorrectionFormat.values().length){
            throw new IllegalArgumentException();
        }

        return CorrectionFormat.values()[value];
    }

    public int getIndex(){
        return this.ordinal();
    }
}
