package cn.com.talvevo.pnxclient.constant;

/**
 * SDK配置: 证书数据缓存目录(PNXClientContext 按存储状态设置), 软证书库文件路径.
 */
public class PNXConfigConstant {

	/** 证书数据缓存目录; null 表示未设置, PNXClientContext 取实例时按存储状态设置 */
	public static String CACHEDIR = null;

	/** 软证书库(BKS)文件名 */
	public static final String KEYSTOREFILENAME = "pnxkeystore.bks";

	public static String KEYSTOREFILEPATH() {
		return CACHEDIR + "/" + KEYSTOREFILENAME;
	}
}
