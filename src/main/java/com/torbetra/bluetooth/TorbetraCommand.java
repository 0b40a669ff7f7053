/*
 * Builds device command packets through one shared TorbetraService. Each set method first passes
 * its parameters to the service together with the service's delegate, and then getCmd packs the
 * named command from that same delegate, so the format call must come before the packing. Read
 * methods only pack a named command. The request and clear methods build plain ASCII text lines
 * that end with a saveconfig line. The listener, callback and incoming-data methods forward
 * directly to the service.
 */
package com.torbetra.bluetooth;

import com.torbetra.command.CommandStructure;
import com.torbetra.command.OnGGARawListener;
import com.torbetra.command.OnGetGGAListener;
import com.torbetra.command.OnGetGSAListener;
import com.torbetra.command.OnGetGSTListener;
import com.torbetra.command.ReadCommandCallback;
import com.torbetra.command.WriteCommandCallback;
import com.torbetra.model.ParamSetting;
import com.torbetra.network.TorbetraService;
import com.torbetra.util.L;

import java.io.UnsupportedEncodingException;

/**
 * Facade that turns high-level device requests into command byte arrays built by TorbetraService;
 * callers send the returned bytes themselves.
 */
public class TorbetraCommand {
    /**
     * Taken from TorbetraService.getTorbetraService() in the constructor. Each instance uses that
     * returned service.
     */
    private TorbetraService mTorbetraService = null;
    
    private static TorbetraCommand mTorbetraCommand;
    /**
     * Lazily creates the shared instance on first call without synchronization. The public
     * constructor can still make other instances.
     */
    public static TorbetraCommand getTorbetraCommand() {
        if (mTorbetraCommand==null) {
            mTorbetraCommand = new TorbetraCommand();
        }
        return mTorbetraCommand;
    }

    /**
     * Public constructor, so instances besides the singleton can exist; all of them share the same
     * TorbetraService delegate.
     */
    public TorbetraCommand() {
        mTorbetraService = TorbetraService.getTorbetraService();
    }

    public void addBtData(byte[] data) {
        // The whole array is handed over for unpacking, so a null array throws
        // NullPointerException.
        TorbetraService.unpackCommand(mTorbetraService.mDelegate, data, data.length);
    }

    public void clearGetGGAListener() {
        mTorbetraService.clearGetGGAListener();
    }
    
    public void clearOnGGARawListener() {
        mTorbetraService.clearOnGGARawListener();
    }
    
    public void clearOnGetGSAListener() {
        mTorbetraService.clearOnGetGSAListener();
    }
    
    public void clearOnGetGSTListener() {
        mTorbetraService.clearOnGetGSTListener();
    }
    
    public byte[] closeDev() {
        // The packed bytes are logged as text decoded with the platform default charset before
        // they are returned.
        byte[] temp = getCmd("SetCloseDev");
        
       L.i("-TorbetraCommand-closeDev-tempLen:"+temp.length+"=="+"temp:"+new String(temp));
        
        return temp;
    }
    
    public byte[] readCaster() {
        return getCmd("GetDataLink");
    }
    
    public byte[] readDiffData() {
        return getCmd("GetDiffData");
    }
    
    public byte[] readLoction() {
        return getCmd("GetBaseStation");
    }
    
    public byte[] readMainframe() {
        return getCmd("GetDeviceParam");
    }
    
    public byte[] readStationNumber() {
        return getCmd("GetCustomMade");
    }
    
    public byte[] sendDiffData(byte[] data) {
        // The payload is formatted with the constant type 2 and its full length, and then
        // SetDiffData is packed.
        TorbetraService.formatDiffData(mTorbetraService.mDelegate, 2, data, data.length);
        return getCmd("SetDiffData");
    }
    
    private boolean sendDiffData(byte[] data, int offset, int len) {
        return false;
    }
    
    public boolean sendDiffData11(byte[] data) {
        boolean blt = true;
        int i = 0;

        // send the data in chunks of at most 790 bytes
        while (data.length - i * 790 > 0) {
            // For example, 1600 bytes give chunks of 790 at offset 0, 790 at offset 790 and 20 at
            // offset 1580. An exact 1580 bytes gives two full chunks, and an empty array skips the
            // loop and returns true.
            if (data.length - (i+1) * 790 > 0) {
                blt &= sendDiffData(data, i * 790, 790);
            } else {
                blt &= sendDiffData(data, i * 790, data.length - i * 790);
            }
            ++i;
        }
       

        return blt;
    }

    /**
     * Every packet method ends here. The command name selects what the service packs from its
     * delegate.
     */
    private byte[] getCmd(String cmdParam){
        return TorbetraService.packetCommand(mTorbetraService.mDelegate, cmdParam);
    }
    
    public byte[] setCaster(String ip, int port, String user, String pwd, String node, int Param) {
        // Param chooses where the link values come from. With 0 all arguments are used. With 1 the
        // arguments are used but the node comes from the current CommandStructure. With 2 every
        // value comes from CommandStructure and the arguments are ignored. Any other value skips
        // formatting and only packs SetDataLink.
        if (Param == 0){
            TorbetraService.formatCaster(mTorbetraService.mDelegate, ip, port, user, pwd, node, Param);
        }else if(Param == 1){
                TorbetraService.formatCaster(mTorbetraService.mDelegate, ip, port, user, pwd, getCommandStructure().getNode(), Param);
        }else if (Param == 2){
            TorbetraService.formatCaster(mTorbetraService.mDelegate, getCommandStructure().getIP(), getCommandStructure().getPort(), getCommandStructure().getUser(), 
                    getCommandStructure().getPwd(), getCommandStructure().getNode(), Param);
        }
        return getCmd("SetDataLink");
    }
    
    public byte[] setLocation(double baseB, double baseL, double baseH, double AntennaH, int refType) {
        // The arguments are combined with the height value from ParamSetting and with the cutoff
        // and GGA rate from the current CommandStructure before SetBaseStation is packed.
        TorbetraService.formatLocation(mTorbetraService.mDelegate, baseB, baseL, baseH, ParamSetting.getParamSetting().getBaseUH(), AntennaH,
                getCommandStructure().getEcutOff(),getCommandStructure().getGGAHz(), refType);
        L.i("TorbetraCommand setLocation:onLocation==>>baseB:"+baseB+"=="+"baseL:"+baseL+"=="+"baseH:"+baseH+"=="+"AntennaH:"+AntennaH+"=="+"refType:"+refType);
        return getCmd("SetBaseStation");
    }
    
    public byte[] setMainframe(int type, int nValue) {
        // The stored radio channel is passed along, so setRadioChannelIn must be called before
        // this method for a new channel to be included.
        TorbetraService.formatMainframe(mTorbetraService.mDelegate, type, nValue,getRadioChannelIn());
        return getCmd("SetDeviceParam");
    }
    
    public void setOnGGARawListener(OnGGARawListener listener) {
        mTorbetraService.addOnGGARawListener(listener);
    }
    
    public void setOnGetGGAListener(OnGetGGAListener listener) {
        mTorbetraService.addGetGGAListener( listener);
    }
    
    public void setOnGetGSAListener(OnGetGSAListener listener) {
        mTorbetraService.addOnGetGSAListener(listener);
    }
    
    public void setOnGetGSTListener(OnGetGSTListener listener) {
        mTorbetraService.addOnGetGSTListener(listener);
    }
    
    public byte[] setRegistDev(String DevId) {
        TorbetraService.formatRegistDev(mTorbetraService.mDelegate, DevId);
        return getCmd("SetRegistDev");
    }
    
    public byte[] setStationNumber(String stationNumber) {
        TorbetraService.formatStationNumber(mTorbetraService.mDelegate, stationNumber);
        return getCmd("SetCustomMade");
    }
    
    public byte[] setToReboot() {
        // Packs the command named "GetToReboot", even though the method name begins with "set".
        return getCmd("GetToReboot");
    }
    
    public byte[] setUpdataFm(int type, String fileName, int fileType, String fileSize,int fileSizeLen, int packageCount, byte[] data,int dataLen) {
        
        L.i("-TorbetraCommand-setUpdataFm-fileSize:"+fileSize+"=="+"fileSizeLen:"+fileSizeLen);
        
        // The file fields and data chunk are formatted into the delegate first, and then
        // SetUpdateFm is packed from it.
        TorbetraService.formatUpdataFm(mTorbetraService.mDelegate, type, fileName, fileType, fileSize,fileSizeLen, packageCount, data,dataLen);
        
       byte[] temp = getCmd("SetUpdateFm");
       
       // The packet is decoded with the default charset for logging only, so binary bytes may show
       // up garbled in the log.
       L.i("-TorbetraCommand-setUpdataFm-tempLen:"+temp.length+"=="+"temp:"+new String(temp));
       
        return temp;
    }
    
    public CommandStructure getCommandStructure(){
        return mTorbetraService.getCommandStructure();
    }
    
    public void removeOnGGARawListener(OnGGARawListener listener) {
        mTorbetraService.removeOnGGARawListener(listener);
    }
    
    public  void removeOnGetGGAListener(OnGetGGAListener listener) {
        mTorbetraService.removeGetGGAListener(listener);
    }
    
    public  void removeOnGetGSAListener(OnGetGSAListener listener) {
        mTorbetraService.removeOnGetGSAListener(listener);
    }
    public  void removeOnGetGSTListener(OnGetGSTListener listener) {
        mTorbetraService.removeOnGetGSTListener(listener);
    }
   
    /**
     * The service keeps this callback. No other shown code here uses it.
     */
    public void setReadCmdCallback(ReadCommandCallback mReadCmdCall) {
        mTorbetraService.setReadCmdCallback(mReadCmdCall);
    }
    
    public void setWriteCmdCallback(WriteCommandCallback mWriteCmdCall) {
        mTorbetraService.setWriteCmdCallback(mWriteCmdCall);
    }
    
    private byte[] appendRequest(String request){
        byte[] cmd = null;
        try {
            // For example, "log gpgga ontime 1" becomes the ASCII bytes "log gpgga ontime
            // 1\r\nsaveconfig\r\n". US-ASCII is a standard charset on every Java platform, so the
            // catch is not expected to run.
            cmd = (request + "\r\nsaveconfig" + "\r\n").getBytes("US-ASCII");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return cmd;
    }
    
    public byte[]  requestGGA() {
        // The request asks for a GPGGA output every 1 unit of time, followed by a saveconfig line.
        return appendRequest("log gpgga ontime 1");
    }
    
    public byte[]  requestGSV() {
        return appendRequest("log gpgsv ontime 1");
    }
    
    public byte[]  requestGST() {
        return appendRequest("log gpgst ontime 1");
    }
    
    public byte[]  requestGSA() {
        return appendRequest("log gpgsa ontime 1");
    }
    
    public byte[]  clearCom1() {
        // The request turns off all logs on com1 and then saves the configuration.
        return appendRequest("unlogall com1");
    }
    
    private byte[]  clearGGA() {
        return appendRequest("unlog gpgga");
    }
    
    private byte[]  clearGST() {
        return appendRequest("unlog gpgst");
    }
    
    private byte[]  clearGSA() {
        return appendRequest("unlog gpgsa");
    }
    private byte[]  clearGSV() {
        return appendRequest("unlog gpgsv");
    }
    
    /**
     * The radio channel starts at 0, and setMainframe passes it to the service.
     */
    private int mRadioChannelIn = 0;
    public int getRadioChannelIn() {
        return mRadioChannelIn;
    }

    public void setRadioChannelIn(int mRadioChannelIn) {
        this.mRadioChannelIn = mRadioChannelIn;
    }
    
}
