/*
 * Keeps wireless link settings: server kind, numeric address or URL, port, APN, call and area
 * numbers, base identity, credentials, VPN login and Wi-Fi values. Most text lives in fixed-size,
 * zero-padded char buffers. Getters read up to the first zero char, and setters clear the buffer
 * and copy in as much as fits. The credentials and CORS node buffers are static, so every instance
 * reads and changes the same values. Credentials are stored as Base64 of one colon-joined string
 * and split apart again on the colon. clone and equals work mostly through these string getters
 * and setters.
 */
package com.torbetra.model;

import android.util.Base64;

import com.torbetra.util.CommonUtils2;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.util.Arrays;
import java.util.HashMap;

public class WirelessSetting implements Serializable, Cloneable {
    /**
     * Holds the Base64 text of the credentials string, zero-padded. Because it is static, every
     * instance shares it. setUserAndPassword replaces it with a 29- or 58-char array, depending on
     * the encoded length.
     */
    public static char[] UserNameAndPassword = new char[29];
    /**
     * Static, so all instances share one 30-char node buffer.
     */
    public static char[] CorsNode = new char[30];
    public boolean UseUrl = false;
    /**
     * Address text used when UseUrl is true; setIPString fills it whenever its text cannot be
     * turned into an address.
     */
    public char[] _url = new char[40];
    public ServerType Server = ServerType.ZHD;
    public int groupType = 1;
    public int baseSN = 0;//基站号

    public WirelessType Wireless = WirelessType.GPRS;
    public char[] _Apn = new char[30];
    /**
     * Four address bytes held as signed Java bytes; getIPString masks each with 0xFF, so -64
     * prints as 192.
     */
    public byte[] IP = new byte[4];
    public int Port = 9000;
    /**
     * Two numeric parts that setCityNumberString fills from the first four and last three
     * characters of a seven-character code.
     */
    public int[] CityNumber = new int[2];
    public int WorkGroup = 0;
    /**
     * Sixteen characters; getCallNumberString reads them back in full, including any trailing zero
     * chars.
     */
    public char[] CallNumber = new char[16];
    public boolean ThisIsBase = true;

    public char[] baseID = new char[8];

    /**
     * The VPN buffers keep their last slot zero, because their setters copy at most 49 characters.
     */
    public char[] NetUserName = new char[50];
    public char[] NetPassword = new char[50];

    /**
     * wifi 加密方式 0 未加密
     */
    public WifiEncryptType wifiEncrypt = WifiEncryptType.NONE;
    public char[] wifiSSID = new char[30];
    public char[] wifiKey = new char[30];

    private double MyParse(String s) {
        double value = 0;
        if (s == null || s.equals("")) return 0;
        try {
            value = CommonUtils2.toDouble(s);
        } catch (Exception e) {

        }
        return value;
    }

    /**
     * Cuts the text at the first zero char. A buffer with no zero, such as a node of exactly 30
     * chars, is returned whole. The other buffer getters below follow the same rule.
     */
    public static final String getCorsNodeString() {
        String ret = new String(CorsNode);
        int idx = ret.indexOf((char) 0);
        if (idx != -1) {
            if (idx == 0) ret = "";
            else ret = ret.substring(0, idx);
        }
        return ret;
    }

    /**
     * Returns the decoded credentials string. An empty buffer gives "" at once, and text that
     * fails Base64 decoding also gives "".
     */
    public static final String getUserAndPassword() {
        String ret = new String(UserNameAndPassword);
        int idx = ret.indexOf((char) 0);
        if (idx != -1) {
            if (idx == 0) ret = "";
            else ret = ret.substring(0, idx);
        }

        if (ret.equals("")) return ret;

        try {
            byte[] decoded = Base64.decode(ret, Base64.NO_WRAP);
            return new String(decoded, 0, decoded.length, "US-ASCII");
        } catch (Exception e) {
        }
        return "";
    }

    /**
     * Zeroes the whole buffer first, so a shorter new value leaves no tail of the old one. Text
     * over 30 chars is cut, and a null argument throws NullPointerException.
     */
    public static final void setCorsNodeString(String nodeStr) {
        char[] buf = nodeStr.toCharArray();
        Arrays.fill(CorsNode, 0, CorsNode.length, (char) 0);
        System.arraycopy(buf, 0, CorsNode, 0, Math.min(CorsNode.length, buf.length));
    }

    /**
     * Encodes the text's US-ASCII bytes as Base64 without line breaks. For example, "user:pass" (9
     * bytes) encodes to 12 chars, while 22 bytes encode to 32 chars. Any exception, such as from a
     * null argument, leaves the buffer zeroed.
     */
    public static final void setUserAndPassword(String UserPass) {
        try {
            byte[] bWise = UserPass.getBytes("US-ASCII");
            String strWise = Base64.encodeToString(bWise, Base64.NO_WRAP);
            char[] buf = strWise.toCharArray();
            Arrays.fill(UserNameAndPassword, 0, UserNameAndPassword.length, (char) 0);
            // Thirty or more encoded chars cannot fit in 29, so the buffer grows to 58; shorter
            // results go back to a 29-char array. Encoded text longer than 58 chars is cut.
            if (buf.length >= 30) UserNameAndPassword = new char[58];
            else UserNameAndPassword = new char[29];
            System.arraycopy(buf, 0, UserNameAndPassword, 0, Math.min(
                    UserNameAndPassword.length, buf.length));
        } catch (Exception e) {
            Arrays.fill(UserNameAndPassword, 0, UserNameAndPassword.length, (char) 0);
        }
    }

    @Override
    public final Object clone() {
        // Each getter's text is written back through the matching setter on the new object, so
        // buffer lengths and truncation rules apply to the copy too.
        WirelessSetting ret = new WirelessSetting();
        ret.setCallNumberString(getCallNumberString());
        ret.setCityNumberString(getCityNumberString());
        // The CORS node and credentials are static, so these round trips rewrite the shared
        // buffers rather than giving the clone copies of its own. The credential round trip also
        // allocates a fresh shared array.
        ret.setCorsNodeString(getCorsNodeString());
        // Passing the address text back through setIPString may run a name lookup for URL entries.
        // UseUrl and _url are then set below from this object's values.
        ret.setIPString(getIPString());
        ret.setISP(getISP());
        ret.UseUrl = UseUrl;
        // The _url, NetUserName and NetPassword arrays are copied, so the clone has its own buffers.
        ret._url = _url.clone();
        ret.Port = Port;
        ret.Server = Server;
        ret.ThisIsBase = ThisIsBase;
        ret.setUserAndPassword(getUserAndPassword());
        ret.NetUserName = NetUserName.clone();
        ret.NetPassword = NetPassword.clone();
        ret.Wireless = Wireless;
        ret.WorkGroup = WorkGroup;
        ret.wifiEncrypt = wifiEncrypt;
        ret.groupType = groupType;
        ret.baseSN = baseSN;
        ret.setWifiSSID(getWifiSSID());
        ret.setWifiKey(getWifiKey());
        ret.setBaseIDString(getBaseIDString());
        return ret;
    }

    @Override
    public boolean equals(Object o) {
        // Compares call number, city code, address text, APN, port, server, base flag, wireless
        // kind, work group, group type and base number. The Wi-Fi, VPN and base ID values take no
        // part.
        WirelessSetting ret = o instanceof WirelessSetting ? (WirelessSetting) o : null;
        if (ret == null) return false;
        if (ret.getCallNumberString().equals(getCallNumberString())
                && ret.getCityNumberString().equals(getCityNumberString())
                && getCorsNodeString().equals(getCorsNodeString())
                && ret.getIPString().equals(getIPString())
                && ret.getISP().equals(getISP())
                && ret.Port == Port
                && ret.Server == Server
                && ret.ThisIsBase == ThisIsBase
                && getUserAndPassword().equals(getUserAndPassword())
                && ret.Wireless == Wireless
                && ret.WorkGroup == WorkGroup
                && ret.groupType == groupType
                && ret.baseSN == baseSN)
            return true;
        else return false;
    }

    public final String getBaseIDString() {
        String ret = new String(baseID);
        int idx = ret.indexOf((char) 0);
        if (idx != -1) {
            if (idx == 0) ret = "";
            else ret = ret.substring(0, idx);
        }
        return ret;
    }

    /**
     * Does not stop at a zero char, so the result is always 16 characters long, with zero chars
     * after a shorter number.
     */
    public final String getCallNumberString() {
        String ret = "";
        for (int i = 0; i < CallNumber.length; i++) {
            Character a = new Character(CallNumber[i]);
            ret = ret + a.toString();
        }
        return ret;
    }

    public final String getCityNumberString() {
        return CommonUtils2.toLocalizedString(4, CityNumber[0])
                + CommonUtils2.toLocalizedString(3, CityNumber[1]);
    }

    /**
     * Returns the URL text when UseUrl is set. Otherwise it returns the four bytes as a dotted
     * address such as 192.168.1.10.
     */
    public final String getIPString() {

        if (UseUrl) return getUrl();
        else
            return String.format("%1$s.%2$s.%3$s.%4$s", IP[0] & 0xFF, IP[1] & 0xFF,
                    IP[2] & 0xFF, IP[3] & 0xFF);
    }

    public final String getISP() {
        String ret = new String(_Apn);
        int idx = ret.indexOf((char) 0);
        if (idx != -1) {
            if (idx == 0) ret = "";
            else ret = ret.substring(0, idx);
        }
        return ret;
    }


    /**
     * Decodes as getUserAndPassword does, then returns what follows the first colon. "user:pass"
     * gives "pass"; text with no colon, or ending in one, gives "". A decoding failure leaves no
     * bytes, so the result is also "".
     */
    public final String getPassword() {
        String ret = new String(UserNameAndPassword);
        int idx = ret.indexOf((char) 0);
        if (idx != -1) {
            if (idx == 0) ret = "";
            else ret = ret.substring(0, idx);
        }

        if (ret.equals("")) return ret;

        byte[] decoded = new byte[0];
        try {
            decoded = Base64.decode(ret, Base64.NO_WRAP);
        } catch (Exception e) {
        }

        try {
            ret = new String(decoded, 0, decoded.length, "US-ASCII");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // password follows the ':' separator
        idx = ret.indexOf((char) 58);
        if (idx != -1) {
            idx += 1;
            if (idx < ret.length()) return ret.substring(idx);
        }
        return "";
    }

    public final String getUrl() {
        String ret = new String(_url);
        int idx = ret.indexOf((char) 0);
        if (idx != -1) {
            if (idx == 0) ret = "";
            else ret = ret.substring(0, idx);
        }
        return ret;
    }

    /**
     * Decodes the same way as getPassword but returns the part before the first colon. "user:pass"
     * gives "user", and text with no colon gives "".
     */
    public final String getUserName() {
        String ret = new String(UserNameAndPassword);
        int idx = ret.indexOf((char) 0);
        if (idx != -1) {
            if (idx == 0) ret = "";
            else ret = ret.substring(0, idx);
        }

        if (ret.equals("")) return ret;

        byte[] decoded = new byte[0];
        try {
            decoded = Base64.decode(ret, Base64.NO_WRAP);
        } catch (Exception e) {
        }

        try {
            ret = new String(decoded, 0, decoded.length, "US-ASCII");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        idx = ret.indexOf((char) 58);
        if (idx != -1) {
            return ret.substring(0, idx);
        } else return "";
    }

    public final String getVPNPassword() {
        String ret = new String(NetPassword);
        int idx = ret.indexOf((char) 0);
        if (idx != -1) {
            if (idx == 0) ret = "";
            else ret = ret.substring(0, idx);
        }
        return ret;
    }

    public final String getVPNUserName() {
        String ret = new String(NetUserName);
        int idx = ret.indexOf((char) 0);
        if (idx != -1) {
            if (idx == 0) ret = "";
            else ret = ret.substring(0, idx);
        }
        return ret;
    }

    public WifiEncryptType getWifiEncrypt() {
        return wifiEncrypt;
    }

    public String getWifiKey() {
        String ret = new String(wifiKey);
        int idx = ret.indexOf((char) 0);
        if (idx != -1) {
            if (idx == 0) ret = "";
            else ret = ret.substring(0, idx);
        }
        return ret;
    }

    public String getWifiSSID() {
        String ret = new String(wifiSSID);
        int idx = ret.indexOf((char) 0);
        if (idx != -1) {
            if (idx == 0) ret = "";
            else ret = ret.substring(0, idx);
        }
        return ret;
    }

    public String getWorkgroupString() {

        return CommonUtils2.toLocalizedString(3, WorkGroup);

    }

    @Override
    public int hashCode() {
        return super.hashCode();
    }

    public final void setBaseIDString(String baseIDStr) {
        char[] buf = baseIDStr.toCharArray();
        Arrays.fill(baseID, 0, baseID.length, (char) 0);
        System.arraycopy(buf, 0, baseID, 0, Math.min(baseID.length, buf.length));
    }

    public final void setCallNumberString(String numberStr) {
        char[] buf = numberStr.toCharArray();
        Arrays.fill(CallNumber, 0, CallNumber.length, (char) 0);
        System.arraycopy(buf, 0, CallNumber, 0, Math.min(CallNumber.length, buf.length));
    }

    /**
     * Accepts only a seven-character code; any other length returns at once and leaves both parts
     * unchanged. "0755123" splits into "0755" and "123", each parsed by MyParse and truncated to
     * int.
     */
    public final void setCityNumberString(String code) {
        if (code.length() != 7)
            return;

        String s1 = code.substring(0, 4);
        String s2 = code.substring(4, 7);

        try {
            CityNumber[0] = (int) MyParse(s1);
        } catch (Exception e) {
            CityNumber[0] = 0;
        }

        try {
            CityNumber[1] = (int) MyParse(s2);
        } catch (Exception e) {
            CityNumber[1] = 0;
        }
    }

    /**
     * InetAddress.getByName accepts a numeric address directly and may look up a host name. On
     * success, the first four address bytes are stored and UseUrl is cleared, so a resolved host
     * name is kept only as numbers. If the call throws, the text is saved as the URL instead.
     */
    public final void setIPString(String ipString) {
        try {
            byte[] ip = InetAddress.getByName(ipString).getAddress();
            this.IP[0] = ip[0];
            this.IP[1] = ip[1];
            this.IP[2] = ip[2];
            this.IP[3] = ip[3];
            this.UseUrl = false;
        } catch (Exception e) {
            this.UseUrl = true;
            setUrl(ipString);
        }
    }

    public final void setISP(String apnString) {
        char[] buf = apnString.toCharArray();
        Arrays.fill(_Apn, 0, _Apn.length, (char) 0);
        System.arraycopy(buf, 0, _Apn, 0, Math.min(_Apn.length, buf.length));
    }

    public final void setUrl(String url) {
        char[] buf = url.toCharArray();
        Arrays.fill(_url, 0, _url.length, (char) 0);
        System.arraycopy(buf, 0, _url, 0, Math.min(_url.length, buf.length));
    }

    /**
     * Copies at most 49 characters, so the final slot stays zero. A null argument is caught and
     * leaves the buffer cleared.
     */
    public final void setVPNPassword(String password) {
        try {
            Arrays.fill(NetPassword, 0, NetPassword.length, (char) 0);
            System.arraycopy(password.toCharArray(), 0, NetPassword, 0, Math.min(NetPassword.length - 1, password.length()));
        } catch (Exception e) {
            Arrays.fill(NetPassword, 0, NetPassword.length, (char) 0);
        }
    }

    public final void setVPNUserName(String user) {
        try {
            Arrays.fill(NetUserName, 0, NetUserName.length, (char) 0);
            System.arraycopy(user.toCharArray(), 0, NetUserName, 0, Math.min(NetUserName.length - 1, user.length()));
        } catch (Exception e) {
            Arrays.fill(NetUserName, 0, NetUserName.length, (char) 0);
        }
    }

    public void setWifiEncrypt(WifiEncryptType wifiEncrypt) {
        this.wifiEncrypt = wifiEncrypt;
    }

    /**
     * Copies up to 30 characters, the full buffer. A 30-char key therefore has no closing zero,
     * and getWifiKey returns all of it. A null key throws NullPointerException.
     */
    public void setWifiKey(String key) {
        Arrays.fill(wifiKey, (char) 0);
        char[] k = key.toCharArray();
        int len = k.length <= 30 ? k.length : 30;
        System.arraycopy(k, 0, wifiKey, 0, len);
    }

    /**
     * Applies the same clearing and 30-character limit as setWifiKey.
     */
    public void setWifiSSID(String wifiSSID) {
        Arrays.fill(this.wifiSSID, (char) 0);
        char[] ssid = wifiSSID.toCharArray();
        int len = ssid.length <= 30 ? ssid.length : 30;
        System.arraycopy(ssid, 0, this.wifiSSID, 0, len);
    }

    /**
     * Uses the same registry as ServerType: each constant puts its code in a lazily created map,
     * and forValue returns NONE for an unknown code.
     */
    public enum WifiEncryptType {
        NONE(0),
        WAP_EAP(1),
        WPA_PSK(2);

        private static HashMap<Integer, WifiEncryptType> mappings;
        private int intValue;

        WifiEncryptType(int value)
        {
            intValue = value;
            getMappings().put(value, this);
        }

        public static WifiEncryptType forValue(int value)
        {
            WifiEncryptType type = getMappings().get(Integer.valueOf(value));
            return type == null ? NONE : type;
        }

        private static synchronized HashMap<Integer, WifiEncryptType> getMappings()
        {
            if (mappings == null)
            {
                mappings = new HashMap<Integer, WifiEncryptType>();
            }
            return mappings;
        }

        public int getValue()
        {
            return intValue;
        }
    }

    /**
     * Maps codes 0 to 3 to GPRS, GSM, CDMA and WIFI through the same registry, returning GPRS for
     * an unknown code.
     */
    public enum WirelessType
    {
        GPRS(0), GSM(1), CDMA(2), WIFI(3);

        private static HashMap<Integer, WirelessType> mappings;
        private int intValue;

        WirelessType(int value)
        {
            intValue = value;
            getMappings().put(value, this);
        }

        public static WirelessType forValue(int value)
        {
            WirelessType type = getMappings().get(Integer.valueOf(value));
            return type == null ? GPRS : type;
        }

        private static synchronized HashMap<Integer, WirelessType> getMappings()
        {
            if (mappings == null)
            {
                mappings = new HashMap<Integer, WirelessType>();
            }
            return mappings;
        }

        public int getValue()
        {
            return intValue;
        }
    }

}
