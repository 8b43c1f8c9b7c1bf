/*
 * Implements the Session operations in software: digests, HMACs, signatures, symmetric and
 * asymmetric encryption, key and random generation, and SM2 private-key wrapping. Each public
 * method reads the mechanism type string and dispatches either to the in-house SM2/SM3/SM4 classes
 * or to JCE and Bouncy Castle objects obtained through the "BC" provider, and it wraps failures in
 * PKIException. Multi-step operations (encrypt/decrypt, sign/verify and digest Init/Update/Final)
 * keep their state in the JHandle that the Init call returns, so Init must run first, and Update
 * and Final must get that handle with a matching mechanism. SM2 signing and verification hash Z,
 * computed from a fixed ID and the public point, ahead of the message with SM3.
 */
package cn.com.talvevo.ida.util.pki.cipher.lib;

import cn.com.talvevo.ida.util.pki.PKIException;
import cn.com.talvevo.ida.util.pki.PKIToolConfig;
import cn.com.talvevo.ida.util.pki.Parser;
import cn.com.talvevo.ida.util.pki.asn1.ASN1EncodableVector;
import cn.com.talvevo.ida.util.pki.asn1.ASN1InputStream;
import cn.com.talvevo.ida.util.pki.asn1.ASN1Sequence;
import cn.com.talvevo.ida.util.pki.asn1.BERSequence;
import cn.com.talvevo.ida.util.pki.asn1.DERBitString;
import cn.com.talvevo.ida.util.pki.asn1.DERNull;
import cn.com.talvevo.ida.util.pki.asn1.DERObjectIdentifier;
import cn.com.talvevo.ida.util.pki.asn1.DEROutputStream;
import cn.com.talvevo.ida.util.pki.asn1.pkcs.PKCSObjectIdentifiers;
import cn.com.talvevo.ida.util.pki.asn1.x509.AlgorithmIdentifier;
import cn.com.talvevo.ida.util.pki.asn1.x509.DigestInfo;
import cn.com.talvevo.ida.util.pki.cipher.JCrypto;
import cn.com.talvevo.ida.util.pki.cipher.JHandle;
import cn.com.talvevo.ida.util.pki.cipher.JKey;
import cn.com.talvevo.ida.util.pki.cipher.JKeyPair;
import cn.com.talvevo.ida.util.pki.cipher.Mechanism;
import cn.com.talvevo.ida.util.pki.cipher.Session;
import cn.com.talvevo.ida.util.pki.cipher.param.CBCParam;
import cn.com.talvevo.ida.util.pki.cipher.param.PBEParam;
import cn.com.talvevo.ida.util.pki.cipher.softsm.Cipher;
import cn.com.talvevo.ida.util.pki.cipher.softsm.SM2;
import cn.com.talvevo.ida.util.pki.cipher.softsm.SM2Result;
import cn.com.talvevo.ida.util.pki.cipher.softsm.SM3Digest;
import cn.com.talvevo.ida.util.pki.cipher.softsm.SM4;
import cn.com.talvevo.ida.util.pki.cipher.softsm.Sm4_Context;
import cn.com.talvevo.ida.util.pki.cipher.softsm.Util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.KeyGenerator;
import javax.crypto.Mac;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEParameterSpec;

import org.bouncycastle.crypto.AsymmetricBlockCipher;
import org.bouncycastle.crypto.AsymmetricCipherKeyPair;
import org.bouncycastle.crypto.encodings.PKCS1Encoding;
import org.bouncycastle.crypto.engines.RSAEngine;
import org.bouncycastle.crypto.params.ECPrivateKeyParameters;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.bouncycastle.crypto.params.RSAKeyParameters;
import org.bouncycastle.crypto.params.RSAPrivateCrtKeyParameters;
import org.bouncycastle.jce.provider.JCERSAPrivateCrtKey;
import org.bouncycastle.jce.provider.JCERSAPublicKey;
import org.bouncycastle.math.ec.ECPoint;

/**
 * Apart from the two configuration fields, the instance holds no state: every operation creates
 * its own engines, or keeps them in the JHandle it returns.
 */
public class JSoftLib implements Session {

	/**
	 * Provider name passed to every JCE getInstance call, so the Bouncy Castle provider has to be
	 * registered under this name or those calls fail and surface as PKIException.
	 */
	public static final String PROVIDER = "BC";

	/**
	 * Set through setCfgTag and read back by getCfgTag; no cryptographic operation in this class
	 * consults it.
	 */
	private PKIToolConfig CfgTag = null;
	/**
	 * Fixed identifier returned by getCfgTagName.
	 */
	private String tag = "JSOFT_LIB";

	/**
	 * SM3 goes to SM3Digest, which always gives 32 bytes, and it is accepted even when the
	 * mechanism does not report itself as digestable; any other type goes to a provider
	 * MessageDigest. When the mechanism's param holds a JKey, the SM3 path first feeds Z, derived
	 * from that key's public point and the fixed ID, so the result is the SM2 signing hash rather
	 * than a plain SM3 hash.
	 */
	public byte[] digest(Mechanism mechanism, byte[] sourceData)
			throws PKIException {
		String mechType = mechanism.getMechanismType();

		if (mechanism.isDigestabled() || mechType.equals("SM3")) {

			if (mechType.equals("SM3")) {
				SM3Digest m = new SM3Digest();
				byte[] resData = new byte[32];
				// The param is cast to JKey outside the try, so an SM3 mechanism carrying a
				// different param type throws ClassCastException unwrapped.
				JKey prvKey = (JKey) mechanism.getParam();
				if (prvKey != null) {
					try {
						SM2 sm2 = SM2.Instance();
						// Despite the variable name, the key is converted to its encoded public
						// point, which is then decoded onto the SM2 curve.
						byte[] tt = Util.hardKey2SoftPubKey(prvKey);
						ECPoint pubKey = sm2.ecc_curve.decodePoint(tt);
						byte[] z = sm2.Sm2GetZ("1234567812345678".getBytes(),
								pubKey);
						m.BlockUpdate(z, 0, z.length);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				// The data goes in after Z; this order is part of the hash and must match what the
				// signer used.
				m.BlockUpdate(sourceData, 0, sourceData.length);
				m.doFinal(resData, 0);
				return resData;
			} else {
				try {
					MessageDigest m = MessageDigest.getInstance(mechType,
							JSoftLib.PROVIDER);
					m.update(sourceData);
					byte[] digest = m.digest();
					return digest;
				} catch (Exception ex) {
					throw new PKIException("8122", "文摘操作失败", ex);
				}
			}
		} else {
			throw new PKIException("8122",
					"文摘操作失败 本操作不支持此种机制类型 " + mechType);
		}

	}

	/**
	 * Only three HMAC names pass; other types are rejected before any provider lookup. Parser
	 * turns the JKey into a SecretKey, and the whole array is fed in a single update.
	 */
	public byte[] mac(Mechanism mechanism, JKey key, byte[] sourceData)
			throws PKIException {
		String mechType = mechanism.getMechanismType();
		if (mechType.equals("HMac-MD2") || mechType.equals("HMac-MD5")
				|| mechType.equals("HMac-SHA1")) {
			try {
				Mac m = Mac.getInstance(mechanism.getMechanismType(),
						JSoftLib.PROVIDER);
				m.init(Parser.convertSecretKey(key));
				m.update(sourceData);
				byte[] macData = m.doFinal();
				return macData;
			} catch (Exception ex) {
				throw new PKIException("8123", "MAC操作失败", ex);
			}
		} else {
			throw new PKIException("8123", "MAC操作失败 本操作不支持此种机制类型 "
					+ mechType);
		}
	}

	/**
	 * Recomputes the MAC and compares byte by byte, so a mismatch returns false while a bad
	 * mechanism or key throws. A PKIException from mac is wrapped again under 8124.
	 */
	public boolean verifyMac(Mechanism mechanism, JKey key, byte[] sourceData,
			byte[] macData) throws PKIException {
		String mechType = mechanism.getMechanismType();
		if (mechType.equals("HMac-MD2") || mechType.equals("HMac-MD5")
				|| mechType.equals("HMac-SHA1")) {
			try {
				byte[] mac = mac(mechanism, key, sourceData);
				return Parser.isEqualArray(mac, macData);
			} catch (Exception ex) {
				throw new PKIException("8124", "验证MAC操作失败", ex);
			}
		} else {
			throw new PKIException("8124",
					"验证MAC操作失败 本操作不支持此种机制类型 " + mechType);
		}
	}

	/**
	 * There are three paths. RSA/ECB/PKCS1PADDING runs a private-key PKCS#1 operation over the
	 * source bytes themselves, with no hashing and no DigestInfo. SM3withSM2Encryption signs the
	 * SM3 hash of Z plus the data. Every other signable type uses a provider Signature.
	 * SM3withSM2Encryption is accepted even if isSignabled reports false.
	 */
	public byte[] sign(Mechanism mechanism, JKey key, byte[] sourceData)
			throws PKIException {
		byte[] sign = null;
		String mechType = mechanism.getMechanismType();
		if (mechanism.isSignabled() || mechType.equals("SM3withSM2Encryption")) {
			if (mechType.equals("RSA/ECB/PKCS1PADDING")) {
				try {
					// doCipher in encrypt mode with a private key; keys longer than 2048 bits take
					// the RSAEngine path inside doCipher.
					sign = doCipher(mechanism, key, true, sourceData);
				} catch (Exception ex) {
					throw new PKIException("8125", "签名操作失败", ex);
				}
			} else if (mechType.equals("SM3withSM2Encryption")) {
				SM2 sm2 = SM2.Instance();
				Mechanism digestMech = new Mechanism("SM3");
				try {
					BigInteger prvkey = Util.hardKey2SoftPrivKey(key);
					// The public point is recomputed as d·G because both Z and Sm2Sign need it and
					// the caller supplies only the private key.
					ECPoint pubkey = sm2.ecc_point_g.multiply(prvkey);
					byte[] dig = getDigforSign(sourceData, pubkey);

					SM2Result sm2Result = new SM2Result();
					sm2.Sm2Sign(dig, prvkey, pubkey, sm2Result);
					// r and s are converted into the encoding that verifySign and VerifyFinal
					// parse back with Util.Hard2softSignData.
					sign = Util.soft2HardSignData(sm2Result.r, sm2Result.s);
				} catch (Exception e) {
					throw new PKIException("8125", "签名操作失败", e);
				}
			} else {
				try {
					Signature s = Signature.getInstance(mechType,
							JSoftLib.PROVIDER);
					s.initSign(Parser.convertPrivateKey(key));
					s.update(sourceData);
					sign = s.sign();
				} catch (Exception ex) {
					throw new PKIException("8125", "签名操作失败", ex);
				}
			}
			return sign;
		} else {
			throw new PKIException("8125", "签名操作失败 本操作不支持此种机制类型 "
					+ mechType);
		}
	}

	/**
	 * Mirrors sign. The RSA PKCS1 path decrypts the signature with the public key and compares the
	 * recovered bytes to the source. SM2 recomputes the Z-prefixed SM3 digest and checks r against
	 * the R that Sm2Verify computes. Other types use Signature.verify. A mismatch returns false,
	 * while parse or key errors throw.
	 */
	public boolean verifySign(Mechanism mechanism, JKey key, byte[] sourceData,
			byte[] signData) throws PKIException {
		String mechType = mechanism.getMechanismType();

		if (mechanism.isSignabled() || mechType.equals("SM3withSM2Encryption")) {
			if (mechType.equals("RSA/ECB/PKCS1PADDING")) {
				try {
					byte[] data = doCipher(mechanism, key, false, signData);
					// Exact comparison: the source must equal the bytes that were signed, with no
					// digest step, which matches how sign produced them.
					return isEqualArray(data, sourceData);
				} catch (Exception ex) {
					throw new PKIException("8125", "签名操作失败", ex);
				}
			} else if (mechType.equals("SM3withSM2Encryption")) {
				try {
					SM2 sm2 = SM2.Instance();
					byte[] tt = Util.hardKey2SoftPubKey(key);
					ECPoint pubKey = sm2.ecc_curve.decodePoint(tt);
					Mechanism digestMech = new Mechanism("SM3");

					// Setting the key as the digest param makes digest prepend Z; without it the
					// hash would differ from the one sign produced.
					digestMech.setParam(key);
					byte[] in = digest(digestMech, sourceData);

					SM2Result sm2Result = Util.Hard2softSignData(signData);

					sm2.Sm2Verify(in, pubKey, sm2Result.r, sm2Result.s,
							sm2Result);
					// Sm2Verify stores its computed value in sm2Result.R, and the signature holds
					// only when that value equals the r carried in the signature.
					return sm2Result.r.equals(sm2Result.R) ? true : false;

				} catch (Exception ex) {
					throw new PKIException("8126", "验证签名操作失败",
							ex);
				}
			} else {
				try {
					Signature s = Signature.getInstance(
							mechanism.getMechanismType(), JSoftLib.PROVIDER);
					s.initVerify(Parser.convertPublicKey(key));
					s.update(sourceData);
					return s.verify(signData);
				} catch (Exception ex) {
					throw new PKIException("8126", "验证签名操作失败",
							ex);
				}
			}
		} else {
			throw new PKIException("8126",
					"验证签名操作失败 本操作不支持此种机制类型 " + mechType);
		}

	}

	/**
	 * SM2_RAW runs the in-house SM2 encryption and encodes C1, the 32-byte C3 and the ciphertext
	 * through Util.encedDataEncode. SM4_ECB and SM4_CBC use the SM4 class with padding taken from
	 * the mechanism. Every other type goes through doCipher with the provider.
	 */
	public byte[] encrypt(Mechanism mechanism, JKey key, byte[] sourceData)
			throws PKIException {
		byte[] encData = null;

		String mechType = mechanism.getMechanismType();
		// 针对SM2的操作
		if (mechType.equals("SM2_RAW")) {
			// Works on a copy, so the in-place encryption below never touches the caller's array.
			byte[] plain = new byte[sourceData.length];
			System.arraycopy(sourceData, 0, plain, 0, sourceData.length);
			// Only a key typed SM2_Public is accepted; any other key type fails with 8120 before
			// any work is done.
			if (!key.getKeyType().equals("SM2_Public")) {
				throw new PKIException("8120", "加密操作失败");
			}

			try {
				Cipher encp = new Cipher();
				SM2 sm2 = SM2.Instance();

				ECPoint userKey;
				byte[] tt = Util.hardKey2SoftPubKey(key);
				userKey = sm2.ecc_curve.decodePoint(tt);
				// Init_enc chooses C1 and sets up the state that Encrypt and Dofinal continue, so
				// it has to come first.
				ECPoint c1 = encp.Init_enc(sm2, userKey);
				byte[] newData = new byte[plain.length];
				System.arraycopy(plain, 0, newData, 0, plain.length);
				byte[] c2 = c1.getEncoded();
				// Encrypt transforms newData in place, and newData is then encoded as the
				// ciphertext part.
				encp.Encrypt(newData);
				byte[] c3 = new byte[32];
				// Dofinal fills the 32-byte C3 once all data has been processed, so it must follow
				// Encrypt.
				encp.Dofinal(c3);
				encData = Util.encedDataEncode(c1, c3, newData);
				return encData;

			} catch (Exception ex) {
				throw new PKIException("8120", "加密操作失败", ex);
			}
		} else if (mechType.equals("SM4_ECB") || mechType.equals("SM4_CBC")) {
			Sm4_Context ctx = new Sm4_Context();
			SM4 sm4 = new SM4();
			// The padding choice is stored on the context, which the SM4 crypt calls read.
			ctx.isPadding = mechanism.isPad();
			try {
				sm4.sm4_setkey_enc(ctx, key.getKey());
				if (mechType.equals("SM4_ECB")) {
					encData = sm4.sm4_crypt_ecb(ctx, sourceData);

				} else {
					byte[] iv = null;
					// With no CBCParam, a null IV is passed to sm4_crypt_cbc.
					CBCParam param = (CBCParam) mechanism.getParam();
					if (param != null) {
						iv = param.getIv();
					}
					encData = sm4.sm4_crypt_cbc(ctx, iv, sourceData);
				}
			} catch (Exception e) {

				throw new PKIException("8120", "加密操作失败", e);
			}
			return encData;
		} else {
			try {
				encData = doCipher(mechanism, key, true, sourceData);
				return encData;
			} catch (Exception ex) {
				throw new PKIException("8120", "加密操作失败", ex);
			}
		}
	}

	/**
	 * Inverse of encrypt. SM2_RAW needs an SM2_Private key: it rebuilds C1 from the encoded X and
	 * Y and decrypts the ciphertext part. It then re-encodes C1, the computed C3 and the received
	 * ciphertext and compares the result to the input, so a changed ciphertext or a wrong key
	 * fails the comparison. SM4 mirrors the encrypt branch with a decryption key schedule, and
	 * other types use doCipher in decrypt mode.
	 */
	public byte[] decrypt(Mechanism mechanism, JKey key, byte[] sourceData)
			throws PKIException {
		byte[] decData = null;
		String mechType = mechanism.getMechanismType();
		if (mechType.equals("SM2_RAW")) {
			if (!key.getKeyType().equals("SM2_Private")) {
				throw new PKIException("8120", "加密操作失败");

			}
			try {
				byte[] plain = new byte[sourceData.length];
				System.arraycopy(sourceData, 0, plain, 0, sourceData.length);
				Cipher decp = new Cipher();
				SM2 sm2 = SM2.Instance();

				BigInteger userD = Util.getPrivKeyD(key);
				// Util.getXY yields the coordinates of C1 as two BigIntegers, read in the order x,
				// then y.
				List cipherdata = Util.getXY(plain);
				ECPoint c1 = sm2.ecc_curve.createPoint(
						(BigInteger) cipherdata.get(0),
						(BigInteger) cipherdata.get(1), true);
				decp.Init_dec(userD, c1);
				// Two separate extractions: c2 keeps the ciphertext as received for the integrity
				// check, while enc is decrypted in place and returned.
				byte[] c2 = Util.getEnc(plain);
				byte[] enc = Util.getEnc(plain);
				decp.Decrypt(enc);
				byte[] c3 = new byte[32];
				decp.Dofinal(c3);
				// Re-encoding with the freshly computed C3 and comparing the whole array checks
				// the hash without parsing C3 out of the input; this relies on
				// Util.encedDataEncode giving identical bytes for identical parts.
				byte[] expected = Util.encedDataEncode(c1, c3, c2);
				if (!isEqualArray(expected, plain)) {
					// This exception is caught just below and rethrown as 8120, so callers see
					// 8120 for a failed check as well.
					throw new PKIException("8121", "解密操作失败");
				}
				return enc;
			} catch (Exception ex) {
				throw new PKIException("8120", "加密操作失败", ex);
			}

		} else if (mechType.equals("SM4_ECB") || mechType.equals("SM4_CBC")) {
			Sm4_Context ctx = new Sm4_Context();
			SM4 sm4 = new SM4();
			ctx.isPadding = mechanism.isPad();
			try {
				// Decryption uses sm4_setkey_dec on a fresh context, and the same crypt_ecb and
				// crypt_cbc calls then run in the decrypt direction.
				sm4.sm4_setkey_dec(ctx, key.getKey());
				if (mechType.equals("SM4_ECB")) {
					decData = sm4.sm4_crypt_ecb(ctx, sourceData);

				} else {
					byte[] iv = null;
					CBCParam param = (CBCParam) mechanism.getParam();
					if (param != null) {
						iv = param.getIv();
					}
					decData = sm4.sm4_crypt_cbc(ctx, iv, sourceData);
				}
			} catch (Exception e) {

				throw new PKIException("8120", "加密操作失败", e);
			}
			return decData;
		} else {

			try {
				decData = doCipher(mechanism, key, false, sourceData);
				return decData;
			} catch (Exception ex) {
				throw new PKIException("8121", "解密操作失败", ex);
			}
		}
	}

	/**
	 * Creates a symmetric JKey for eight accepted names. SM4 keys are always 16 random bytes from
	 * generateRandom, whatever keyBits is. The others come from a provider KeyGenerator
	 * initialised with keyBits, and the JKey type is the algorithm name the generator reports. For
	 * example, DESede with keyBits 192 returns a 24-byte key.
	 */
	public JKey generateKey(Mechanism mechanism, int keyBits)
			throws PKIException {
		String mechType = mechanism.getMechanismType();
		if (mechType.equals("DES") || mechType.equals("DESede")
				|| mechType.equals("RC2") || mechType.equals("RC4")
				|| mechType.equals("CAST5") || mechType.equals("IDEA")
				|| mechType.equals("SM4") || mechType.equals("AES")) {
			try {
				if (mechType.equals("SM4")) {
					byte keyBytes[] = generateRandom(new Mechanism("Random"),
							16);
					JKey key = new JKey("SM4", keyBytes);
					return key;
				} else {
					KeyGenerator kgen = KeyGenerator.getInstance(
							mechanism.getMechanismType(), JSoftLib.PROVIDER);
					kgen.init(keyBits);
					SecretKey key = kgen.generateKey();
					return new JKey(key.getAlgorithm(), key.getEncoded());
				}
			} catch (Exception ex) {
				throw new PKIException("8110", "产生对称密钥操作失败",
						ex);
			}
		} else {
			throw new PKIException("8110",
					"产生对称密钥操作失败 本操作不支持此种机制类型 " + mechType);
		}
	}

	/**
	 * SM2 pairs come from the SM2 key-pair generator and are converted by Util.getSM2Key. Other
	 * types use a provider KeyPairGenerator with keyBits and a new SecureRandom, and the encoded
	 * keys are tagged with type strings that later code checks, such as RSA_Public and RSA_Private
	 * in doCipher. A type that isGenerateKeyPairabled accepts but that is not RSA, DSA, ECDSA or
	 * ECIES leaves both keys in the returned pair null.
	 */
	public JKeyPair generateKeyPair(Mechanism mechanism, int keyBits)
			throws PKIException {
		JKeyPair keyPair = null;
		JKey publicKey = null;
		JKey privateKey = null;
		String mechType = mechanism.getMechanismType();

		if (mechanism.isGenerateKeyPairabled() || mechType.equals("SM2")) {
			try {
				if (mechType.equals("SM2")) {
					SM2 sm2 = SM2.Instance();
					AsymmetricCipherKeyPair key = sm2.ecc_key_pair_generator
							.generateKeyPair();
					ECPrivateKeyParameters ecpriv = (ECPrivateKeyParameters) key
							.getPrivate();
					keyPair = Util.getSM2Key((ECPublicKeyParameters) key
							.getPublic(), ecpriv);
				} else {
					KeyPairGenerator kpg = KeyPairGenerator.getInstance(
							mechType, JSoftLib.PROVIDER);
					SecureRandom sr = new SecureRandom();
					kpg.initialize(keyBits, sr);
					KeyPair kp = kpg.generateKeyPair();
					PublicKey pk = kp.getPublic();
					PrivateKey prik = kp.getPrivate();
					// getEncoded returns the standard JCE encodings: X.509 SubjectPublicKeyInfo
					// for the public key and PKCS#8 for the private key.
					byte[] pubKeyData = pk.getEncoded();
					byte[] priKeyData = prik.getEncoded();
					if (mechanism.getMechanismType().equals("RSA")) {
						publicKey = new JKey("RSA_Public", pubKeyData);
						privateKey = new JKey("RSA_Private", priKeyData);
					} else if (mechanism.getMechanismType().equals("DSA")) {
						publicKey = new JKey("DSA_Public", pubKeyData);
						privateKey = new JKey("DSA_Private", priKeyData);
					} else if (mechanism.getMechanismType().equals("ECDSA")) {
						publicKey = new JKey("ECDSA_Public", pubKeyData);
						privateKey = new JKey("ECDSA_Private", priKeyData);
					} else if (mechanism.getMechanismType().equals("ECIES")) {
						publicKey = new JKey("ECIES_Public", pubKeyData);
						privateKey = new JKey("ECIES_Private", priKeyData);
					}

					keyPair = new JKeyPair(publicKey, privateKey);
				}

			} catch (Exception ex) {
				throw new PKIException("8111",
						"产生非对称密钥对失败", ex);
			}
		} else {
			throw new PKIException("8111",
					"产生非对称密钥对失败 本操作不支持此种机制类型 " + mechType);
		}

		return keyPair;
	}

	/**
	 * Throws an unchecked exception rather than PKIException, so callers that catch only
	 * PKIException do not intercept it.
	 */
	public boolean DestroyKeyPair(Mechanism mechanism) throws PKIException {
		throw new UnsupportedOperationException(
				"Method DestroyKeyPair() not yet implemented in JSOFT_LIB.");
	}

	/**
	 * No key is derived here: the JKey holds the raw password bytes under the PBE algorithm name.
	 * Derivation with salt and iteration count happens later, when doCipher or encryptInit
	 * initialises the cipher with a PBEParam. PBE/PKCS5, matched in any letter case, is an alias
	 * for PBEWithMD5AndDES.
	 */
	public JKey generatePBEKey(Mechanism mechanism, char[] password)
			throws PKIException {
		String mechType = mechanism.getMechanismType();
		if (mechType.equals("PBEWithMD5AndDES")
				|| mechType.equals("PBEWITHSHAAND2-KEYTRIPLEDES-CBC")
				|| mechType.equals("PBEWITHSHAAND3-KEYTRIPLEDES-CBC")) {
			// 已支持的PBE机制，直接使用
		} else if (mechType.equalsIgnoreCase("PBE/PKCS5")) {
			mechType = "PBEWithMD5AndDES";
		} else {
			throw new PKIException("8112",
					"产生PBE密钥失败 本操作不支持此种机制类型 " + mechType);
		}

		try {
			// The chars are encoded with the platform default charset, so a non-ASCII password can
			// give different key bytes on machines with different defaults.
			byte[] pwd = new String(password).getBytes();
			if (mechType.equals("PBEWithMD5AndDES")) {
				return new JKey("PBEWithMD5AndDES", pwd);
			}
			if (mechType.equals("PBEWITHSHAAND2-KEYTRIPLEDES-CBC")) {
				return new JKey("PBEWITHSHAAND2-KEYTRIPLEDES-CBC", pwd);
			}
			return new JKey("PBEWITHSHAAND3-KEYTRIPLEDES-CBC", pwd);
		} catch (Exception ex) {
			throw new PKIException("8112", "产生PBE密钥失败", ex);
		}
	}

	/**
	 * Fills the requested count from a new SecureRandom. A count of zero returns an empty array,
	 * and a negative count throws NegativeArraySizeException without wrapping.
	 */
	public byte[] generateRandom(Mechanism mechanism, int bytes)
			throws PKIException {
		String mechType = mechanism.getMechanismType();
		if (mechanism.getMechanismType().equals("Random")) {
			SecureRandom rand = new SecureRandom();
			byte[] random = new byte[bytes];
			rand.nextBytes(random);
			return random;
		} else {
			throw new PKIException("8113",
					"产生随机数失败 本操作不支持此种机制类型 " + mechType);
		}
	}

	/**
	 * Single-shot cipher shared by encrypt, decrypt, sign, verifySign and signHash.
	 * RSA/ECB/PKCS1PADDING with a modulus longer than 2048 bits is sent to doCipher_RSA_ext;
	 * everything else goes to a provider Cipher whose init parameters depend on the type name.
	 */
	private byte[] doCipher(Mechanism mechanism, JKey key, boolean isEncrypt,
			byte[] data) throws Exception {
		byte[] encData = null;
		String mechType = mechanism.getMechanismType();

		// RSA密钥长度超过2048位时改用RSAEngine处理
		if (mechType.equalsIgnoreCase("RSA/ECB/PKCS1PADDING")) {
			// keylen stays -1 for any key type other than RSA_Public or RSA_Private, which keeps
			// that key on the provider path.
			int keylen = -1;
			RSAPublicKey pub = null;
			RSAPrivateKey pri = null;
			if (key.getKeyType().equals("RSA_Public")) {
				pub = (RSAPublicKey) Parser.convertPublicKey(key);
				keylen = pub.getModulus().bitLength();
			} else if (key.getKeyType().equals("RSA_Private")) {
				pri = (RSAPrivateKey) Parser.convertPrivateKey(key);
				keylen = pri.getModulus().bitLength();
			}
			// Example: a 4096-bit modulus has bitLength 4096, which exceeds 2048, so it takes the
			// engine path; a 2048-bit key stays with the provider Cipher.
			if (keylen > 2048) {
				return doCipher_RSA_ext(mechanism, key, isEncrypt, data);
			}
		}
		javax.crypto.Cipher cipher = javax.crypto.Cipher.getInstance(mechType, PROVIDER);
		int mode = isEncrypt ? javax.crypto.Cipher.ENCRYPT_MODE : javax.crypto.Cipher.DECRYPT_MODE;
		// PBE is tested before CBC because names such as PBEWITHSHAAND3-KEYTRIPLEDES-CBC contain
		// both substrings and need salt and iterations rather than an IV.
		if (mechType.indexOf("PBE") != -1) { // PBE加密算法
			PBEParam param = (PBEParam) mechanism.getParam();
			if (param == null) {
				throw new PKIException("PBE参数为空");
			}
			PBEParameterSpec paramSpec = new PBEParameterSpec(param.getSalt(),
					param.getIterations());
			cipher.init(mode, Parser.convertKey(key), paramSpec);
		} else if (mechType.indexOf("CBC") != -1) {
			CBCParam param = (CBCParam) mechanism.getParam();
			if (param == null) {
				throw new PKIException("CBC参数为空");
			}
			IvParameterSpec paramSpec = new IvParameterSpec(param.getIv());
			cipher.init(mode, Parser.convertKey(key), paramSpec);
		} else {
			// Every other name, such as an ECB mode or plain RSA, is initialised with the key
			// alone.
			cipher.init(mode, Parser.convertKey(key));
		}
		encData = cipher.doFinal(data);
		return encData;
	}

	/**
	 * Demo: opens a JSOFT_LIB session through JCrypto, builds a PBE key from a fixed password,
	 * encrypts a sample string, decrypts it again and prints both results. Encryption uses the
	 * mechanism that carries a PBEParam, because doCipher rejects a PBE mechanism without one.
	 */
	public static void main(String[] args) {
		System.out.println("OK");

		try {
			JCrypto jcrypto = JCrypto.getInstance();
			jcrypto.initialize("JSOFT_LIB", null);
			Session session = jcrypto.openSession("JSOFT_LIB");
			Mechanism pbeMechanism = new Mechanism("PBEWITHSHAAND3-KEYTRIPLEDES-CBC");
			Mechanism mech = new Mechanism(
					"PBEWITHSHAAND3-KEYTRIPLEDES-CBC",
					new PBEParam());
			JKey key = session.generatePBEKey(pbeMechanism, "HELLO".toCharArray());
			byte[] st = session.encrypt(mech, key, "示例公司测试".getBytes());
			System.out.println(new String(st));
			st = session.decrypt(mech, key, st);
			System.out.println(new String(st));
		} catch (Exception ex) {
			System.out.println(ex.toString());
		}
	}

	/**
	 * Runs a single PKCS#1 v1.5 block through Bouncy Castle's RSAEngine; this is the path doCipher
	 * takes for moduli above 2048 bits. Any key not typed RSA_Public is treated as private and
	 * must convert to a JCERSAPrivateCrtKey, since all CRT components are copied. processBlock
	 * handles one block only, so the data must fit within the modulus size minus the padding
	 * overhead.
	 */
	private byte[] doCipher_RSA_ext(Mechanism mechanism, JKey key,
			boolean isEncrypt, byte[] data) throws Exception {
		byte[] encData = null;
		AsymmetricBlockCipher RSAengine = new PKCS1Encoding(new RSAEngine());
		RSAKeyParameters pp = null;
		if (key.getKeyType().equals("RSA_Public")) {
			JCERSAPublicKey pub = (JCERSAPublicKey) Parser
					.convertPublicKey(key);
			pp = new RSAKeyParameters(false, pub.getModulus(), pub
					.getPublicExponent());

		} else {
			JCERSAPrivateCrtKey pri = (JCERSAPrivateCrtKey) Parser
					.convertPrivateKey(key);
			pp = new RSAPrivateCrtKeyParameters(pri.getModulus(), pri
					.getPublicExponent(), pri.getPrivateExponent(), pri
					.getPrimeP(), pri.getPrimeQ(), pri.getPrimeExponentP(), pri
					.getPrimeExponentQ(), pri.getCrtCoefficient());
		}
		// The first argument selects encryption or decryption; with a private key and true,
		// PKCS1Encoding produces a type-1 block, the form used for signatures.
		RSAengine.init(isEncrypt, pp);
		encData = RSAengine.processBlock(data, 0, data.length);
		return encData;

	}

	/**
	 * 计算hash值
	 * 
	 * @param mechanism
	 *            Mechanism 机制
	 * @param in
	 *            InputStream 输入流
	 * @throws PKIException
	 *             PKI异常
	 * @return byte[] hash值
	 */
	public byte[] digest(Mechanism mechanism, InputStream in)
			throws PKIException {
		// Reads the stream in 1024-byte chunks and leaves it open. Unlike the array version, it
		// requires isDigestabled even for SM3, and a failure while computing Z throws instead of
		// being printed.
		String mechType = mechanism.getMechanismType();

		if (mechanism.isDigestabled()) {
			if (mechType.equals("SM3")) {
				try {
					SM3Digest m = new SM3Digest();
					byte[] resData = new byte[32];

					byte[] buf = new byte[1024];
					int length = 0;
					JKey prvKey = (JKey) mechanism.getParam();
					if (prvKey != null) {
						SM2 sm2 = SM2.Instance();
						byte[] tt = Util.hardKey2SoftPubKey(prvKey);
						ECPoint pubKey = sm2.ecc_curve.decodePoint(tt);
						byte[] z = sm2.Sm2GetZ("1234567812345678".getBytes(),
								pubKey);
						m.BlockUpdate(z, 0, z.length);
					}
					// The loop also stops on a zero-byte read, not only at end of stream.
					while ((length = in.read(buf)) > 0) {
						m.BlockUpdate(buf, 0, length);
					}
					m.doFinal(resData, 0);
					return resData;

				} catch (Exception ex) {
					throw new PKIException("8122", "文摘操作失败", ex);
				}
			} else {
				try {
					MessageDigest m = MessageDigest.getInstance(mechType,
							JSoftLib.PROVIDER);
					byte[] buf = new byte[1024];
					int length = 0;
					while ((length = in.read(buf)) > 0) {
						m.update(buf, 0, length);
					}
					byte[] digest = m.digest();
					return digest;
				} catch (Exception ex) {
					throw new PKIException("8122", "文摘操作失败", ex);
				}
			}
		} else {
			throw new PKIException("8122",
					"文摘操作失败 本操作不支持此种机制类型 " + mechType);
		}
	}

	/**
	 * 带密钥hash值
	 * 
	 * @param mechanism
	 *            Mechanism 机制
	 * @param key
	 *            JKey 密钥
	 * @param in
	 *            InputStream 输入流
	 * @throws PKIException
	 *             PKI异常
	 * @return byte[] 带密钥hash值
	 */
	public byte[] mac(Mechanism mechanism, JKey key, InputStream in)
			throws PKIException {
		// Same HMAC as the array version, fed chunk by chunk from the stream, which is not closed
		// here.
		String mechType = mechanism.getMechanismType();
		if (mechType.equals("HMac-MD2") || mechType.equals("HMac-MD5")
				|| mechType.equals("HMac-SHA1")) {
			try {
				Mac m = Mac.getInstance(mechanism.getMechanismType(),
						JSoftLib.PROVIDER);
				m.init(Parser.convertSecretKey(key));
				byte[] buf = new byte[1024];
				int length = 0;
				while ((length = in.read(buf)) > 0) {
					m.update(buf, 0, length);
				}
				byte[] macData = m.doFinal();
				return macData;
			} catch (Exception ex) {
				throw new PKIException("8123", "MAC操作失败", ex);
			}
		} else {
			throw new PKIException("8123", "MAC操作失败 本操作不支持此种机制类型 "
					+ mechType);
		}
	}

	/**
	 * 验证带密钥hash值
	 * 
	 * @param mechanism
	 *            Mechanism 机制
	 * @param key
	 *            JKey 密钥
	 * @param in
	 *            InputStream 输入流
	 * @param macData
	 *            byte[] 带密钥hash值
	 * @throws PKIException
	 *             PKI异常
	 * @return boolean 验证结果
	 */
	public boolean verifyMac(Mechanism mechanism, JKey key, InputStream in,
			byte[] macData) throws PKIException {
		// Delegates to the stream mac, which consumes the stream, so the stream cannot be read
		// again for a second check.
		String mechType = mechanism.getMechanismType();
		if (mechType.equals("HMac-MD2") || mechType.equals("HMac-MD5")
				|| mechType.equals("HMac-SHA1")) {
			try {
				byte[] mac = mac(mechanism, key, in);
				return Parser.isEqualArray(mac, macData);
			} catch (Exception ex) {
				throw new PKIException("8124", "验证MAC操作失败", ex);
			}
		} else {
			throw new PKIException("8124",
					"验证MAC操作失败 本操作不支持此种机制类型 " + mechType);
		}
	}

	/**
	 * 签名
	 * 
	 * @param mechanism
	 *            Mechanism 机制
	 * @param key
	 *            JKey 密钥
	 * @param in
	 *            InputStream 输入流
	 * @throws PKIException
	 *             PKI异常
	 * @return byte[] 签名值
	 */
	public byte[] sign(Mechanism mechanism, JKey key, InputStream in)
			throws PKIException {
		// Requires isSignabled even for SM3withSM2Encryption, and has no RSA/ECB/PKCS1PADDING
		// branch, so that name goes to Signature.getInstance. The SM2 branch builds the same
		// Z-then-data SM3 hash as getDigforSign, but streams the data.
		byte[] signData = null;
		String mechType = mechanism.getMechanismType();
		if (mechanism.isSignabled()) {
			if (mechType.equals("SM3withSM2Encryption")) {
				SM2 sm2 = SM2.Instance();
				Mechanism digestMech = new Mechanism("SM3");
				try {
					BigInteger prvkey = Util.hardKey2SoftPrivKey(key);
					ECPoint pubkey = sm2.ecc_point_g.multiply(prvkey);
					SM3Digest m = new SM3Digest();
					byte[] z = sm2.Sm2GetZ("1234567812345678".getBytes(),
							pubkey);
					// Z must be absorbed before any message chunk, matching digest and
					// getDigforSign.
					m.BlockUpdate(z, 0, z.length);
					byte[] buf = new byte[1024];
					int length = 0;
					while ((length = in.read(buf)) > 0) {
						m.BlockUpdate(buf, 0, length);
					}
					byte[] dig = new byte[32];
					m.doFinal(dig, 0);

					SM2Result sm2Result = new SM2Result();
					sm2.Sm2Sign(dig, prvkey, pubkey, sm2Result);
					signData = Util.soft2HardSignData(sm2Result.r, sm2Result.s);
				} catch (Exception e) {
					throw new PKIException("8125", "签名操作失败", e);
				}
			} else {
				try {
					Signature s = Signature.getInstance(mechType,
							JSoftLib.PROVIDER);
					s.initSign(Parser.convertPrivateKey(key));
					byte[] buf = new byte[1024];
					int length = 0;
					while ((length = in.read(buf)) > 0) {
						s.update(buf, 0, length);
					}
					signData = s.sign();
					return signData;
				} catch (Exception ex) {
					throw new PKIException("8125", "签名操作失败", ex);
				}
			}
		} else {
			throw new PKIException("8125", "签名操作失败 本操作不支持此种机制类型 "
					+ mechType);
		}
		return signData;
	}

	/**
	 * 签名验证
	 * 
	 * @param mechanism
	 *            Mechanism 机制
	 * @param key
	 *            JKey 密钥
	 * @param in
	 *            InputStream 输入流
	 * @param signData
	 *            byte[] 签名值
	 * @throws PKIException
	 *             PKI异常
	 * @return boolean 验证结果
	 */
	public boolean verifySign(Mechanism mechanism, JKey key, InputStream in,
			byte[] signData) throws PKIException {
		// Stream counterpart of verifySign, with the same isSignabled requirement as the stream
		// sign. The SM2 branch reuses the stream digest with the key as param, so Z is included,
		// and then compares r to R.
		boolean verify = false;
		String mechType = mechanism.getMechanismType();
		if (mechanism.isSignabled()) {
			if (mechType.equals("SM3withSM2Encryption")) {
				try {
					SM2 sm2 = SM2.Instance();
					byte[] tt = Util.hardKey2SoftPubKey(key);
					ECPoint pubKey = sm2.ecc_curve.decodePoint(tt);
					Mechanism digestMech = new Mechanism("SM3");

					digestMech.setParam(key);

					byte[] in_dig = digest(digestMech, in);

					SM2Result sm2Result = Util.Hard2softSignData(signData);

					sm2.Sm2Verify(in_dig, pubKey, sm2Result.r, sm2Result.s,
							sm2Result);
					return sm2Result.r.equals(sm2Result.R) ? true : false;

				} catch (Exception ex) {
					throw new PKIException("8126", "验证签名操作失败",
							ex);
				}
			} else {
				try {
					Signature s = Signature.getInstance(
							mechanism.getMechanismType(), JSoftLib.PROVIDER);
					s.initVerify(Parser.convertPublicKey(key));

					byte[] buf = new byte[1024];
					int length = 0;
					while ((length = in.read(buf)) > 0) {
						s.update(buf, 0, length);
					}
					verify = s.verify(signData);
				} catch (Exception ex) {
					throw new PKIException("8126", "验证签名操作失败",
							ex);
				}
			}
		} else {
			throw new PKIException("8126",
					"验证签名操作失败 本操作不支持此种机制类型 " + mechType);
		}

		return verify;
	}

	/**
	 * 加密
	 * 
	 * @param mechanism
	 *            Mechanism 机制
	 * @param key
	 *            JKey 密钥
	 * @param in
	 *            InputStream 输入流
	 * @throws PKIException
	 *             PKI异常
	 * @return byte[] 加密数据内容
	 */
	public byte[] encrypt(Mechanism mechanism, JKey key, InputStream in)
			throws PKIException {
		// SM2 and SM4 types read the whole stream into memory and reuse the array encrypt; other
		// types stream through doCipher. PKIExceptions from the array path are wrapped once more
		// under 8120.
		byte[] encData = null;
		String mechType = mechanism.getMechanismType();

		if (mechType.equals("SM2_RAW") || mechType.equals("SM4_ECB")
				|| mechType.equals("SM4_CBC")) {
			try {
				byte[] data = readAll(in);
				encData = encrypt(mechanism, key, data);
				return encData;
			} catch (Exception ex) {
				throw new PKIException("8120", "加密操作失败", ex);
			}
		} else {

			try {
				encData = doCipher(mechanism, key, true, in);
				return encData;
			} catch (Exception ex) {
				throw new PKIException("8120", "加密操作失败", ex);
			}
		}
	}

	/**
	 * 解密
	 * 
	 * @param mechanism
	 *            Mechanism 机制
	 * @param key
	 *            JKey 密钥
	 * @param in
	 *            InputStream 输入流
	 * @throws PKIException
	 *             PKI异常
	 * @return byte[] 解密数据内容
	 */
	public byte[] decrypt(Mechanism mechanism, JKey key, InputStream in)
			throws PKIException {
		// Same split as the stream encrypt: SM2 and SM4 are buffered in full and decrypted as an
		// array, and other types are decrypted in chunks.
		byte[] decData = null;
		String mechType = mechanism.getMechanismType();

		if (mechType.equals("SM2_RAW") || mechType.equals("SM4_ECB")
				|| mechType.equals("SM4_CBC")) {
			try {
				byte[] data = readAll(in);
				decData = decrypt(mechanism, key, data);
				return decData;
			} catch (Exception ex) {
				throw new PKIException("8121", "解密操作失败", ex);
			}
		} else {

			try {
				decData = doCipher(mechanism, key, false, in);
				return decData;
			} catch (Exception ex) {
				throw new PKIException("8121", "解密操作失败", ex);
			}
		}
	}

	/**
	 * 加密
	 * 
	 * @param mechanism
	 *            Mechanism 机制
	 * @param key
	 *            JKey 密钥
	 * @param in
	 *            InputStream 输入流
	 * @param out
	 *            OutputStream 输出流
	 * @throws PKIException
	 *             PKI异常
	 * @return long 加密数据的长度
	 */
	public long encrypt(Mechanism mechanism, JKey key, InputStream in,
			OutputStream out) throws PKIException {
		// Returns the number of bytes written to out. For SM2 and SM4 the whole input is buffered
		// and the result written at once; other types write chunk by chunk, so out may already
		// hold partial output when a later step fails.
		int length = 0;
		String mechType = mechanism.getMechanismType();

		if (mechType.equals("SM2_RAW") || mechType.equals("SM4_ECB")
				|| mechType.equals("SM4_CBC")) {
			try {
				byte[] tmp = encrypt(mechanism, key, readAll(in));
				out.write(tmp);
				length += tmp.length;
				return length;
			} catch (Exception ex) {
				throw new PKIException("8120", "加密操作失败", ex);
			}
		} else {

			try {
				length = doCipher(mechanism, key, true, in, out);
				return length;
			} catch (Exception ex) {
				throw new PKIException("8120", "加密操作失败", ex);
			}
		}
	}

	/**
	 * 解密
	 * 
	 * @param mechanism
	 *            Mechanism 机制
	 * @param key
	 *            JKey 密钥
	 * @param in
	 *            InputStream 输入流
	 * @param out
	 *            OutputStream 输出流
	 * @throws PKIException
	 *             PKI异常
	 * @return long 解密数据的长度
	 */
	public long decrypt(Mechanism mechanism, JKey key, InputStream in,
			OutputStream out) throws PKIException {
		// Returns the count of decrypted bytes written to out, buffering the whole input for SM2
		// and SM4 as the encrypting variant does.
		int length = 0;
		String mechType = mechanism.getMechanismType();

		if (mechType.equals("SM2_RAW") || mechType.equals("SM4_ECB")
				|| mechType.equals("SM4_CBC")) {
			try {
				byte[] tmp = decrypt(mechanism, key, readAll(in));
				out.write(tmp);
				length += tmp.length;
				return length;
			} catch (Exception ex) {
				throw new PKIException("8120", "加密操作失败", ex);
			}
		} else {

			try {
				length = doCipher(mechanism, key, false, in, out);
				return length;
			} catch (Exception ex) {
				throw new PKIException("8121", "解密操作失败", ex);
			}
		}
	}

	/**
	 * Streaming variant of doCipher that collects the output in memory. An RSA key above 2048 bits
	 * cannot be fed through the engine in chunks, so that input is read whole and the single-block
	 * path is used; on the provider path the input is fed in 1024-byte chunks.
	 */
	private byte[] doCipher(Mechanism mechanism, JKey key, boolean isEncrypt,
			InputStream in) throws Exception {
		byte[] encData = null;
		String mechType = mechanism.getMechanismType();

		if (mechType.equalsIgnoreCase("RSA/ECB/PKCS1PADDING")) {
			int keylen = -1;
			RSAPublicKey pub = null;
			RSAPrivateKey pri = null;
			if (key.getKeyType().equals("RSA_Public")) {
				pub = (RSAPublicKey) Parser.convertPublicKey(key);
				keylen = pub.getModulus().bitLength();
			} else if (key.getKeyType().equals("RSA_Private")) {
				pri = (RSAPrivateKey) Parser.convertPrivateKey(key);
				keylen = pri.getModulus().bitLength();
			}
			if (keylen > 2048) {
				byte[] data = readAll(in);
				// Only the large-key path closes the stream; the provider path below leaves
				// closing to the caller.
				in.close();
				return doCipher_RSA_ext(mechanism, key, isEncrypt, data);
			}
		}
		javax.crypto.Cipher cipher = javax.crypto.Cipher.getInstance(mechType, PROVIDER);
		int mode = isEncrypt ? javax.crypto.Cipher.ENCRYPT_MODE : javax.crypto.Cipher.DECRYPT_MODE;
		if (mechType.indexOf("PBE") != -1) {
			PBEParam param = (PBEParam) mechanism.getParam();
			if (param == null) {
				throw new PKIException("PBE参数为空");
			}
			PBEParameterSpec paramSpec = new PBEParameterSpec(param.getSalt(),
					param.getIterations());
			cipher.init(mode, Parser.convertKey(key), paramSpec);
		} else if (mechType.indexOf("CBC") != -1) {
			CBCParam param = (CBCParam) mechanism.getParam();
			if (param == null) {
				throw new PKIException("CBC参数为空");
			}
			IvParameterSpec paramSpec = new IvParameterSpec(param.getIv());
			cipher.init(mode, Parser.convertKey(key), paramSpec);
		} else {
			cipher.init(mode, Parser.convertKey(key));
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[1024];
		int ii = 0;
		while ((ii = in.read(buf)) > 0) {
			encData = cipher.update(buf, 0, ii);
			out.write(encData);
		}
		// doFinal flushes buffered bytes and adds or strips padding, so it must come after the
		// last update.
		out.write(cipher.doFinal());
		return out.toByteArray();

	}

	/**
	 * Same as the in-memory stream variant, but each chunk goes to outData as soon as it is
	 * produced and the lengths are summed. Example: 3000 bytes under an 8-byte-block cipher with
	 * PKCS7 padding return 3008 in total, since a full padding block follows the aligned input.
	 */
	private int doCipher(Mechanism mechanism, JKey key, boolean isEncrypt,
			InputStream in, OutputStream outData) throws Exception {
		byte[] encData = null;
		String mechType = mechanism.getMechanismType();

		if (mechType.equalsIgnoreCase("RSA/ECB/PKCS1PADDING")) {
			int keylen = -1;
			RSAPublicKey pub = null;
			RSAPrivateKey pri = null;
			if (key.getKeyType().equals("RSA_Public")) {
				pub = (RSAPublicKey) Parser.convertPublicKey(key);
				keylen = pub.getModulus().bitLength();
			} else if (key.getKeyType().equals("RSA_Private")) {
				pri = (RSAPrivateKey) Parser.convertPrivateKey(key);
				keylen = pri.getModulus().bitLength();
			}
			if (keylen > 2048) {
				byte[] data = readAll(in);
				in.close();
				data = doCipher_RSA_ext(mechanism, key, isEncrypt, data);
				outData.write(data);
				return data.length;
			}
		}
		javax.crypto.Cipher cipher = javax.crypto.Cipher.getInstance(mechType, PROVIDER);
		int mode = isEncrypt ? javax.crypto.Cipher.ENCRYPT_MODE : javax.crypto.Cipher.DECRYPT_MODE;
		if (mechType.indexOf("PBE") != -1) {
			PBEParam param = (PBEParam) mechanism.getParam();
			if (param == null) {
				throw new PKIException("PBE参数为空");
			}
			PBEParameterSpec paramSpec = new PBEParameterSpec(param.getSalt(),
					param.getIterations());
			cipher.init(mode, Parser.convertKey(key), paramSpec);
		} else if (mechType.indexOf("CBC") != -1) {
			CBCParam param = (CBCParam) mechanism.getParam();
			if (param == null) {
				throw new PKIException("CBC参数为空");
			}
			IvParameterSpec paramSpec = new IvParameterSpec(param.getIv());
			cipher.init(mode, Parser.convertKey(key), paramSpec);
		} else {
			cipher.init(mode, Parser.convertKey(key));
		}
		int len = 0;
		byte[] buf = new byte[1024];
		int ii = 0;
		while ((ii = in.read(buf)) > 0) {
			encData = cipher.update(buf, 0, ii);
			outData.write(encData);
			len += encData.length;
		}

		encData = cipher.doFinal();
		outData.write(encData);
		len += encData.length;
		return len;

	}

	/**
	 * Last step of a decryptInit sequence. For SM4 the input must be whole 16-byte blocks even
	 * with padding on, because ciphertext is always block aligned; for example 32 bytes pass and
	 * 30 throw. The context's stored padding flag applies here, so only this call strips padding.
	 * JCE types call doFinal on the handle's Cipher.
	 */
	public byte[] decryptFinal(JHandle handle, Mechanism decMech,
			byte[] encData) throws PKIException {
		String mechType = decMech.getMechanismType();
		if (mechType.equals("SM4_ECB") || mechType.equals("SM4_CBC")) {
			byte[] decData = null;
			try {
				SM4 sm4 = handle.getSm4();
				Sm4_Context ctx = handle.getCtx();
				if (encData.length % 16 != 0) { // 源数据长度不是16字节的整数倍
					throw new PKIException("8120",
							"加密操作失败sourceData lens error.");
				}
				if (mechType.equals("SM4_ECB")) {
					decData = sm4.sm4_crypt_ecb(ctx, encData);

				} else {
					CBCParam param = (CBCParam) decMech.getParam();
					if (param == null) {
						throw new PKIException("CBC参数为空");
					}
					// Each call takes the IV from the mechanism passed in, so the same CBCParam
					// must be supplied to every Update and Final call.
					decData = sm4.sm4_crypt_cbc(ctx, param.getIv(), encData);
				}
			} catch (Exception e) {

				throw new PKIException("8120", "加密操作失败", e);
			}
			return decData;
		} else if (mechType.equals("SM2_RAW")) {
			throw new PKIException("8120",
					"加密操作失败unsupport sm2 init");
		} else { // 其它算法 JCE实现
			try {

				byte[] data = (handle.getSoftLibHandle()).doFinal(encData);
				return data;
			} catch (Exception ex) {
				throw new PKIException("8121", "解密操作失败", ex);
			}
		}

	}

	/**
	 * Creates the state for chunked decryption. For SM4, a decryption key schedule and the padding
	 * flag go into a context inside the handle. SM2_RAW is refused. Other types get a provider
	 * Cipher initialised in decrypt mode as doCipher does, but without the special case for RSA
	 * over 2048 bits.
	 */
	public JHandle decryptInit(Mechanism decMech, JKey decKey)
			throws PKIException {
		try {
			String mechType = decMech.getMechanismType();

			if (mechType.equals("SM4_ECB") || mechType.equals("SM4_CBC")) {
				Sm4_Context ctx = new Sm4_Context();
				SM4 sm4 = new SM4();
				ctx.isPadding = decMech.isPad();
				try {
					sm4.sm4_setkey_dec(ctx, decKey.getKey());
					JHandle handle = new JHandle();
					handle.setSm4(sm4);
					handle.setMech(decMech);
					handle.setCtx(ctx);
					return handle;

				} catch (Exception e) {
					throw new PKIException("8120", "加密操作失败", e);
				}
			} else if (mechType.equals("SM2_RAW")) {
				throw new PKIException("8120",
						"加密操作失败unsupport sm2 init");
			} else {
				// 其它算法 JCE实现
				javax.crypto.Cipher cipher = javax.crypto.Cipher.getInstance(mechType, PROVIDER);
				int mode = javax.crypto.Cipher.DECRYPT_MODE;
				if (mechType.indexOf("PBE") != -1) {
					PBEParam param = (PBEParam) decMech.getParam();
					if (param == null) {
						throw new PKIException("PBE参数为空");
					}
					PBEParameterSpec paramSpec = new PBEParameterSpec(param
							.getSalt(), param.getIterations());
					cipher.init(mode, Parser.convertKey(decKey), paramSpec);
				} else if (mechType.indexOf("CBC") != -1) {
					CBCParam param = (CBCParam) decMech.getParam();
					if (param == null) {
						throw new PKIException("CBC参数为空");
					}
					IvParameterSpec paramSpec = new IvParameterSpec(param
							.getIv());
					cipher.init(mode, Parser.convertKey(decKey), paramSpec);
				} else {
					cipher.init(mode, Parser.convertKey(decKey));
				}
				// This handle does not record the mechanism; decryptUpdate and decryptFinal take
				// it as an argument instead.
				JHandle handle = new JHandle(0L, cipher);
				return handle;
			}
		} catch (Exception e) {
			throw new PKIException("8120", "解密操作失败", e);
		}

	}

	/**
	 * Decrypts a middle chunk. An SM4 chunk must be a multiple of 16 and is processed with padding
	 * switched off and then restored, so only decryptFinal strips padding. For example, with
	 * padding on, Update on 32 bytes returns 32 bytes, and Final on the last block removes the
	 * padding.
	 */
	public byte[] decryptUpdate(JHandle handle, Mechanism decMech,
			byte[] encData) throws PKIException {
		byte[] decData = null;
		String mechType = decMech.getMechanismType();
		if (mechType.equals("SM4_ECB") || mechType.equals("SM4_CBC")) {
			try {
				if (encData.length % 16 != 0) { // 源数据长度不是16字节的整数倍
					throw new PKIException("8120",
							"加密操作失败sourceData lens error.");
				} else {
					SM4 sm4 = handle.getSm4();
					Sm4_Context ctx = handle.getCtx();
					boolean isPadding = ctx.isPadding;
					// Turning padding off keeps the last full block of this chunk from being
					// treated as padding; the flag is restored afterwards so that Final sees the
					// original setting.
					ctx.isPadding = false;
					if (mechType.equals("SM4_ECB")) {
						decData = sm4.sm4_crypt_ecb(ctx, encData);

					} else {
						CBCParam param = (CBCParam) decMech.getParam();
						if (param == null) {
							throw new PKIException("CBC参数为空");
						}
						decData = sm4.sm4_crypt_cbc(ctx, param.getIv(),
								encData);
					}
					ctx.isPadding = isPadding;
				}
			} catch (Exception e) {
				throw new PKIException("8120", "加密操作失败", e);
			}
			return decData;
		} else if (mechType.equals("SM2_RAW")) {
			throw new PKIException("8120",
					"加密操作失败unsupport sm2 init");

		} else { // 其它算法 JCE实现
			try {

				byte[] data = handle.getSoftLibHandle().update(encData);
				return data;
			} catch (Exception ex) {
				throw new PKIException("8121", "解密操作失败", ex);
			}
		}

	}

	/**
	 * Last chunk of an encryptInit sequence. With padding on, SM4 accepts any length and pads
	 * here; with padding off the length must be a multiple of 16, so 20 bytes are accepted only
	 * when padding is on. JCE types call doFinal on the handle's Cipher.
	 */
	public byte[] encryptFinal(JHandle handle, Mechanism encMech, byte[] srcData)
			throws PKIException {
		String mechType = encMech.getMechanismType();
		if (mechType.equals("SM4_ECB") || mechType.equals("SM4_CBC")) {
			byte[] encData = null;
			try {
				SM4 sm4 = handle.getSm4();
				Sm4_Context ctx = handle.getCtx();
				if (srcData.length % 16 != 0 && !ctx.isPadding) { // 不填充时源数据长度须为16字节的整数倍
					throw new PKIException("8120",
							"加密操作失败sourceData lens error.");
				}

				if (mechType.equals("SM4_ECB")) {
					encData = sm4.sm4_crypt_ecb(ctx, srcData);

				} else {
					CBCParam param = (CBCParam) encMech.getParam();
					if (param == null) {
						throw new PKIException("CBC参数为空");
					}
					encData = sm4.sm4_crypt_cbc(ctx, param.getIv(), srcData);
				}
			} catch (Exception e) {

				throw new PKIException("8120", "加密操作失败", e);
			}
			return encData;
		} else if (mechType.equals("SM2_RAW")) {
			throw new PKIException("8120",
					"加密操作失败unsupport sm2 init");

		} else { // 其它算法 JCE实现

			try {
				byte[] data = handle.getSoftLibHandle().doFinal(srcData);
				return data;
			} catch (Exception ex) {
				throw new PKIException("8121", "解密操作失败", ex);
			}
		}

	}

	/**
	 * Encryption counterpart of decryptInit; here the JCE handle also records the mechanism.
	 */
	public JHandle encryptInit(Mechanism encMech, JKey encKey)
			throws PKIException {
		try {
			String mechType = encMech.getMechanismType();

			if (mechType.equals("SM4_ECB") || mechType.equals("SM4_CBC")) {
				Sm4_Context ctx = new Sm4_Context();
				SM4 sm4 = new SM4();
				ctx.isPadding = encMech.isPad();
				try {
					sm4.sm4_setkey_enc(ctx, encKey.getKey());
					JHandle handle = new JHandle();
					handle.setSm4(sm4);
					handle.setMech(encMech);
					handle.setCtx(ctx);
					return handle;

				} catch (Exception e) {
					throw new PKIException("8120", "加密操作失败", e);
				}
			} else if (mechType.equals("SM2_RAW")) {
				throw new PKIException("8120",
						"加密操作失败unsupport sm2 init");
			} else {
				// 其它算法 JCE实现
				javax.crypto.Cipher cipher = javax.crypto.Cipher.getInstance(mechType, PROVIDER);
				int mode = javax.crypto.Cipher.ENCRYPT_MODE;

				if (mechType.indexOf("PBE") != -1) {
					PBEParam param = (PBEParam) encMech.getParam();
					if (param == null) {
						throw new PKIException("PBE参数为空");
					}
					PBEParameterSpec paramSpec = new PBEParameterSpec(param
							.getSalt(), param.getIterations());
					cipher.init(mode, Parser.convertKey(encKey), paramSpec);
				} else if (mechType.indexOf("CBC") != -1) {
					CBCParam param = (CBCParam) encMech.getParam();
					if (param == null) {
						throw new PKIException("CBC参数为空");
					}
					IvParameterSpec paramSpec = new IvParameterSpec(param
							.getIv());
					cipher.init(mode, Parser.convertKey(encKey), paramSpec);
				} else {
					cipher.init(mode, Parser.convertKey(encKey));
				}
				JHandle handle = new JHandle(0L, cipher);
				handle.setMech(encMech);
				return handle;
			}
		} catch (Exception e) {

			throw new PKIException("8120", "解密操作失败", e);
		}
	}

	/**
	 * Follows the rules of decryptUpdate: SM4 chunks must be whole blocks and are encrypted
	 * without padding, so padding is added only by encryptFinal. JCE types call update on the
	 * stored Cipher, whose output can lag behind the input while a partial block is buffered.
	 */
	public byte[] encryptUpdate(JHandle handle, Mechanism encMech,
			byte[] srcData) throws PKIException {
		byte[] encData = null;
		String mechType = encMech.getMechanismType();
		if (mechType.equals("SM4_ECB") || mechType.equals("SM4_CBC")) {
			try {
				if (srcData.length % 16 != 0) { // 源数据长度不是16字节的整数倍
					throw new PKIException("8120",
							"加密操作失败sourceData lens error.");
				} else {
					SM4 sm4 = handle.getSm4();
					Sm4_Context ctx = handle.getCtx();
					boolean isPadding = ctx.isPadding;
					// Disabling padding for a middle chunk prevents a padding block from being
					// appended in the middle of the stream.
					ctx.isPadding = false;
					if (mechType.equals("SM4_ECB")) {
						encData = sm4.sm4_crypt_ecb(ctx, srcData);

					} else {
						CBCParam param = (CBCParam) encMech.getParam();
						if (param == null) {
							throw new PKIException("CBC参数为空");
						}
						encData = sm4.sm4_crypt_cbc(ctx, param.getIv(), srcData);
					}
					ctx.isPadding = isPadding;
				}
			} catch (Exception e) {

				throw new PKIException("8120", "加密操作失败", e);
			}
			return encData;
		} else if (mechType.equals("SM2_RAW")) {
			throw new PKIException("8120",
					"加密操作失败unsupport sm2 init");

		} else { // 其它算法 JCE实现
			try {

				byte[] data = handle.getSoftLibHandle().update(srcData);
				return data;
			} catch (Exception ex) {
				throw new PKIException("8121", "解密操作失败", ex);
			}
		}

	}

	/**
	 * 更新密钥对，软库不支持，始终抛出异常
	 */
	public boolean updateKeyPair(Mechanism keyMech, JKey pubKey, JKey priKey,
			int nLength) throws PKIException {
		throw new PKIException("8128195",
				"PKIERRORNO updateKeyPair() JSoftLib didn't support Stream-Operation yet. ");
	}

	/**
	 * Reads until read returns 0 or less and returns everything read; the stream is left open.
	 */
	private byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buf = new byte[1024];
		int n = 0;
		while ((n = in.read(buf)) > 0) {
			bos.write(buf, 0, n);
		}
		return bos.toByteArray();
	}

	/**
	 * Checks the lengths first and then the elements, returning at the first differing byte; both
	 * arrays must be non-null.
	 */
	private boolean isEqualArray(byte[] b1, byte[] b2) {
		if (b1.length != b2.length) {
			return false;
		}

		for (int i = 0; i < b1.length; i++) {
			if (b1[i] != b2[i]) {
				return false;
			}
		}
		return true;
	}

	/**
	 * 获取当前session的标识名
	 * 
	 * @return String
	 * @throws PKIException
	 */
	public String getCfgTagName() throws PKIException {
		return tag;
	}

	/**
	 * 设置当前session的配置信息
	 * 
	 * @param config
	 *            PKIToolConfig
	 * @throws PKIException
	 */
	public void setCfgTag(PKIToolConfig config) throws PKIException {
		this.CfgTag = config;

	}

	/**
	 * 获得当前session的配置信息
	 * 
	 * @return PKIToolConfig
	 * @throws PKIException
	 */
	public PKIToolConfig getCfgTag() throws PKIException {
		return CfgTag;
	}

	/**
	 * Key size in bits for a symmetric encryption mechanism, used by WrapKeyEnc when it has to
	 * generate the session key; null or an unknown type gives 0. Example: DESede/CBC/PKCS7Padding
	 * gives 192, which generateKey passes to the DESede KeyGenerator.
	 */
	private int getSysKeyLen(Mechanism sysMech) throws PKIException {
		if (sysMech == null)
			return 0;

		String mechType = sysMech.getMechanismType();
		if (mechType.equals("SF33_ECB")) {
			return 128;
		} else if (mechType.equals("SF33_CBC")) {
			return 128;
		} else if (mechType.equals("DES/ECB/PKCS7Padding")) {
			return 64;
		} else if (mechType.equals("DES/CBC/PKCS7Padding")) {
			return 64;
		} else if (mechType.equals("DESede/ECB/PKCS7Padding")) {
			return 192;
		} else if (mechType.equals("DESede/CBC/PKCS7Padding")) {
			return 192;
		} else if (mechType.equals("AES/ECB/PKCS7Padding")) {
			return 128;
		} else if (mechType.equals("AES/CBC/PKCS7Padding")) {
			return 128;
		} else if (mechType.equals("SCB2_ECB")) {
			return 128;
		} else if (mechType.equals("SCB2_CBC")) {
			return 128;
		} else if (mechType.equals("SM4_ECB")) {
			return 128;
		} else if (mechType.equals("SM4_CBC")) {
			return 128;
		} else {
			// other type if need
			return 0;
		}
	}

	/**
	 * Maps an encryption mechanism to the matching key-generation mechanism by dropping mode and
	 * padding: for example, AES/CBC/PKCS7Padding becomes AES and SM2_RAW becomes SM2. Null or an
	 * unknown name gives null.
	 */
	public Mechanism encMech2genMech(Mechanism encMech) throws PKIException {
		if (encMech == null)
			return null;

		String mechType = encMech.getMechanismType();

		if (mechType.equals("SF33_ECB")) {
			return new Mechanism("SF33");
		} else if (mechType.equals("SF33_CBC")) {
			return new Mechanism("SF33");
		} else if (mechType.equals("DES/ECB/PKCS7Padding")) {
			return new Mechanism("DES");
		} else if (mechType.equals("DES/CBC/PKCS7Padding")) {
			return new Mechanism("DES");
		} else if (mechType.equals("DESede/ECB/PKCS7Padding")) {
			return new Mechanism("DESede");
		} else if (mechType.equals("DESede/CBC/PKCS7Padding")) {
			return new Mechanism("DESede");
		} else if (mechType.equals("AES/ECB/PKCS7Padding")) {
			return new Mechanism("AES");
		} else if (mechType.equals("AES/CBC/PKCS7Padding")) {
			return new Mechanism("AES");
		} else if (mechType.equals("SCB2_ECB")) {
			return new Mechanism("SCB2");
		} else if (mechType.equals("SCB2_CBC")) {
			return new Mechanism("SCB2");
		} else if (mechType.equals("SM4_ECB")) {
			return new Mechanism("SM4");
		} else if (mechType.equals("SM4_CBC")) {
			return new Mechanism("SM4");
		} else if (mechType.equals("RSA/ECB/PKCS1PADDING")) {
			return new Mechanism("RSA");
		} else if (mechType.equals("SM2_RAW")) {
			return new Mechanism("SM2");
		}// other type if need
		return null;
	}

	/**
	 * Builds the SM2 key envelope as a BER SEQUENCE of four items in fixed order: the SM4
	 * algorithm identifier with NULL parameters, the encrypted session key parsed as an ASN.1
	 * sequence, the public point as a BIT STRING and the encrypted private key as a BIT STRING.
	 * Only SM4_ECB is handled; any other type returns null. sysEnvedKey must decode as a SEQUENCE,
	 * or the read or the cast fails.
	 */
	private byte[] getSM2EnvedKey(Mechanism sysMech, byte[] sysEnvedKey,
			byte[] ephPuk, byte[] encMacData) throws PKIException {
		String mechType = sysMech.getMechanismType();
		byte[] envedData = null;
		if (mechType.equals("SM4_ECB")) {
			DERObjectIdentifier gmSM4 = PKCSObjectIdentifiers.gm_SM4;
			AlgorithmIdentifier sm4Ai = new AlgorithmIdentifier(gmSM4,
					new DERNull()); // 构建算法标识

			ByteArrayInputStream bais = new ByteArrayInputStream(sysEnvedKey);
			ASN1InputStream ais = new ASN1InputStream(bais);
			ASN1Sequence sEnvedKey = null;
			try {
				sEnvedKey = (ASN1Sequence) (ais.readObject());
				DERBitString encrypted = new DERBitString(encMacData);
				DERBitString ePuk = new DERBitString(ephPuk);

				ASN1EncodableVector fv = new ASN1EncodableVector();
				fv.add(sm4Ai);
				fv.add(sEnvedKey);
				fv.add(ePuk);
				fv.add(encrypted);

				BERSequence loSgv = new BERSequence(fv);
				envedData = Parser.writeDERObj2Bytes(loSgv);
			} catch (IOException e) {
				throw new PKIException("8120", "加密操作失败", e);

			}
		}
		return envedData;
	}

	/**
	 * Wraps an SM2 private key for the holder of wrapKey. The scalar is laid out as 64 bytes (32
	 * zero bytes, then 32 key bytes) and encrypted under a session key with mechanism, and the
	 * session key is encrypted with wrapKey under encryptMechanism. The parts go into
	 * getSM2EnvedKey together with the public point d·G. The envelope is built only when mechanism
	 * is SM4_ECB; otherwise the result is null.
	 */
	public byte[] WrapPriKey(JKey wrapKey, JKey sessionKey,
			Mechanism encryptMechanism, Mechanism mechanism, JKey key)
			throws PKIException {
		byte[] envedData = null;
		BigInteger priv;
		try {
			byte[] pubkey = Util.hardKey2SoftPubKey(wrapKey);// pubkey没有用
			priv = Util.hardKey2SoftPrivKey(key);
		} catch (Exception e) {
			throw new PKIException("8190", e.getMessage());
		}

		// priv_b must hold at least 32 bytes, since exactly 32 are copied after the 32-byte zero
		// prefix.
		byte[] priv_b = Util.byteconvert32(priv);// 32字节为单位恢复大数
		byte[] p = new byte[32 + priv_b.length];
		for (int i = 0; i < 32; i++) {
			p[i] = 0;
		}
		System.arraycopy(priv_b, 0, p, 32, 32);

		// Padding is forced off on the caller's mechanism object; 64 bytes fill four 16-byte SM4
		// blocks exactly. The change stays on the object after the call.
		mechanism.setPad(false);
		// Argument order matters: encryptMechanism is the public-key mechanism and mechanism the
		// symmetric one, matching WrapKeyEnc's mechanism and sysMech.
		List lo = WrapKeyEnc(wrapKey, sessionKey, encryptMechanism, mechanism,
				p);
		byte[] encP = (byte[]) lo.get(0);

		envedData = getSM2EnvedKey(mechanism, (byte[]) lo.get(1), SM2
				.Instance().ecc_point_g.multiply(priv).getEncoded(), encP);

		return envedData;
	}

	/**
	 * Hybrid encryption: p is encrypted with a symmetric session key under sysMech, and the raw
	 * session key bytes are encrypted with pubKey under mechanism, which must be
	 * RSA/ECB/PKCS1PADDING or SM2_RAW. The result is a two-element list: index 0 holds the
	 * symmetric ciphertext and index 1 the encrypted session key. A null sysKey is replaced by a
	 * new key of the size that getSysKeyLen gives.
	 */
	public List WrapKeyEnc(JKey pubKey, JKey sysKey, Mechanism mechanism,
			Mechanism sysMech, byte[] p) throws PKIException {

		String mechType1 = sysMech.getMechanismType();
		String mechType = mechanism.getMechanismType();

		if (mechType1.equals("DES/CBC/PKCS7Padding")
				|| mechType1.equals("DES/ECB/PKCS7Padding")
				|| mechType1.equals("DESede/ECB/PKCS7Padding")
				|| mechType1.equals("DESede/CBC/PKCS7Padding")
				|| mechType1.equals("AES/ECB/PKCS7Padding")
				|| mechType1.equals("AES/CBC/PKCS7Padding")
				|| mechType1.equals("SM4_CBC") || mechType1.equals("SM4_ECB")) {
			if (!mechType.equals("RSA/ECB/PKCS1PADDING")
					&& !mechType.equals("SM2_RAW")) {
				throw new PKIException("8190",
						"加密操作失败 本操作不支持此种机制类型 " + mechType);
			}

			// 1.产生会话密钥
			byte[] sysIV = null;
			CBCParam param = (CBCParam) sysMech.getParam();
			if (param != null) {
				sysIV = param.getIv();
			}

			if (sysKey == null) {
				Mechanism genMech = encMech2genMech(sysMech);
				int keyLen = getSysKeyLen(sysMech);
				// Example: SM4_ECB maps to mechanism SM4 with 128 bits, and generateKey returns 16
				// random bytes.
				sysKey = generateKey(genMech, keyLen);
			}
			// 2.用会话密钥加密数据
			byte[] c = null;
			// encrypt dispatches on sysMech, so the SM4 types use the SM4 class and the others go
			// through the provider via doCipher.
			c = encrypt(sysMech, sysKey, p);

			// 3.用公钥加密会话密钥
			byte[] c3 = encrypt(mechanism, pubKey, sysKey.getKey());

			List lo = new ArrayList();
			lo.add(c);
			lo.add(c3);
			return lo;
		} else {
			throw new PKIException("8190",
					"加密操作失败 本操作不支持此种机制类型 " + mechType1);
		}

	}

	/**
	 * Computes SM3 over Z, then the data, which is the value SM2 signs. Signing and verification
	 * must feed the same Z, built from the fixed ID and the signer's public point, or signatures
	 * will not verify.
	 */
	private byte[] getDigforSign(byte[] data, ECPoint pubKey)
			throws PKIException {

		SM2 sm2 = SM2.Instance();
		SM3Digest m = new SM3Digest();

		byte[] z = sm2.Sm2GetZ("1234567812345678".getBytes(), pubKey);
		m.BlockUpdate(z, 0, z.length);// 计算ZA，对sm2来说一定要计算
		m.BlockUpdate(data, 0, data.length);
		byte[] resData = new byte[32];

		m.doFinal(resData, 0);
		return resData;
	}

	/**
	 * 签名--初始化
	 * 
	 * @param mechanism
	 *            Mechanism 机制
	 * @param prvKey
	 *            JKey 私钥
	 * @throws PKIException
	 *             PKI异常
	 * @return JHandle
	 */
	public JHandle SignInit(Mechanism mechanism, JKey prvKey)
			throws PKIException {
		// Starts a chunked signature. The handle keeps the private key and mechanism, plus either
		// an SM3 state already fed with Z (for SM2) or an initialised provider Signature. Unlike
		// sign, this method requires isSignabled to be true for SM3withSM2Encryption as well.
		if (null == mechanism || null == prvKey) {
			throw new PKIException("8125", "null == mechanism || null == prvKey");
		}

		String mechType = mechanism.getMechanismType();

		if (!mechanism.isSignabled()) {
			throw new PKIException("8125", "签名操作失败 本操作不支持此种机制类型 "
					+ mechType);
		}

		JHandle handle = new JHandle();
		handle.setKey(prvKey);
		handle.setMech(mechanism);

		if (mechType.equals("SM3withSM2Encryption")) {

			SM2 sm2 = SM2.Instance();
			try {
				BigInteger prvkey = Util.hardKey2SoftPrivKey(prvKey);
				ECPoint pubKey = sm2.ecc_point_g.multiply(prvkey);

				SM3Digest m = new SM3Digest();
				byte[] z = sm2.Sm2GetZ("1234567812345678".getBytes(), pubKey);
				m.BlockUpdate(z, 0, z.length);// 计算ZA，对sm2来说一定要计算

				handle.setSm3(m);
			} catch (Exception e) {
				throw new PKIException("8125", "签名操作失败", e);
			}
			return handle;

		} else {
			try {

				Signature s = Signature
						.getInstance(mechType, JSoftLib.PROVIDER);

				s.initSign(Parser.convertPrivateKey(prvKey));
				handle.setSignature(s);
			} catch (Exception ex) {
				throw new PKIException("8125", "签名操作失败", ex);
			}
			return handle;
		}
	}

	/**
	 * 签名--update
	 * 
	 * @param handle
	 *            handle 签名初始化时获得的句柄
	 * @param in
	 *            byte[] 待签名的数据
	 * @throws PKIException
	 *             PKI异常
	 */
	public void SignUpdate(JHandle handle, byte[] in) throws PKIException {

		// Feeds a chunk to the state SignInit stored, chosen by the mechanism type on the handle.
		// A handle without a Signature fails inside the try and is reported as 8125.
		Mechanism mechanism = handle.getMech();

		if (null == mechanism) {
			throw new PKIException("8125", "null == mechanism");
		}

		String mechType = mechanism.getMechanismType();

		if (mechType.equals("SM3withSM2Encryption")) {
			SM3Digest m = handle.getSm3();

			if (null == m) {
				throw new PKIException("8125", "null == sm3");
			}
			m.BlockUpdate(in, 0, in.length);
		} else {

			try {

				Signature s = handle.getSignature();
				s.update(in, 0, in.length);

			} catch (Exception ex) {

				throw new PKIException("8125", "签名操作失败", ex);
			}

		}

	}

	/**
	 * 签名--finish(不限定签名长度)
	 * 
	 * @param handle
	 *            handle 签名初始化时获得的句柄
	 * @throws PKIException
	 *             PKI异常
	 * @return byte[] 签名值
	 */
	public byte[] SignFinal(JHandle handle) throws PKIException {
		// Delegates with length 0, which lies outside 70 to 72 and so disables the length loop.
		return SignFinal(handle, 0);
	}

	/**
	 * 签名--finish
	 * 
	 * @param handle
	 *            handle 签名初始化时获得的句柄
	 * @param sign_len
	 *            int 指定SM2签名值的长度，70至72字节之间时生效
	 * @throws PKIException
	 *             PKI异常
	 * @return byte[] 签名值
	 */
	public byte[] SignFinal(JHandle handle, int sign_len) throws PKIException {

		// Finishes the SM3 hash once and signs it. If sign_len is between 70 and 72, it keeps
		// signing the same digest until the encoded signature has exactly that length; the loop
		// relies on repeated Sm2Sign calls producing signatures whose encoded length varies.
		byte[] sign = null;

		Mechanism mechanism = handle.getMech();

		if (null == mechanism) {
			throw new PKIException("8125", "null == mechanism");
		}
		String mechType = mechanism.getMechanismType();

		if (mechType.equals("SM3withSM2Encryption")) {
			SM3Digest m = handle.getSm3();
			JKey key = handle.getKey();
			if (null == m || null == key) {
				throw new PKIException("8125", "null == sm3 || null == prvKey");
			}

			try {
				byte[] dig = new byte[32];
				m.doFinal(dig, 0);
				// The private key is read back from the handle, and the public point is recomputed
				// as d·G for Sm2Sign.
				BigInteger prvkey = Util.hardKey2SoftPrivKey(key);
				SM2 sm2 = SM2.Instance();
				ECPoint pubkey = sm2.ecc_point_g.multiply(prvkey);

				SM2Result sm2Result = new SM2Result();
				sm2.Sm2Sign(dig, prvkey, pubkey, sm2Result);
				sign = Util.soft2HardSignData(sm2Result.r, sm2Result.s);
				// 限定签名长度
				if (sign_len <= 72 && sign_len >= 70) {
					// Example: with sign_len 71, a 72-byte result is discarded and signing repeats
					// until a 71-byte signature appears.
					while (sign_len != sign.length) {
						sm2Result = new SM2Result();
						sm2.Sm2Sign(dig, prvkey, pubkey, sm2Result);
						sign = Util.soft2HardSignData(sm2Result.r, sm2Result.s);
					}
					return sign;
				} else {
					return sign;
				}
			} catch (Exception e) {
				throw new PKIException("8125", "签名操作失败", e);
			}
		} else {
			try {

				Signature s = handle.getSignature();

				if (null == s) {
					throw new PKIException("8125", "null == signature");
				}

				sign = s.sign();
				return sign;

			} catch (Exception ex) {

				throw new PKIException("8125", "签名操作失败", ex);
			}
		}
	}

	/**
	 * Verification counterpart of SignInit: stores the public key, then either seeds an SM3 state
	 * with Z from that key (for SM2) or initialises a provider Signature for verification.
	 */
	public JHandle VerifyInit(Mechanism mechanism, JKey pubKey)
			throws PKIException {
		if (null == mechanism || null == pubKey) {
			throw new PKIException("8126",
					"null == mechanism || null == prvKey");
		}

		String mechType = mechanism.getMechanismType();

		if (!mechanism.isSignabled()) {
			throw new PKIException("8126",
					"签名操作失败 本操作不支持此种机制类型 " + mechType);
		}

		JHandle handle = new JHandle();
		handle.setKey(pubKey);
		handle.setMech(mechanism);

		if (mechType.equals("SM3withSM2Encryption")) {
			try {
				SM2 sm2 = SM2.Instance();
				byte[] tt = Util.hardKey2SoftPubKey(pubKey);
				ECPoint pubkey = sm2.ecc_curve.decodePoint(tt);

				SM3Digest m = new SM3Digest();
				byte[] z = sm2.Sm2GetZ("1234567812345678".getBytes(), pubkey);
				m.BlockUpdate(z, 0, z.length);// 计算ZA，对sm2来说一定要计算

				handle.setSm3(m);
			} catch (Exception e) {
				throw new PKIException("8126", "签名操作失败", e);
			}
			return handle;
		} else {
			try {

				Signature s = Signature.getInstance(
						mechanism.getMechanismType(), JSoftLib.PROVIDER);

				s.initVerify(Parser.convertPublicKey(pubKey));
				handle.setSignature(s);

			} catch (Exception ex) {

				throw new PKIException("8126", "签名操作失败", ex);
			}
			return handle;
		}
	}

	/**
	 * 验证签名--update
	 * 
	 * @param handle
	 *            handle 验证签名初始化时获得的句柄
	 * @param in
	 *            byte[] 待验证的数据
	 * @throws PKIException
	 *             PKI异常
	 */
	public void VerifyUpdate(JHandle handle, byte[] in) throws PKIException {

		// Adds a chunk to the state that VerifyInit prepared; the mechanism on the handle selects
		// SM3 or Signature.
		Mechanism mechanism = handle.getMech();

		if (null == mechanism) {
			throw new PKIException("8126", "null == mechanism");
		}

		String mechType = mechanism.getMechanismType();

		if (mechType.equals("SM3withSM2Encryption")) {
			SM3Digest m = handle.getSm3();

			if (null == m) {
				throw new PKIException("8126", "null == sm3");
			}
			m.BlockUpdate(in, 0, in.length);
		} else {

			try {

				Signature s = handle.getSignature();
				s.update(in, 0, in.length);

			} catch (Exception ex) {

				throw new PKIException("8126", "签名操作失败", ex);
			}

		}

	}

	/**
	 * Finishes the SM3 hash, decodes the signature into r and s, and accepts only when Sm2Verify's
	 * computed R equals r; other types call Signature.verify. Errors while parsing the key or
	 * signature are raised as PKIException 8126.
	 */
	public boolean VerifyFinal(JHandle handle, byte[] sign) throws PKIException {

		if (null == handle || null == sign) {
			throw new PKIException("8126",
					"null == handle || null == signData");
		}

		Mechanism mechanism = handle.getMech();

		if (null == mechanism) {
			throw new PKIException("8126", "null == mechanism");
		}
		String mechType = mechanism.getMechanismType();

		if (mechType.equals("SM3withSM2Encryption")) {
			SM3Digest m = handle.getSm3();
			JKey key = handle.getKey();

			if (null == m || null == key) {
				throw new PKIException("8126",
						"null == sm3 || null == pubKey");
			}

			try {
				SM2 sm2 = SM2.Instance();
				byte[] tt = Util.hardKey2SoftPubKey(key);
				ECPoint pubKey = sm2.ecc_curve.decodePoint(tt);
				Mechanism digestMech = new Mechanism("SM3");

				SM2Result sm2Result = Util.Hard2softSignData(sign);
				byte[] dig = new byte[32];
				m.doFinal(dig, 0);
				sm2.Sm2Verify(dig, pubKey, sm2Result.r, sm2Result.s, sm2Result);
				return sm2Result.r.equals(sm2Result.R) ? true : false;

			} catch (Exception ex) {
				throw new PKIException("8126", "签名操作失败", ex);
			}
		} else {

			try {

				Signature s = handle.getSignature();
				if (null == s) {
					throw new PKIException("8126",
							"null == signature");
				}
				return s.verify(sign);

			} catch (Exception ex) {

				throw new PKIException("8126", "签名操作失败", ex);
			}
		}
	}

	/**
	 * 计算hash值--初始化
	 * 
	 * @param mechanism
	 *            Mechanism 机制
	 * @throws PKIException
	 *             PKI异常
	 * @return JHandle
	 */
	public JHandle DigestInit(Mechanism mechanism) throws PKIException {
		// Creates a handle for chunked hashing. For SM3, a JKey in the mechanism's param makes the
		// state start with Z, as digest does; other digestable types get a provider MessageDigest.
		String mechType = mechanism.getMechanismType();

		if (mechanism.isDigestabled()) {
			JHandle handle = new JHandle();
			handle.setMech(mechanism);

			if (mechType.equals("SM3")) {
				SM3Digest m = new SM3Digest();
				JKey prvKey = (JKey) mechanism.getParam();
				try {
					if (prvKey != null) {
						SM2 sm2 = SM2.Instance();
						byte[] tt = Util.hardKey2SoftPubKey(prvKey);
						ECPoint pubKey = sm2.ecc_curve.decodePoint(tt);
						byte[] z = sm2.Sm2GetZ("1234567812345678".getBytes(),
								pubKey);
						m.BlockUpdate(z, 0, z.length);
					}

					handle.setSm3(m);
				} catch (Exception e) {
					throw new PKIException("8122", "文摘操作失败", e);
				}
			} else {
				try {
					MessageDigest m = MessageDigest.getInstance(mechType,
							JSoftLib.PROVIDER);
					handle.setDig(m);

				} catch (Exception ex) {
					throw new PKIException("8122", "文摘操作失败", ex);
				}
			}
			return handle;
		} else {
			throw new PKIException("8122",
					"文摘操作失败 本操作不支持此种机制类型 " + mechType);
		}
	}

	/**
	 * 计算hash值--update
	 * 
	 * @param handle
	 *            handle hash值计算时获得的句柄
	 * @param in
	 *            byte[] 待hash的数据
	 * @throws PKIException
	 *             PKI异常
	 */
	public void DigestUpdate(JHandle handle, byte[] in) throws PKIException {

		// Feeds a chunk to the stored SM3 state or MessageDigest, chosen by the handle's
		// mechanism.
		Mechanism mechanism = handle.getMech();

		if (null == mechanism) {
			throw new PKIException("8126", "null == mechanism");
		}

		String mechType = mechanism.getMechanismType();

		if (mechType.equals("SM3")) {
			SM3Digest m = handle.getSm3();

			if (null == m) {
				throw new PKIException("8126", "null == sm3");
			}
			m.BlockUpdate(in, 0, in.length);
		} else {

			try {

				MessageDigest m = handle.getDig();

				if (null == m) {
					throw new PKIException("8126",
							"null == m");
				}

				m.update(in, 0, in.length);

			} catch (Exception ex) {

				throw new PKIException("8126", "签名操作失败", ex);
			}

		}

	}

	/**
	 * 计算hash值--finish
	 * 
	 * @param handle
	 *            handle hash值计算时获得的句柄
	 * @throws PKIException
	 *             PKI异常
	 * @return byte[] hash值
	 */
	public byte[] DigestFinal(JHandle handle) throws PKIException {

		// Returns 32 bytes for SM3, or the provider's digest length otherwise;
		// MessageDigest.digest resets that object after producing the value.
		Mechanism mechanism = handle.getMech();

		if (null == mechanism) {
			throw new PKIException("8126", "null == mechanism");
		}
		String mechType = mechanism.getMechanismType();

		if (mechType.equals("SM3")) {
			SM3Digest m = handle.getSm3();
			if (null == m) {
				throw new PKIException("8126", "null == sm3");
			} else {

				byte[] resData = new byte[32];

				m.doFinal(resData, 0);
				return resData;
			}
		} else {

			try {
				MessageDigest m = handle.getDig();

				if (null == m) {
					throw new PKIException("8126",
							"null == m");
				}
				byte[] digest = m.digest();
				return digest;
			} catch (Exception ex) {
				throw new PKIException("8126", "签名操作失败", ex);
			}
		}

	}

	/**
	 * Writes a PKCS#1 v1.5 type-1 block into des_data: 0x00, 0x01, a run of 0xFF bytes, 0x00, and
	 * then the source bytes at the end. des_data must be at least 11 bytes longer than src_data.
	 * Type 2 and any other type throw after the first two bytes are written. Example: 20 source
	 * bytes in a 128-byte block give ps_len 105, 0xFF at indices 2 to 106, 0x00 at 107 and the
	 * data at 108 to 127.
	 */
	public void addPacs1Padding(byte[] src_data, byte[] des_data,
			int padding_type) throws PKIException {
		// PKCS1V1.5 填充 BT PS D(src_data)
		// 仅支持BT为01、PS为FF的封装方式
		if (des_data.length < src_data.length + 11) {
			throw new PKIException("input padding data length too small.");
		}

		// Three bytes are fixed: the leading 0x00, the type byte and the separator.
		int ps_len = des_data.length - 3 - src_data.length;
		if (1 == padding_type || 2 == padding_type) {
			if (ps_len < 8) // 最小PS长度
			{
				throw new PKIException("input padding data length invalid.");
			}
		}

		des_data[0] = 0x00;
		des_data[1] = (byte) padding_type;

		if (1 == padding_type) {
			int index = 2;
			for (index = 2; index < ps_len + 2; index++) {
				des_data[index] = (byte) 0xff;
			}
			des_data[index] = 0x00;// 最后1个为0,标识PS和数据分界
			System.arraycopy(src_data, 0, des_data, index + 1, src_data.length);
		} else if (2 == padding_type) {
			throw new PKIException("padding type invalid.");
		} else {
			throw new PKIException("padding type invalid.");
		}
	}
	/**
	 * DER-encodes a DigestInfo, which pairs an algorithm identifier with the hash; a PKCS#1 v1.5
	 * RSA signature pads and signs this structure.
	 */
	private byte[] Digest2DerEncode(byte[] digest,AlgorithmIdentifier aId)
	throws IOException{
		ByteArrayOutputStream baos=new ByteArrayOutputStream();
		DEROutputStream dos=new DEROutputStream(baos);
		DigestInfo dInfo=new DigestInfo(aId,digest);
		dos.writeObject(dInfo);
		return baos.toByteArray();
	}
	
	/**
	 * Signs a precomputed hash. SM2 signs hash_data as given, so the caller must supply the
	 * Z-prefixed SM3 value that getDigforSign would produce. Every other signable type is handled
	 * as RSA: Mechanism.Sign2DigOid supplies the digest OID, the hash is wrapped in a DigestInfo,
	 * and that encoding goes through the private-key RSA/ECB/PKCS1PADDING path of doCipher.
	 */
	public byte[] signHash(Mechanism mechanism, JKey key, byte[] hash_data)
			throws PKIException {
		byte[] sign = null;
		String mechType = mechanism.getMechanismType();
		if (mechanism.isSignabled()) {
			if (mechType.equals("SM3withSM2Encryption")) {
				SM2 sm2 = SM2.Instance();
				Mechanism digestMech = new Mechanism("SM3");
				try {
					BigInteger prvkey = Util.hardKey2SoftPrivKey(key);
					ECPoint pubkey = sm2.ecc_point_g.multiply(prvkey);
					byte[] dig = hash_data;

					SM2Result sm2Result = new SM2Result();
					sm2.Sm2Sign(dig, prvkey, pubkey, sm2Result);
					sign = Util.soft2HardSignData(sm2Result.r, sm2Result.s);
				} catch (Exception e) {
					throw new PKIException("8125", "签名操作失败", e);
				}
			} else {
				try {
					//1. 获取摘要算法标识
					DERObjectIdentifier oid=Mechanism.Sign2DigOid(mechanism);
					if(null==oid){
						throw new PKIException("8125", "签名操作失败,Sign2DigOid error.");
					}
					// The AlgorithmIdentifier is built from the OID alone, with no parameters
					// field.
					AlgorithmIdentifier aId=new AlgorithmIdentifier(oid);
					//2. 对摘要进行DER编码
					byte[] enc=Digest2DerEncode(hash_data,aId);
					//3. 进行签名
					sign=doCipher(new Mechanism("RSA/ECB/PKCS1PADDING"), key, true, enc);
				} catch (Exception ex) {
					throw new PKIException("8125", "签名操作失败", ex);
				}
			}
			return sign;
		} else {
			throw new PKIException("8125", "签名操作失败 本操作不支持此种机制类型 "
					+ mechType);
		}
	}

	/**
	 * 下载证书对象到卡内，软库不支持，返回false
	 * @param certSign
	 * @param signCert
	 * @param encryptCert
	 * @return
	 */
	public boolean createCertObject(byte[] certSign,byte[] signCert,byte[] encryptCert) throws PKIException{
		return false;
	}



	/**
	 * 删除卡内的证书，软库不支持，返回false
	 * @param sign
	 * @param encrypt
	 * @return
	 */
	public boolean destroyCertObject(byte[] sign,byte[] encrypt) throws PKIException{
		return false;
	}


	/**
	 * 获得卡内证书，软库不支持，返回null
	 * @param id
	 * @return
	 */
	public byte[] getCertObject(byte[] id) throws PKIException{
		return null;
	}

}
