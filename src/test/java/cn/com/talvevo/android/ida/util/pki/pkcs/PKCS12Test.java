/*
 * Round-trips a fresh key pair and a self-signed certificate through a PFX, once for RSA and once
 * for SM2. generatePfx packs them under a password, then load followed by decrypt reopens them.
 * The key type, key bytes and certificate encoding must all match the originals. The same bytes
 * are then reloaded, and a wrong password must fail with one specific PKIException error code.
 */
package cn.com.talvevo.android.ida.util.pki.pkcs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.math.BigInteger;
import java.util.Date;

import org.junit.Test;

import cn.com.talvevo.ida.util.pki.PKIException;
import cn.com.talvevo.ida.util.pki.cert.X509Cert;
import cn.com.talvevo.ida.util.pki.cert.X509CertGenerator;
import cn.com.talvevo.ida.util.pki.cipher.JCrypto;
import cn.com.talvevo.ida.util.pki.cipher.JKeyPair;
import cn.com.talvevo.ida.util.pki.cipher.Mechanism;
import cn.com.talvevo.ida.util.pki.cipher.Session;

/**
 * PFX files keep RSA and SM2 keys with their certificate, and open only with their password.
 */
public class PKCS12Test {

	/**
	 * alg picks the key pair mechanism and the expected key type prefix. sigAlg is the
	 * certificate's signature algorithm, paired with alg by each test.
	 */
	private static void roundTrip(String alg, String sigAlg) throws Exception {
		Session s = JCrypto.getInstance().openSession("JSOFT_LIB");
		JKeyPair kp = s.generateKeyPair(new Mechanism(alg), 1024);
		X509CertGenerator g = new X509CertGenerator();
		g.setIssuer("CN=self");
		g.setSubject("CN=user,C=CN");
		g.setNotBefore(new Date());
		// Valid from now for 86400000 ms, which is one day.
		g.setNotAfter(new Date(System.currentTimeMillis() + 86400000L));
		g.setPublicKey(kp.getPublicKey());
		g.setSerialNumber(BigInteger.TEN);
		g.setSignatureAlg(sigAlg);
		// Signed with the pair's own private key, so the certificate is self-signed under the key
		// it certifies.
		X509Cert cert = new X509Cert(g.generateX509Cert(kp.getPrivateKey(), s));

		byte[] pfx = new PKCS12().generatePfx(kp.getPrivateKey(), cert, "pw".toCharArray());
		PKCS12 read = new PKCS12();
		read.load(pfx);
		read.decrypt("pw".toCharArray());
		// The key type is the algorithm name with "_Private" appended, for example "RSA_Private".
		assertEquals(alg + "_Private", read.getPrivateKey().getKeyType());
		assertArrayEquals(kp.getPrivateKey().getKey(), read.getPrivateKey().getKey());
		// Index 0 holds the one certificate that was packed into the PFX.
		assertArrayEquals(cert.getEncoded(), read.getCerts()[0].getEncoded());

		// Reloaded from the same bytes, so the wrong-password attempt starts from an undecrypted
		// PFX rather than the one already opened.
		read.load(pfx);
		try {
			read.decrypt("wrong".toCharArray());
			fail("a wrong password must not open the PFX");
		} catch (PKIException expected) {
			// The failure must carry this exact error code, not just be any PKIException.
			assertEquals("8175", expected.getErrCode());
		}
	}

	@Test
	public void rsaKeyAndCertificate() throws Exception {
		roundTrip("RSA", "SHA1withRSAEncryption");
	}

	@Test
	public void sm2KeyAndCertificate() throws Exception {
		roundTrip("SM2", "SM3withSM2Encryption");
	}
}
