package com.elnozo.j2xx;

/**
 * Mutable holder of EEPROM fields; the constructor fills defaults for an FT232-type device that
 * callers overwrite before use.
 */
public class FT_EEPROM {

    public short DeviceType;  //FT_DEVICE enumeration
    public short VendorId;     //0x0403
    public short ProductId;    //0x6001 for FT232 devices
    //0x6010 for FT2232 devices
    //0x6011 for FT4232 devices
    //0x6014 for FT232H devices
    public boolean SerNumEnable;  //true if serial number to be used
    /**
     * The default is 90; no unit is stated in this class.
     */
    public short MaxPower;
    public boolean SelfPowered;   // false = bus powered, true = self powered
    public boolean RemoteWakeup;  // false = not capable, true = capable
    public boolean PullDownEnable; // true if pull down in suspend enabled
    public String Manufacturer;
    public String Product;
    public String SerialNumber;

    public FT_EEPROM() {
        DeviceType = 0;
        Manufacturer = "FTDI";
        Product = "USB <-> Serial Converter";
        SerialNumber = "FT123456";
        // Fields are signed shorts, so ids from 0x8000 upward read back as negative values and
        // need masking with 0xFFFF.
        VendorId=0x403;
        ProductId=0x6001;
        SerNumEnable=true;
        MaxPower=90;
        SelfPowered=false;
        RemoteWakeup=false;
        PullDownEnable=false;
    }

}
