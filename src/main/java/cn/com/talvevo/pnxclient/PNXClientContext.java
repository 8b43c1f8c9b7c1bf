/*
 * Process-wide entry point that wires a key store handler into lazily created feature support
 * objects. getInstance creates the single instance on the first call that passes a context, picks
 * a cache directory and registers the Bouncy Castle provider. initKeyStore then selects a
 * hard-card or soft key store handler, and each create method builds a support object by
 * reflection and hands it that handler. Support objects stay cached in fields until initKeyStore
 * clears them, so objects obtained before a re-initialization keep the handler they were given. If
 * no store was initialized, the first create call falls back to the soft store.
 */
package cn.com.talvevo.pnxclient;

import android.content.Context;
import android.os.Environment;

import cn.com.talvevo.android.ida.util.ini.PKIConstant;
import cn.com.talvevo.mctk.process.Enevlope;
import cn.com.talvevo.mctk.process.PKCS1Signer;
import cn.com.talvevo.mctk.process.PKCS7Signer;
import cn.com.talvevo.pnxclient.auth.AuthAskSupport;
import cn.com.talvevo.pnxclient.auth.AuthenticationSupport;
import cn.com.talvevo.pnxclient.cert.CertSupport;
import cn.com.talvevo.pnxclient.constant.PNXConfigConstant;
import cn.com.talvevo.pnxclient.exception.PNXClientException;
import cn.com.talvevo.pnxclient.handler.HardCardHandler;
import cn.com.talvevo.pnxclient.handler.IKeyStoreHandler;
import cn.com.talvevo.pnxclient.handler.SoftKeyStoreHandler;
import cn.com.talvevo.pnxclient.log.Log;
import cn.com.talvevo.pnxclient.util.CommonUtil;
import cn.com.talvevo.pnxclient.util.FileUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.security.Security;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

/**
 *
 * 私有网络安全接入客户端SDK上下文<br>
 * 客户端代码仅保留一个PNXClientContext单例对象<br>
 * 通过本类获得相应功能的支持类,再调用支持类的方法实现具体的操作<br>
 *
 * <br>
 * 功能设计
 * <li>提供处理证书基本信息的支持类
 * <li>提供身份认证相关的支持类
 * <li>提供同步调用MCTK类方法的支持类
 *
 */
public class PNXClientContext {

	/**
	 * Assigned by initKeyStore before initialize() runs, so it stays assigned even when
	 * initialize() fails; a null value makes instantiateSupport fall back to the soft store.
	 */
	private IKeyStoreHandler keyStoreHandler;

	/** 密钥库模式 */
	private String keystoremode;

	/** 程序运行所需的上下文 */
	private Context context;

	// 本对象为单例模式
	private static PNXClientContext pnxclientContext;

	// 各功能支持对象初始化
	private CertSupport certSupport = null;

	private AuthenticationSupport authenticationSupport = null;
	
	private AuthAskSupport authAskSupport = null;

	/**
	 * Cached support objects are reused by the no-argument create methods and cleared by reset();
	 * the certificate-specific signer methods overwrite this cache.
	 */
	private PKCS7Signer pKCS7Signer = null;

	private PKCS1Signer pKCS1Signer = null;

	private Enevlope enevlope = null;

	/** 构造函数 */
	private PNXClientContext() {

	}

	/**
	 * Setup at the end runs only on the first call with a non-null context; later calls return the
	 * same instance and only replace its context when one is given.
	 */
	public static PNXClientContext getInstance(Context context) {
		if (pnxclientContext != null) {
			if (context != null) {
				pnxclientContext.context = context;
			}
			return pnxclientContext;
		}
		// Before any context has been supplied, a null context yields null rather than an
		// instance, because assignStore needs a context.
		if (context == null) {
			return null;
		}
		pnxclientContext = PNXClientContextHolder.instance;
		pnxclientContext.context = context;
		pnxclientContext.assignStore();
		// Registering only when no provider named BC is installed avoids adding a second Bouncy
		// Castle instance when one is already present.
		if (Security.getProvider("BC") == null) {
			Security.addProvider(new BouncyCastleProvider());
		}
		return pnxclientContext;
	}

	/**
	 * 当未设置证书数据存储的缓存路径时使用默认设置<br>
	 * <li>外部存储可用时,使用外部存储的应用文件目录
	 * <li>外部存储不可用时,使用内部存储的应用文件目录
	 */
	private void assignStore() {
		// A cache directory set before the first getInstance call is kept; only a null value is
		// replaced, preferring the app's external files directory when external storage is
		// mounted.
		if (PNXConfigConstant.CACHEDIR == null) {
			if (android.os.Environment.MEDIA_MOUNTED.equals(android.os.Environment
					.getExternalStorageState())) {
				Log.w("certificate store",
						"external storage available,certificate store will use the SD card");
				PNXConfigConstant.CACHEDIR = context.getExternalFilesDir(null)
						.getPath();
			} else {
				Log.w("certificate store",
						"external storage is not available, certificate store will use internal storage");
				PNXConfigConstant.CACHEDIR = context.getFilesDir().getPath();
			}
		}
	}

	/**
	 * 复制应用工程assets目录下的pkitool.ini到证书数据存储指定的缓存路径下（缓存文件不存在时）<br>
	 * 设置系统属性PKIToolConfig指向上述缓存文件pkitool.ini的路径<br>
	 */
	private void loadPKIConfig() {
		// The ini file is copied from assets only when missing, so an existing copy in the cache
		// directory is never overwritten.
		File pkitoolFile = new File(PNXConfigConstant.CACHEDIR + "/" + "pkitool.ini");
		if (!pkitoolFile.exists()) {
			try {
				FileUtil.copyFile(this.context.getAssets().open(
						"pkitool.ini"), pkitoolFile);
			} catch (FileNotFoundException e) {
				Log.e("loadPKIConfig Exception", e.getMessage());
			} catch (IOException e) {
				Log.e("loadPKIConfig Exception", e.getMessage());
			}
		}
		// The property is set whether or not the copy succeeded; copy failures are only logged.
		System.setProperty("PKIToolConfig", pkitoolFile.getPath());
	}

	/**
	 * 设置密钥库模式（已废弃）
	 * @param keystoremode
	 *            密钥库模式
	 */
	@Deprecated
	public void setKeyStoreMode(String keystoremode) {
		this.keystoremode = keystoremode;
	}

	/**
	 * 设置JHardPassword
	 * @param jpw
	 */
	public void setJHardPassword(String jpw) {
		PKIConstant.setJHardPassword(jpw);
	}

	/**
	 * 密钥库初始化<br>
	 * 在调用PNXClientContext提供的其他API之前，必须先进行密钥库初始化<br>
	 * 当前仅提供软证书库和硬证书库的初始化,KeyStoreMode为空时,将调用软证书库的初始化<br>
	 * 
	 * @param keyStoreMode
	 *            密钥库模式
	 * @throws PNXClientException
	 *             初始化失败时的异常
	 */
	public synchronized void initKeyStore(String keyStoreMode, String jHardType)
			throws PNXClientException {
		// 如果keystoreMode值为空，则默认为软证书库
		if (CommonUtil.isEmpty(keyStoreMode)) {
			Log.w("Empty KeyStoreMode",
					"KeyStoreMode is empty,will use default Configure. ");
			keyStoreMode = "STORAGEAREA";
		}
		try {
			// 设置keyStoreHandler为相应密钥库的初始化对象
			if ("SDKEY".equals(keyStoreMode)) {
				//使用IT产品实现证书业务时需进行以下环境设置
				loadPKIConfig();
				// loadPKIConfig runs first so the PKIToolConfig property is already set when
				// HardCardHandler is constructed; only this branch finalizes a previous handler
				// before replacing it.
				if (keyStoreHandler != null) {
					keyStoreHandler.finalizes();
				}
				keyStoreHandler = new HardCardHandler();
			} else if ("STORAGEAREA".equals(keyStoreMode)) {
				keyStoreHandler = new SoftKeyStoreHandler();
			} else {
				// Any other mode is rejected with A00000; the catch below logs and rethrows it
				// unchanged, and the previous handler stays in place.
				throw new PNXClientException("A00000",
						"unknow keystoremode");
			}
			// Order: handler created, context set, PKI constants set, then initialize() last; a
			// failure in any step surfaces as PNXClientException.
			keyStoreHandler.setContext(context);
			
			//进行相应密钥库模式初始化操作
			PKIConstant.setAndroidContext(context);

			//设置添加的JhardType值
			jHardType.getBytes();
			// jHardType must be non-null: a null value throws on the line above and is reported as
			// A00000.
			PKIConstant.setJHardType(jHardType);

			keyStoreHandler.initialize();
		} catch (PNXClientException e) {
			Log.e(e.getErrorCode(), e.getErrorDesc());
			throw e;
		} catch (Exception e) {
			// Any other failure, including one from initialize(), is wrapped as A00000.
			Log.e("A00000", "initializ KeyStore fail", e);
			throw new PNXClientException("A00000", e);
		} finally {
			// The finally block clears every cached support object even on failure, so the next
			// create call builds a fresh object bound to the current handler.
			reset();
		}
	}

	/**
	 * 使用软证书库进行默认初始化
	 */
	private void initDefaultKeyStore() {
		try {
			// Errors are only logged here, so the create call that triggered the default continues
			// with whatever handler was assigned, possibly null.
			initKeyStore("STORAGEAREA", "");
		} catch (PNXClientException e) {
			Log.e(e.getErrorCode(), e.getErrorDesc());
		}
	}

	/**
	 * 实例化各功能支持类,并设置与密钥库相关的处理类
	 * 
	 * @param pnxClientSupportClass
	 *            各功能支持类
	 * @return 与支持类相应的功能支持类实例对象
	 */
	@SuppressWarnings("unchecked")
	private <T> T instantiateSupport(
			Class<? extends PNXClientSupport> pnxClientSupportClass) {

		// 密钥库未初始化时采用默认密钥库类型（软证书库）
		if (keyStoreHandler == null) {
			initDefaultKeyStore();
		}
		PNXClientSupport pnxClientSupport = null;
		// 实例化功能支持类,并设置keyStoreHandler用于与密钥库间的操作
		try {
			// newInstance needs an accessible no-argument constructor; on failure the method logs
			// and returns null, and since the caches test for null the next create call tries
			// again.
			pnxClientSupport = pnxClientSupportClass.newInstance();
			// The handler is passed down to the support's manager, which uses it for sessions and
			// key lookups.
			pnxClientSupport.setKeyStoreHandler(keyStoreHandler);
		} catch (InstantiationException e) {
			Log.e("InstantiationException",
					"Instantiate Support Object Exception", e);
		} catch (IllegalAccessException e) {
			Log.e("IllegalAccessException",
					"Instantiate Support Object Exception", e);
		}

		return (T) pnxClientSupport;
	}

	/**
	 * Variant for supports needing constructor arguments: paramsClass must match a public
	 * constructor as getConstructor requires, and every failure, including a missing constructor,
	 * is logged and returns null.
	 */
	@SuppressWarnings("unchecked")
	private <T> T instantiateSupport(
			Class<? extends PNXClientSupport> pnxClientSupportClass,
			Class[] paramsClass, Object[] initParameters) {

		// 密钥库未初始化时采用默认密钥库类型（软证书库）
		if (keyStoreHandler == null) {
			initDefaultKeyStore();
		}
		PNXClientSupport pnxClientSupport = null;
		// 实例化功能支持类,并设置keyStoreHandler用于与密钥库间的操作
		try {
			pnxClientSupport = (PNXClientSupport) pnxClientSupportClass
					.getConstructor(paramsClass).newInstance(initParameters);
			pnxClientSupport.setKeyStoreHandler(keyStoreHandler);
		} catch (Exception e) {
			Log.e("InstantiationException",
					"Instantiate Support Object Exception", e);
		}

		return (T) pnxClientSupport;
	}

	/**
	 * 获得证书处理类对象<br>
	 * 提供证书的基础操作方法
	 * 
	 * @return 证书操作类
	 */
	public CertSupport createCertSupport() {
		// Lazily created and cached; the same object is returned until initKeyStore clears the
		// cache.
		if (certSupport == null) {
			certSupport = instantiateSupport(CertSupport.class);
		}
		return certSupport;
	}

	/**
	 * 获得身份认证相关处理类对象<br>
	 * 提供确认登录数字证书接入请求等方法
	 * 
	 * @return 身份认证操作类
	 */
	public AuthenticationSupport createAuthenticationSupport() {
		if (authenticationSupport == null) {
			authenticationSupport = instantiateSupport(AuthenticationSupport.class);
		}
		return authenticationSupport;
	}

	/**
	 * 获得在线认证相关处理类对象<br>
	 * 提供向网关服务器发起请求，创建进程代理服务
	 *
	 * @return 在线认证操作类
	 */
	public AuthAskSupport createAuthAskSupport() {
		if (authAskSupport == null) {
			authAskSupport = instantiateSupport(AuthAskSupport.class);
		}
		return authAskSupport;
	}
	
	/**
	 * 使用默认私钥获得PKCS7Signer处理类
	 * 
	 * @return 签名类
	 */
	public PKCS7Signer createPKCS7Signer() {
		if (pKCS7Signer == null) {
			pKCS7Signer = instantiateSupport(PKCS7Signer.class);
		}
		return pKCS7Signer;
	}

	/**
	 * 使用指定私钥获得PKCS7Signer处理类
	 * 
	 * @param certName
	 *            指定证书的名称
	 * @param certPassword
	 *            指定指定证书私钥的密码
	 * @return 签名类
	 */
	public PKCS7Signer createPKCS7Signer(String certName, String certPassword) {
		// Always builds a new signer and replaces the cached one, so a later createPKCS7Signer()
		// without arguments returns this signer with its alias and password.
		pKCS7Signer = instantiateSupport(PKCS7Signer.class);
		pKCS7Signer.setAlias(certName);
		pKCS7Signer.setCertPwd(certPassword);
		return pKCS7Signer;
	}

	/**
	 * 使用默认私钥获得PKCS1Signer处理类
	 * 
	 * @return 签名类
	 */
	public PKCS1Signer createPKCS1Signer() {
		if (pKCS1Signer == null) {
			pKCS1Signer = instantiateSupport(PKCS1Signer.class);
		}
		return pKCS1Signer;
	}

	/**
	 * 使用指定私钥获得PKCS1Signer处理类
	 * 
	 * @param certName
	 *            指定证书的名称
	 * @return 签名类
	 */
	public PKCS1Signer createPKCS1Signer(String certName) {
		// Same replacement rule as the PKCS7 variant with a certificate name; only the alias is
		// set here.
		pKCS1Signer = instantiateSupport(PKCS1Signer.class);
		pKCS1Signer.setAlias(certName);
		return pKCS1Signer;
	}

	/**
	 * 获得Enevlope处理类对象
	 * 
	 * @return Enevlope处理类
	 */
	public Enevlope createEnevlope() {
		if (enevlope == null) {
			enevlope = instantiateSupport(Enevlope.class);
		}
		return enevlope;
	}

	/**
	 * 重置各功能支持对象
	 */
	private void reset() {
		// Dropping these forces the create methods to build new objects with the handler current
		// at that time.
		certSupport = null;
		authenticationSupport = null;
		authAskSupport = null;
		pKCS7Signer = null;
		pKCS1Signer = null;
		enevlope = null;
	}

	private Context getApplicationContext() {
		return null;
	}

	/**
	 * 该类用于控制PNXClientContext类的单例初始化
	 */
	private static class PNXClientContextHolder {
		static PNXClientContext instance = new PNXClientContext();
	}

}
