/*
 * Loads a properties file named by a system property, once per instance, and answers lookups for a
 * single tag, preferring tag-qualified keys.
 */
package cn.com.talvevo.ida.util.pki;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Properties;

/**
 * PKI工具包配置(pkitool.ini). 系统属性 "PKIToolConfig" 给出配置文件路径
 * (PNXClientContext 把缓存的 pkitool.ini 设置到这里), 按标签(如 "PKITOOL")读取 "标签.键" 的值.
 */
public class PKIToolConfig {

	private final String tag;

	private final Properties props = new Properties();

	public PKIToolConfig(String tag) throws PKIException {
		this.tag = tag;
		String path = System.getProperty("PKIToolConfig");
		// Without the system property nothing is loaded and every lookup returns null; an
		// unreadable file throws instead.
		if (path != null) {
			InputStream in = null;
			try {
				in = new FileInputStream(path);
				props.load(in);
			} catch (Exception e) {
				throw new PKIException("8100", "读取PKI工具配置文件失败 " + path, e);
			} finally {
				if (in != null) {
					try {
						// A failure while closing is ignored because the read has already finished
						// or already failed.
						in.close();
					} catch (Exception e) {
					}
				}
			}
		}
	}

	public String getTag() {
		return tag;
	}

	public String getValue(String key) {
		// Example: with tag PKITOOL and key X, PKITOOL.X is looked up first and plain X only when
		// it is absent.
		String v = props.getProperty(tag + "." + key);
		return v != null ? v : props.getProperty(key);
	}
}
