package cn.com.talvevo.pnxclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import cn.com.talvevo.android.ida.util.pki.keystore.KeyStoreManager;
import cn.com.talvevo.ida.util.pki.cert.X509Cert;
import cn.com.talvevo.ida.util.pki.cipher.JCrypto;
import cn.com.talvevo.ida.util.pki.cipher.JKey;
import cn.com.talvevo.ida.util.pki.cipher.Mechanism;
import cn.com.talvevo.ida.util.pki.cipher.Session;
import cn.com.talvevo.ida.util.pki.encoders.Base64;
import cn.com.talvevo.ida.util.pki.keystore.KeyEntry;
import cn.com.talvevo.ida.util.pki.pkcs.P7B;
import cn.com.talvevo.pnxclient.net.ConnectFactory;
import cn.com.talvevo.pnxclient.net.ConnectParam;
import cn.com.talvevo.pnxclient.net.GwReponseParse;
import cn.com.talvevo.pnxclient.net.MessageAssembly;
import cn.com.talvevo.pnxclient.pojo.AuthRequest;
import cn.com.talvevo.pnxclient.pojo.AuthResult;
import cn.com.talvevo.pnxclient.pojo.CertResponse;
import emserver.CaGateway;

/**
 * Certificate application and certificate login at the protocol level, through the toolkit's soft key store
 * and gateway messages, against the CA gateway stand-in: the RA issues only to store users, the gateway
 * accepts only a fresh challenge of its own signed by the key of a certificate it issued.
 */
public class CaGatewayFlowTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private CaGateway gateway;

	private String host;

	@Before
	public void setUp() throws Exception {
		gateway = new CaGateway(0, new File("stubs/emserver/store.json")).start();
		host = "http://127.0.0.1:" + gateway.port();
	}

	@After
	public void tearDown() {
		gateway.stop();
	}

	private byte[] post(String serviceType, String body) throws Exception {
		ConnectParam p = new ConnectParam(host, 443, serviceType, ConnectParam.METHOD_POST);
		p.setBodyParams(body);
		return ConnectFactory.getConnect("httpclient").connServer(p);
	}

	private AuthResult login(X509Cert cert, JKey key, Session session) throws Exception {
		String original = GwReponseParse.parseOriginal(post("ORIGINAL", ""));
		byte[] sig = session.sign(new Mechanism("SHA1withRSAEncryption"), key, Base64.decode(original));
		AuthRequest r = new AuthRequest();
		r.setAuthmode("2");
		r.setCERTB64(new String(Base64.encode(cert.getEncoded())));
		r.setSINGDATA(new String(Base64.encode(sig)));
		r.setSIGNALGID("RSA");
		r.setALGID("SHA1");
		r.setORIGINAL(original);
		r.setValid_Time("0");
		r.setClientip("10.0.2.2");
		return (AuthResult) GwReponseParse.parseAuthXml(post("AUTH", MessageAssembly.appendAuthBodyRequest(r)));
	}

	@Test
	public void applyForCertificateThenLogIn() throws Exception {
		String store = new File(tmp.getRoot(), "ks.bks").getPath();
		KeyStoreManager ksm = new KeyStoreManager();
		ksm.UserPrivateKeyPassWord();
		ksm.setPrivateKeyPassWord("111111");
		String p10 = ksm.genP10RequestWithSoftLib(store, "jitbks", "CN=alice,C=CN", "RSA", 1024);
		assertTrue("a request still waiting for its certificate is not listed", ksm.getKeyEntryList(store, "jitbks")
				.isEmpty());

		CertResponse refused = GwReponseParse.parserCertResponse(post("CERTMAKEBYIDENTIFIER", MessageAssembly
				.appendCABodyRequest("nobody", p10, null).toString()));
		assertEquals("12", refused.getErrorcode());

		CertResponse cr = GwReponseParse.parserCertResponse(post("CERTMAKEBYIDENTIFIER", MessageAssembly
				.appendCABodyRequest("alice", p10, null).toString()));
		assertEquals("0", cr.getErrorcode());
		X509Cert[] chain = new P7B().parseP7b(cr.getP7b().getBytes());
		assertEquals(2, chain.length);
		ksm.setKeyCertWithSoftLib(store, "jitbks", chain[1]);

		List<KeyEntry> entries = ksm.getKeyEntryList(store, "jitbks");
		assertEquals(1, entries.size());
		String alias = entries.get(0).getAilas();
		X509Cert cert = ksm.getCertEntry(store, "jitbks", alias);
		assertTrue(cert.getSubject().startsWith("CN=alice"));
		JKey key = ksm.getJKey(store, "jitbks", alias);

		Session session = JCrypto.getInstance().openSession("JSOFT_LIB");
		AuthResult ok = login(cert, key, session);
		assertEquals("0", ok.getErrorcode());
		assertNotNull(ok.getSession());

		JKey other = session.generateKeyPair(new Mechanism("RSA"), 1024).getPrivateKey();
		assertEquals("24", login(cert, other, session).getErrorcode());
	}

	@Test
	public void challengeIsUsableOnce() throws Exception {
		String original = GwReponseParse.parseOriginal(post("ORIGINAL", ""));
		AuthRequest r = new AuthRequest();
		r.setORIGINAL(original);
		r.setCERTB64("AAAA");
		r.setSINGDATA("AAAA");
		AuthResult first = (AuthResult) GwReponseParse.parseAuthXml(post("AUTH", MessageAssembly
				.appendAuthBodyRequest(r)));
		assertEquals("21", first.getErrorcode());
		AuthResult again = (AuthResult) GwReponseParse.parseAuthXml(post("AUTH", MessageAssembly
				.appendAuthBodyRequest(r)));
		assertEquals("20", again.getErrorcode());
	}
}
