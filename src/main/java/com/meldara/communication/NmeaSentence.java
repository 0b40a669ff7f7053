package com.meldara.communication;

/**
 * NMEA sentence types; Clear and ADV are not standard sentences.
 */
enum NmeaSentence {
    Clear,

    /** Global Positioning System Fix Data. Lat/Lon, altitude, quality, etc */
    GGA,         

    /** GPS Pseudorange Noise Statistics */
    GST,         

    /** Time & Date */
    ZDA,                    

    /** Speed in heading and speed */
    VTG,                    

    /** Recommended Minimum Sentence, basic navigation data Status, Lat/Lon, speed, etc. */
    RMC,             

    /** Satellites in view */
    GSV,            

    /** Geographic Position - Latitude/Longitude */
    GLL,                    

    /** GPS dilution of precision and active satellites */
    GSA,       

    ADV
}
