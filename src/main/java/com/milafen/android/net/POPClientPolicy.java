/*
 * Holds connection, timeout, charset and signing settings for API calls; POPClient copies one
 * through clone and may then fill in signingKey and appKey, and a policy passed as a call argument
 * overrides it for one message.
 */
package com.milafen.android.net;

/**
 * POPClientPolicy
 */
public class POPClientPolicy implements Cloneable {
    public static final String PROTOCOL_REST = "rest";
    public static final String PROTOCOL_BINARY = "binary";
    public static final String PROTOCOL_STRING = "string";
    /**
     * Shared default instance; its fields are mutable, so changes are seen by every user of this
     * reference.
     */
    public static POPClientPolicy CLIENT_POLICY = new POPClientPolicy();
    public String deviceId;
    //---------------------------------- 连接相关 -------------------------------------------
    public static int DEFAULT_PORT = 8000;
    /**
     * Both ports are non-final statics read by the field initializers, so changing them affects
     * only policies constructed afterwards.
     */
    public static int DEFAULT_SSL_PORT = 443;
    //ip or 域名 or 服务名称
    public String serverHost = null;
    //http port
    public int port = DEFAULT_PORT;
    //https port
    public int sslPort = DEFAULT_SSL_PORT;
    //每次请求时是否发送时间戳
    public boolean requestSendTimestamp = false;
    //默认使用http
    public boolean useSSL = false;
    //默认协议
    public String protocol = "pb";
    //是否压缩响应
    public boolean responseCompress = true;
    //请求压缩阈值,-1表示不压缩
    public int requestCompressThreshold = -1;

    //------- 客户端超时设置
    //连接超时时间
    public int connTimeout = 15000;
    //读取超时时间
    public int readTimeout = 10000;
    //同步请求的总等待时间(毫秒)
    public int timeout = 60000;

    //请求http请求方法类型POST/GET
    public String method = "POST";
    //查询字符集
    public String queryStringCharset = "GB18030";
    //正文体字符集
    public String contentCharset = "UTF-8";
    //------------------------ 应用身份认证相关 -------------------------------------------
    public String appKey;
    public String appSecret;
    /**
     * Raw key bytes; when null, POPClient uses the package name's UTF-8 bytes.
     */
    public byte[] signingKey;
    public UserTokenProvider userTokenProvider;
    //是否使用签名
    public boolean useSignture = true;
    //是否刷新缓存
    public boolean refreshCache = true;

    /**
     * Copies fields by hand. deviceId, timeout, userTokenProvider and refreshCache are kept.
     * signingKey shares the same array.
     */
    @Override
    public POPClientPolicy clone() {
        POPClientPolicy p = newPolicy();
        // serverHost is not copied from this policy but read from WzSdkSwitcher at each clone.
        p.serverHost = WzSdkSwitcher.getInstance().getServerHost();
        p.port = this.port;
        p.sslPort = this.sslPort;
        p.appKey = this.appKey;
        p.appSecret = this.appSecret;
        p.signingKey = this.signingKey;
        p.requestSendTimestamp = this.requestSendTimestamp;
        p.useSSL = this.useSSL;
        p.protocol = this.protocol;
        p.responseCompress = this.responseCompress;
        p.requestCompressThreshold = this.requestCompressThreshold;
        p.connTimeout = this.connTimeout;
        p.readTimeout = this.readTimeout;
        p.method = this.method;
        p.queryStringCharset = this.queryStringCharset;
        p.contentCharset = this.contentCharset;
        p.useSignture = this.useSignture;
        p.deviceId = this.deviceId;
        p.timeout = this.timeout;
        p.userTokenProvider = this.userTokenProvider;
        p.refreshCache = this.refreshCache;
        return p;
    }

    /**
     * clone builds its copy through this, so a subclass overriding it gets its own type back,
     * though clone still copies only the fields listed there.
     */
    protected POPClientPolicy newPolicy() {
        return new POPClientPolicy();
    }
}
