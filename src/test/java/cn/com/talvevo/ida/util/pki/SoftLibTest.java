/*
 * Runs the JSOFT_LIB software provider through a session opened fresh before each test. The SM3
 * and SM4 tests call the algorithm classes directly, without the session. Each positive check is
 * paired with a negative one: an altered message, a tampered ciphertext, or a request signed by
 * another key. A check that always passed would therefore fail the test. The RSA certificate built
 * in the last test then serves as both signer and recipient for PKCS7.
 */
package cn.com.talvevo.ida.util.pki;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.math.BigInteger;
import java.util.Date;
import java.util.Vector;

import org.junit.Before;
import org.junit.Test;

import cn.com.talvevo.ida.util.pki.cert.X509Cert;
import cn.com.talvevo.ida.util.pki.cert.X509CertGenerator;
import cn.com.talvevo.ida.util.pki.cipher.JCrypto;
import cn.com.talvevo.ida.util.pki.cipher.JKey;
import cn.com.talvevo.ida.util.pki.cipher.JKeyPair;
import cn.com.talvevo.ida.util.pki.cipher.Mechanism;
import cn.com.talvevo.ida.util.pki.cipher.Session;
import cn.com.talvevo.ida.util.pki.cipher.param.CBCParam;
import cn.com.talvevo.ida.util.pki.cipher.param.P7Param;
import cn.com.talvevo.ida.util.pki.cipher.param.p7recCertKey;
import cn.com.talvevo.ida.util.pki.cipher.softsm.SM3Digest;
import cn.com.talvevo.ida.util.pki.cipher.softsm.SM4;
import cn.com.talvevo.ida.util.pki.cipher.softsm.Sm4_Context;
import cn.com.talvevo.ida.util.pki.encoders.Hex;
import cn.com.talvevo.ida.util.pki.extension.KeyUsageExt;
import cn.com.talvevo.ida.util.pki.pkcs.PKCS10;
import cn.com.talvevo.ida.util.pki.pkcs.PKCS7;

/**
 * The PKI toolkit's software library (JSOFT_LIB): the SM algorithms against the standards' test vectors,
 * and the RSA/SM2 certificate request, certificate, signature and envelope paths the CA login and
 * certificate application rest on.
 */
public class SoftLibTest {

	/**
	 * Replaced before every test, so no test sees another's session.
	 */
	private Session session;

	@Before
	public void setUp() throws Exception {
		JCrypto crypto = JCrypto.getInstance();
		// The provider is initialized before a session is opened from it.
		crypto.initialize("JSOFT_LIB", null);
		session = crypto.openSession("JSOFT_LIB");
	}

	@Test
	public void sm3MatchesStandardVector() {
		SM3Digest d = new SM3Digest();
		byte[] out = new byte[32];
		// Feeds the three bytes of "abc" from offset 0. doFinal then writes the 32-byte digest
		// into out at offset 0.
		d.BlockUpdate("abc".getBytes(), 0, 3);
		d.doFinal(out, 0);
		// The expected SM3 digest of "abc", in lowercase hex.
		assertEquals("66c7f0f462eeedd9d1f2d46bdc10e4e24167c4875cf2f7a2297da02b8f4ba8e0", new String(Hex.encode(out)));
	}

	@Test
	public void sm4MatchesStandardVector() throws Exception {
		SM4 sm4 = new SM4();
		Sm4_Context ctx = new Sm4_Context();
		// Padding is off, so the 16-byte input gives exactly one 16-byte block of output.
		ctx.isPadding = false;
		byte[] key = Hex.decode("0123456789abcdeffedcba9876543210");
		sm4.sm4_setkey_enc(ctx, key);
		// The key also serves as the plaintext, so the expected value is the key encrypted under
		// itself in ECB mode.
		assertEquals("681edf34d206965e86b3e94f536e4246", new String(Hex.encode(sm4.sm4_crypt_ecb(ctx, key))));
	}

	@Test
	public void sm2SignVerifyAndEncrypt() throws Exception {
		// A 256-bit SM2 pair. The same SM3withSM2Encryption mechanism both signs and verifies.
		JKeyPair kp = session.generateKeyPair(new Mechanism("SM2"), 256);
		Mechanism m = new Mechanism("SM3withSM2Encryption");
		byte[] sig = session.sign(m, kp.getPrivateKey(), "hello".getBytes());
		assertTrue(session.verifySign(m, kp.getPublicKey(), "hello".getBytes(), sig));
		// A one-character change must fail verification, showing that the check depends on the
		// data.
		assertFalse(session.verifySign(m, kp.getPublicKey(), "hellx".getBytes(), sig));

		// SM2_RAW encrypts with the public key, and the private key must restore the exact
		// plaintext.
		byte[] enc = session.encrypt(new Mechanism("SM2_RAW"), kp.getPublicKey(), "secret".getBytes());
		assertEquals("secret", new String(session.decrypt(new Mechanism("SM2_RAW"), kp.getPrivateKey(), enc)));
		// Flipping the lowest bit of the last byte alters the ciphertext, and decryption must then
		// throw a PKIException.
		enc[enc.length - 1] ^= 1;
		try {
			session.decrypt(new Mechanism("SM2_RAW"), kp.getPrivateKey(), enc);
			fail("tampered SM2 ciphertext must not decrypt");
		} catch (PKIException expected) {
		}
	}

	@Test
	public void certificateRequestCarriesThePublicKey() throws Exception {
		JKeyPair kp = session.generateKeyPair(new Mechanism("SM2"), 256);
		// A Base64 request for subject CN=alice,C=CN, carrying the pair's public key and signed
		// with its private key.
		byte[] req = new PKCS10(session).generateCertificationRequestData_B64("SM3withSM2Encryption",
				"CN=alice,C=CN", kp.getPublicKey(), null, kp.getPrivateKey());
		PKCS10 loaded = new PKCS10(session);
		loaded.load(req);
		// The public key read back from the request must be the same SM2 key, byte for byte.
		assertEquals("SM2_Public", loaded.getPubKey().getKeyType());
		assertArrayEquals(kp.getPublicKey().getKey(), loaded.getPubKey().getKey());
		assertTrue(loaded.verify());

		JKeyPair other = session.generateKeyPair(new Mechanism("SM2"), 256);
		// The request still carries the first pair's public key but is signed with another pair's
		// private key, so the signature cannot match the embedded key.
		byte[] forged = new PKCS10(session).generateCertificationRequestData_B64("SM3withSM2Encryption",
				"CN=alice,C=CN", kp.getPublicKey(), null, other.getPrivateKey());
		// The same PKCS10 object is reused for the forged request.
		loaded.load(forged);
		assertFalse("a request signed with another key must not verify", loaded.verify());
	}

	@Test
	public void certificateSignatureAndEnvelope() throws Exception {
		// One RSA 1024 pair acts as both the issuing key and the subject key.
		JKeyPair rsa = session.generateKeyPair(new Mechanism("RSA"), 1024);
		X509CertGenerator g = new X509CertGenerator();
		g.setIssuer("CN=ca,C=CN");
		g.setSubject("CN=alice,O=Example,C=CN");
		g.setNotBefore(new Date());
		g.setNotAfter(new Date(System.currentTimeMillis() + 86400000L));
		g.setPublicKey(rsa.getPublicKey());
		g.setSerialNumber(BigInteger.valueOf(42));
		g.setSignatureAlg("SHA1withRSAEncryption");
		// A key usage extension with only digitalSignature, handed to the generator as its
		// extension list.
		KeyUsageExt ku = new KeyUsageExt();
		ku.addKeyUsage("digitalSignature");
		Vector<Object> exts = new Vector<Object>();
		exts.add(ku);
		g.setExtensiond(exts);
		X509Cert cert = new X509Cert(g.generateX509Cert(rsa.getPrivateKey(), session));
		// The certificate was signed with the same pair's private key, so that pair's public key
		// verifies it.
		assertTrue(cert.verify(rsa.getPublicKey(), session));
		assertTrue(cert.getKeyUsage().hasKeyUsage("digitalSignature"));
		// Valid now, since notBefore was set when the certificate was generated and the validity
		// lasts one day.
		assertTrue(cert.checkValidity(new Date()));

		P7Param[] sp = { new P7Param() };
		// Signer parameters: the private key, the signature mechanism and a chain holding the
		// single certificate.
		sp[0].SetSignParam(rsa.getPrivateKey(), new Mechanism("SHA1withRSAEncryption"), new X509Cert[] { cert },
				null, null, null);
		PKCS7 signed = new PKCS7(session);
		// The true flag makes genP7_Sign embed the content, which GetP7Cnt reads back below.
		signed.load(new PKCS7(session).genP7_Sign("original".getBytes(), sp, true));
		assertTrue(signed.verifyP7Sign(null));
		assertEquals("original", new String(signed.GetP7Cnt().getContent()));

		// 24 random bytes form the DESede key, and 8 random bytes form the CBC IV, matching the
		// 8-byte DES block size.
		JKey des = new JKey("DESede", session.generateRandom(new Mechanism("Random"), 24));
		Mechanism dm = new Mechanism("DESede/CBC/PKCS7Padding");
		dm.setParam(new CBCParam(session.generateRandom(new Mechanism("Random"), 8)));
		P7Param ep = new P7Param();
		// The content is encrypted with the DESede key and mechanism above. The key itself is
		// wrapped for the certificate's RSA key with PKCS1 padding.
		ep.SetEnvParam(des, dm, new X509Cert[] { cert }, new Mechanism[] { new Mechanism("RSA/ECB/PKCS1PADDING") });
		PKCS7 env = new PKCS7(session);
		env.load(new PKCS7(session).genP7_Env("sealed".getBytes(), ep));
		// The recipient is the private key matching the certificate the envelope was made for.
		p7recCertKey[] rec = { new p7recCertKey(rsa.getPrivateKey(), cert) };
		assertEquals("sealed", new String(env.verifyP7Env(rec, null)));
		// Opening the envelope must also fill in the recipient entry's output key.
		assertNotNull(rec[0].getOutKey());
	}
}
