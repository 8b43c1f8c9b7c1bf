/*
 * Process-wide registry of crypto sessions, keyed by library name plus an optional configuration.
 * getInstance creates the singleton lazily; initialize creates and records a Session the first
 * time a key is seen; openSession initializes on demand and returns the recorded Session. finalize
 * drops the entry, so the next open builds a new Session. Every method that touches the map is
 * synchronized on the instance.
 */
package cn.com.talvevo.ida.util.pki.cipher;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.security.Security;
import java.util.HashMap;
import java.util.Map;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

import cn.com.talvevo.ida.util.pki.PKIException;
import cn.com.talvevo.ida.util.pki.cipher.lib.JSoftLib;

/**
 * 密码库入口: 按库名初始化密码库并打开会话.
 * JSOFT_LIB 为软件库(Bouncy Castle); JHARD_ANDROID 为Android硬件密码卡库(JExtCardLib).
 * 同一库名(+配置标签)只初始化一次, 之后 openSession 返回同一会话.
 */
public class JCrypto {

	public static final String JSOFT_LIB = "JSOFT_LIB";

	public static final String JHARD_ANDROID = "JHARD_ANDROID";

	/**
	 * Loaded by reflection, so the class is looked up only when JHARD_ANDROID is requested.
	 */
	private static final String JHARD_ANDROID_CLASS = "cn.com.talvevo.android.ida.util.pki.cipher.lib.JExtCardLib";

	private static JCrypto instance;

	private final Map<String, Session> sessions = new HashMap<String, Session>();

	private JCrypto() {
		if (Security.getProvider(JSoftLib.PROVIDER) == null) {
			Security.addProvider(new BouncyCastleProvider());
		}
	}

	public static synchronized JCrypto getInstance() {
		if (instance == null) {
			instance = new JCrypto();
		}
		return instance;
	}

	/**
	 * Example: JSOFT_LIB with cfg null gives JSOFT_LIB, and with cfg PKITOOL gives
	 * JSOFT_LIB/PKITOOL. The text of cfg is used, so two configs with equal text share a session.
	 */
	private static String name(String libName, Object cfg) {
		return cfg == null ? libName : libName + "/" + cfg;
	}

	/**
	 * 初始化密码库
	 * 
	 * @param libName
	 *            库名
	 * @param cfg
	 *            配置标签(可为null)
	 * @return 是否成功
	 */
	public synchronized boolean initialize(String libName, Object cfg) throws PKIException {
		String key = name(libName, cfg);
		// A second initialize for the same key returns true without creating another Session.
		if (sessions.containsKey(key)) {
			return true;
		}
		Session s;
		if (JSOFT_LIB.equals(libName)) {
			s = new JSoftLib();
		} else if (JHARD_ANDROID.equals(libName)) {
			s = openHardLib(cfg);
		} else {
			// Unknown library names throw rather than return false.
			throw new PKIException("8100", "初始化密码库失败 不支持的密码库 " + libName);
		}
		sessions.put(key, s);
		return true;
	}

	private Session openHardLib(Object cfg) throws PKIException {
		try {
			Class<?> c = Class.forName(JHARD_ANDROID_CLASS);
			Constructor<?> ctor = c.getConstructor(String.class);
			// The hardware class needs a public constructor that takes a String; cfg is passed as
			// its text, or as null.
			return (Session) ctor.newInstance(cfg == null ? null : cfg.toString());
		} catch (InvocationTargetException e) {
			// Unwraps the constructor's own exception so that PKIExceptions from the hardware
			// library keep their codes.
			Throwable t = e.getTargetException();
			if (t instanceof PKIException) {
				throw (PKIException) t;
			}
			throw new PKIException("8111", "初始化硬件密码库失败", t);
		} catch (Exception e) {
			throw new PKIException("8111", "初始化硬件密码库失败", e);
		}
	}

	/**
	 * Uses the null configuration, so it returns the session registered without a tag, not one
	 * created with a tag.
	 */
	public Session openSession(String libName) throws PKIException {
		return openSession(libName, null);
	}

	/**
	 * 打开会话; 库尚未初始化时先初始化.
	 */
	public synchronized Session openSession(String libName, Object cfg) throws PKIException {
		String key = name(libName, cfg);
		if (!sessions.containsKey(key)) {
			initialize(libName, cfg);
		}
		return sessions.get(key);
	}

	/**
	 * 释放密码库
	 */
	public synchronized boolean finalize(String libName, Object cfg) throws PKIException {
		// Returns false when nothing was registered under the key. The Session is only removed
		// from the map, and no method is called on it.
		return sessions.remove(name(libName, cfg)) != null;
	}
}
