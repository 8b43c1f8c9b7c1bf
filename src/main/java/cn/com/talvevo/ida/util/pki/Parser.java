/*
 * Converts RSA, DSA, EC, SM2 and symmetric keys, plus certificate and CRL structures, between
 * several forms: JKey values (a type string plus bytes), JCA key and certificate objects built
 * through the BC provider, DER structures from the project's own asn1 package, a device's text
 * layouts of hex numbers, and a reversed-byte CryptoAPI RSA blob. Every method is static, and the
 * only shared state is the constant table used by the Base64 check. Type strings such as
 * "RSA_Private" or "ECDSA_Public" choose the branch, and the text before the underscore is reused
 * as the KeyFactory algorithm name. Most DER work goes through writeDERObj2Bytes and
 * writeBytes2DERObj. Failures are mostly wrapped in PKIException with one code string per kind of
 * operation.
 */
package cn.com.talvevo.ida.util.pki;

import cn.com.talvevo.ida.util.pki.asn1.ASN1Sequence;
import cn.com.talvevo.ida.util.pki.asn1.DERBitString;
import cn.com.talvevo.ida.util.pki.asn1.DEREncodable;
import cn.com.talvevo.ida.util.pki.asn1.DEREncodableVector;
import cn.com.talvevo.ida.util.pki.asn1.DERInteger;
import cn.com.talvevo.ida.util.pki.asn1.DERObject;
import cn.com.talvevo.ida.util.pki.asn1.DERObjectIdentifier;
import cn.com.talvevo.ida.util.pki.asn1.DEROutputStream;
import cn.com.talvevo.ida.util.pki.asn1.pkcs.PKCSObjectIdentifiers;
import cn.com.talvevo.ida.util.pki.asn1.pkcs.RSAPrivateKeyStructure;
import cn.com.talvevo.ida.util.pki.asn1.x509.CertificateList;
import cn.com.talvevo.ida.util.pki.asn1.x509.RSAPublicKeyStructure;
import cn.com.talvevo.ida.util.pki.asn1.x509.X509CertificateStructure;
import cn.com.talvevo.ida.util.pki.cert.X509Cert;
import cn.com.talvevo.ida.util.pki.cipher.JKey;
import cn.com.talvevo.ida.util.pki.encoders.Hex;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.Key;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Vector;

import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.pkcs.PrivateKeyInfo;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.asn1.x9.X9ObjectIdentifiers;
import org.bouncycastle.jce.provider.JCEECPublicKey;
import org.bouncycastle.jce.provider.JCERSAPublicKey;
import org.bouncycastle.util.encoders.Base64;

public class Parser {

  /**
   * Lookup set for isBase64Encode: a byte passes only if it equals some entry of this array.
   */
  private static final byte[] b64Code = { 65, 66, 67, 68, 69, 70, 71, 72, 73, 74, 75, 76, 77, 78, 79,
      80, 81, 82, 83, 84, 85, 86, 87, 88, 89, 90, 97, 98, 99, 100, 101, 102, 103, 104, 105, 106,
      107, 108, 109, 110, 111, 112, 113, 114, 115, 116, 117, 118, 119, 120, 121, 122, 48, 49, 50,
      51, 52, 53, 54, 55, 56, 57, 43, 47, 61, 13, 10 };

  /**
   * 将专用格式ECDSA公钥转换为标准格式ECDSA公钥
   * 
   * @param ecParam
   *          ECDSA公钥参数
   * @param ecPub
   *          ECDSA公钥
   * @return 标准ECDSA公钥(DER编码格式)
   * @throws PKIException
   *           转换异常
   */
  public static byte[] customData2SoftPublicKey(byte[] ecParam, byte[] ecPub) throws PKIException {
    // Delegates entirely to ECDSAParser; this overload differs from the RSA and DSA overloads
    // below by taking only two arrays and no type string.
    return ECDSAParser.customData2SoftPublicKey(ecParam, ecPub);
  }

  /**
   * 将专用格式DSA公钥转换为标准格式DSA公钥
   * 
   * @param ecPub
   *          DSA公钥
   * @return 标准DSA公钥(DER编码格式)
   * @throws PKIException
   *           转换异常
   */
  public static byte[] customDSAData2SoftPublicKey(byte[] ecPub) throws PKIException {

    // The BC AlgorithmIdentifier carries only the DSA OID with no parameters, and ecPub becomes
    // the bit-string contents unparsed and unchecked.
    AlgorithmIdentifier algId = new AlgorithmIdentifier(X9ObjectIdentifiers.id_dsa, null);
    SubjectPublicKeyInfo spki = new SubjectPublicKeyInfo(algId, ecPub);
    return spki.getDEREncoded();
  }

  /**
   * 转换JIT密钥对象到javax.crypto.SecretKey
   * 
   * @param key
   *          对称密钥
   * @return javax.crypto.SecretKey 算法标准密钥
   * @throws PKIException
   *           转换异常
   */
  public static SecretKey convertSecretKey(JKey key) throws PKIException {
    try {
      // The three PBE names need a SecretKeyFactory because the key is derived from a password;
      // the stored bytes are turned into that password with the platform default charset.
      if (key.getKeyType().equals("PBEWithMD5AndDES")
          || key.getKeyType().equals("PBEWITHSHAAND2-KEYTRIPLEDES-CBC")
          || key.getKeyType().equals("PBEWITHSHAAND3-KEYTRIPLEDES-CBC")) {
        char[] passwd = (new String(key.getKey())).toCharArray();
        PBEKeySpec pbeSpec = new PBEKeySpec(passwd);
        SecretKeyFactory skf = SecretKeyFactory.getInstance(key.getKeyType(), "BC");
        SecretKey skey = skf.generateSecret(pbeSpec);
        return skey;
      } else {
        // Any other type name is used directly as the SecretKeySpec algorithm, e.g. "AES" with 16
        // bytes gives an AES key; SecretKeySpec does not check the length against the algorithm,
        // and an empty key throws IllegalArgumentException, caught below.
        SecretKey sk = new SecretKeySpec(key.getKey(), key.getKeyType());
        return sk;
      }
    } catch (Exception e) {
      // Every failure, including a null key or a PBE name the BC factory rejects, surfaces as code
      // 8131 with the cause attached.
      throw new PKIException("8131", "对称密钥转换失败", e);
    }
  }

  /**
   * 转换 JIT 证书对象到 Java 标准证书对象
   * 
   * @param cert
   *          证书
   * @return X509Certificate Java X.509证书
   */
  public static X509Certificate convertX509Cert2JavaCert(X509Cert cert) {
    CertificateFactory cf;
    try {
      // Round-trips through the encoded bytes so BC parses a fresh certificate; on any failure the
      // trace is printed and the method falls through to return null, so callers must handle null.
      cf = CertificateFactory.getInstance("X.509", "BC");
      return (X509Certificate) cf.generateCertificate(new ByteArrayInputStream(cert.getEncoded()));
    } catch (Exception e) {
      e.printStackTrace();
    }

    return null;
  }

  /**
   * 转换JIT密钥对象到JavaSecurity私钥
   * 
   * @param key
   *          私钥
   * @return 算法标准私钥
   * @throws PKIException
   *           转换异常
   */
  public static PrivateKey convertPrivateKey(JKey key) throws PKIException {

    String algType = key.getKeyType();

    // Only the five private type strings pass (the empty block means accepted); anything else is
    // rejected before any parsing with 8132 and the bad type in the message.
    if (algType.equals("RSA_Private") || algType.equals("DSA_Private")
        || algType.equals("ECIES_Private") || algType.equals("SM2_Private")
        || algType.equals("ECDSA_Private")) {

    } else {
      throw new PKIException("8132", "私钥转换失败 密钥类型不合法 " + algType);
    }

    try {
      // The check above guarantees an underscore, so e.g. "ECDSA_Private" becomes "ECDSA", the
      // name handed to the BC KeyFactory.
      algType = algType.substring(0, algType.indexOf("_"));

      if ("ECIES".equals(algType) || "ECDSA".equals(algType) || "SM2".equals(algType)) {

        ByteArrayInputStream bIn = new ByteArrayInputStream(key.getKey());
        ASN1InputStream aIn = new ASN1InputStream(bIn);

        // For the EC family the bytes are first parsed as a DER sequence and a PKCS#8
        // PrivateKeyInfo whose result is thrown away; a non-sequence or malformed structure
        // therefore fails here with ClassCastException or a parse error, which the catch turns
        // into 8132.
        DERSequence derObject = (DERSequence) aIn.readObject();
        new PrivateKeyInfo(derObject);

        // Both branches give the BC KeyFactory the original PKCS#8 bytes; the structural parse
        // above does not change them.
        PKCS8EncodedKeySpec prikeySpec = new PKCS8EncodedKeySpec(key.getKey());

        KeyFactory keyf = KeyFactory.getInstance(algType, "BC");
        PrivateKey pk = keyf.generatePrivate(prikeySpec);

        return pk;
      }
      /**
       * 其他私钥类型
       */
      else {
        PKCS8EncodedKeySpec prikeySpec = new PKCS8EncodedKeySpec(key.getKey());

        KeyFactory keyf = KeyFactory.getInstance(algType, "BC");
        return keyf.generatePrivate(prikeySpec);
      }
    } catch (Exception e) {
      throw new PKIException("8132", "私钥转换失败", e);
    }

  }

  /**
   * 转换JIT密钥对象到JavaSecurity公钥
   * 
   * @param key
   *          公钥
   * @return 算法标准公钥
   * @throws PKIException
   *           转换异常
   */
  public static PublicKey convertPublicKey(JKey key) throws PKIException {
    String algType = key.getKeyType();
    // Unlike convertPrivateKey and key2SPKI, SM2_Public is not in this list and gets 8133.
    if (algType.equals("RSA_Public") || algType.equals("DSA_Public")
        || algType.equals("ECIES_Public") || algType.equals("ECDSA_Public")) {
    } else {
      throw new PKIException("8133", "公钥转换失败 密钥类型不合法 " + algType);
    }
    try {
      // As in convertPrivateKey, "RSA_Public" becomes "RSA"; both branches decode the same X.509
      // SubjectPublicKeyInfo bytes and differ only in the algorithm name passed to BC.
      algType = algType.substring(0, algType.indexOf("_"));
      if ("ECIES".equals(algType) || "ECDSA".equals(algType)) {
        X509EncodedKeySpec pubkeyspec = new X509EncodedKeySpec(key.getKey());

        KeyFactory keyf = KeyFactory.getInstance(algType, "BC");
        return keyf.generatePublic(pubkeyspec);
      } else {
        X509EncodedKeySpec pubkeyspec = new X509EncodedKeySpec(key.getKey());
        KeyFactory keyf = KeyFactory.getInstance(algType, "BC");
        return keyf.generatePublic(pubkeyspec);
      }
    } catch (Exception e) {
      throw new PKIException("8133", "公钥转换失败", e);
    }
  }

  /**
   * 转换JIT密钥对象到JavaSecurity密钥
   * 
   * @param key
   *          JIT密钥
   * @return 算法标准密钥
   * @throws PKIException
   *           转换异常
   */
  public static Key convertKey(JKey key) throws PKIException {
    String t = key.getKeyType();
    // Dispatch is by exact type string; names outside the three lists, the SM2 types among them,
    // fall through to 8130 even though convertPrivateKey accepts SM2_Private.
    if (t.equals("DES") || t.equals("DESede") || t.equals("RC2") || t.equals("RC4")
        || t.equals("CAST5") || t.equals("IDEA") || t.equals("AES")
        || t.equals("PBEWithMD5AndDES") || t.equals("PBEWITHSHAAND2-KEYTRIPLEDES-CBC")
        || t.equals("PBEWITHSHAAND3-KEYTRIPLEDES-CBC")) {
      return convertSecretKey(key);
    } else if (t.equals("RSA_Private") || t.equals("DSA_Private") || t.equals("ECIES_Private")
        || t.equals("ECDSA_Private")) {
      return convertPrivateKey(key);
    } else if (t.equals("RSA_Public") || t.equals("DSA_Public") || t.equals("ECIES_Public")
        || t.equals("ECDSA_Public")) {
      return convertPublicKey(key);
    } else {
      throw new PKIException("8130", "密钥转换操作失败 密钥类型不合法 " + t);
    }
  }

  /**
   * Parses a public JKey's bytes as a SubjectPublicKeyInfo with the project's own ASN.1 classes
   * rather than BC's, the form SPKI2Key takes back; unlike convertPublicKey it also accepts
   * SM2_Public.
   */
  public static cn.com.talvevo.ida.util.pki.asn1.x509.SubjectPublicKeyInfo key2SPKI(JKey key)
      throws PKIException {
    String algType = key.getKeyType();
    if (algType.equals("RSA_Public") || algType.equals("DSA_Public")
        || algType.equals("ECIES_Public") || algType.equals("SM2_Public")
        || algType.equals("ECDSA_Public")) {
    } else {
      throw new PKIException("8134", "公钥转换为主题公钥信息失败 密钥类型不合法 " + algType);
    }
    byte[] keyb = key.getKey();
    ByteArrayInputStream bIn = new ByteArrayInputStream(keyb);
    cn.com.talvevo.ida.util.pki.asn1.ASN1InputStream aIn = new cn.com.talvevo.ida.util.pki.asn1.ASN1InputStream(
        bIn);
    cn.com.talvevo.ida.util.pki.asn1.x509.SubjectPublicKeyInfo keyinfo;
    try {
      // A top-level element that is not a sequence throws ClassCastException; it and any parse
      // error are printed and rethrown as 8134.
      ASN1Sequence derObject = (ASN1Sequence) aIn.readObject();
      keyinfo = new cn.com.talvevo.ida.util.pki.asn1.x509.SubjectPublicKeyInfo(derObject);
    } catch (Exception e) {
      e.printStackTrace();
      throw new PKIException("8134", "公钥转换为主题公钥信息失败", e);
    }
    return keyinfo;
  }

  /**
   * Inverse of key2SPKI: re-encodes the structure to DER and labels those bytes with a type string
   * chosen from the algorithm OID.
   */
  public static JKey SPKI2Key(cn.com.talvevo.ida.util.pki.asn1.x509.SubjectPublicKeyInfo spki)
      throws PKIException {
    ByteArrayOutputStream bos = new ByteArrayOutputStream();
    DEROutputStream dos = new DEROutputStream(bos);
    byte[] newbytes;
    try {
      dos.writeObject(spki.getDERObject());
      newbytes = bos.toByteArray();

      // rsaEncryption gives RSA_Public; ecEncryption gives SM2_Public only when its parameters are
      // an object identifier equal to the literal below, and ECDSA_Public when they are null or
      // another OID; parameters of a different ASN.1 type fail the cast and are reported as 8135;
      // other algorithm OIDs give JIT_COMM_KEY.
      if (spki.getAlgorithmId().getObjectId().equals(PKCSObjectIdentifiers.rsaEncryption)) {
        return new JKey("RSA_Public", newbytes);
      } else if (spki.getAlgorithmId().getObjectId().equals(PKCSObjectIdentifiers.ecEncryption)) {
        DERObjectIdentifier ppp = (DERObjectIdentifier) spki.getAlgorithmId().getParameters();
        if (ppp != null && ppp.getId().equals("1.2.156.10197.1.301")) {
          return new JKey("SM2_Public", newbytes);
        } else {
          return new JKey("ECDSA_Public", newbytes);
        }
      } else if (spki.getAlgorithmId().getObjectId().equals(PKCSObjectIdentifiers.ecEncryption)) {
        return new JKey("ECIES_Public", newbytes);
      } else {
        return new JKey("JIT_COMM_KEY", newbytes);
      }

    } catch (Exception e) {
      throw new PKIException("8135", "主题公钥信息转换为公钥失败", e);
    }
  }

  /**
   * 将专用格式标准密钥转换为软库格式标准密钥
   * 
   * @param keyType
   *          软库密钥类型
   * @param keyData
   *          加密机密钥
   * @return 软库密钥
   * @throws PKIException
   *           转换异常
   */
  public static byte[] hardKey2SoftKey(String keyType, byte[] keyData) throws PKIException {

    // keyData is taken as the raw RSA public key encoding and becomes the bit-string contents of a
    // SubjectPublicKeyInfo with rsaEncryption and no parameters; it is not parsed here.
    if (keyType.equals("RSA_Public")) {
      try {
        cn.com.talvevo.ida.util.pki.asn1.x509.AlgorithmIdentifier algId = new cn.com.talvevo.ida.util.pki.asn1.x509.AlgorithmIdentifier(
            PKCSObjectIdentifiers.rsaEncryption, null);
        cn.com.talvevo.ida.util.pki.asn1.x509.SubjectPublicKeyInfo spki = new cn.com.talvevo.ida.util.pki.asn1.x509.SubjectPublicKeyInfo(
            algId, keyData);
        return writeDERObj2Bytes(spki);
      } catch (Exception e) {
        throw new PKIException("8138", "加密机密钥转换软库密钥失败", e);
      }
    } else if (keyType.equals("RSA_Private")) {
      try {
        cn.com.talvevo.ida.util.pki.asn1.x509.AlgorithmIdentifier algId = new cn.com.talvevo.ida.util.pki.asn1.x509.AlgorithmIdentifier(
            PKCSObjectIdentifiers.rsaEncryption, null);
        // keyData must parse as an RSAPrivateKey sequence; the parsed structure is re-encoded and
        // wrapped as the private key of a PKCS#8 PrivateKeyInfo with rsaEncryption.
        RSAPrivateKeyStructure rsaPriKey = new RSAPrivateKeyStructure(
            (ASN1Sequence) writeBytes2DERObj(keyData));
        cn.com.talvevo.ida.util.pki.asn1.pkcs.pkcs8.PrivateKeyInfo priKey = new cn.com.talvevo.ida.util.pki.asn1.pkcs.pkcs8.PrivateKeyInfo(
            algId, rsaPriKey.getDERObject());
        return writeDERObj2Bytes(priKey);
      } catch (Exception e) {
        throw new PKIException("8138", "加密机密钥转换软库密钥失败", e);
      }
    } else {
      throw new PKIException("8138", "加密机密钥转换软库密钥失败 密钥类型不合法");
    }
  }

  /**
   * 将软库格式标准密钥转换为专用格式标准密钥
   * 
   * @param keyType
   *          软库密钥类型
   * @param keyData
   *          软库密钥
   * @return 加密机密钥
   * @throws PKIException
   *           转换异常
   */
  public static byte[] softKey2HardKey(String keyType, byte[] keyData) throws PKIException {
    // Undoes hardKey2SoftKey: the SubjectPublicKeyInfo is parsed and only its bit-string contents
    // are returned, so the algorithm identifier is dropped whatever it holds.
    if (keyType.equals("RSA_Public")) {
      try {
        return new cn.com.talvevo.ida.util.pki.asn1.x509.SubjectPublicKeyInfo(
            (ASN1Sequence) writeBytes2DERObj(keyData)).getPublicKeyData().getBytes();
      } catch (Exception e) {
        throw new PKIException("8139", "软库密钥转换加密机密钥失败", e);
      }
    } else if (keyType.equals("RSA_Private")) {
      try {
        /* 构造rsa私钥结构 */
        cn.com.talvevo.ida.util.pki.asn1.pkcs.pkcs8.PrivateKeyInfo pki = new cn.com.talvevo.ida.util.pki.asn1.pkcs.pkcs8.PrivateKeyInfo(
            (ASN1Sequence) writeBytes2DERObj(keyData));
        // The PKCS#8 wrapper is removed and the inner RSAPrivateKey re-encoded, giving the same
        // form hardKey2SoftKey accepts for RSA_Private.
        RSAPrivateKeyStructure rsaPriKey = new RSAPrivateKeyStructure((ASN1Sequence) pki.getPrivateKey());
        return writeDERObj2Bytes(rsaPriKey);
      } catch (Exception e) {
        throw new PKIException("8139", "软库密钥转换加密机密钥失败", e);
      }
    } else {
      throw new PKIException("8139", "软库密钥转换加密机密钥失败 密钥类型不合法");
    }
  }

  /**
   * 将软库格式标准密钥转换为加密机密钥
   * 
   * @param keyType
   *          软库密钥类型
   * @param keyData
   *          软库密钥
   * @return 加密机格式密钥
   * @throws PKIException
   *           转换异常
   */
  public static byte[] softKey2HardCustomKey(String keyType, byte[] keyData) throws PKIException {
    // EC, DSA and SM2 types are delegated; both RSA branches build an ASCII layout here: a leading
    // digit, "2" or "8", matching the number of fields that follow, then for each number its
    // decimal length in a five-byte slot followed by its Hex.encode output.
    byte[] hardKey = null;
    if (keyType.equals("ECDSA_Public")) {
      hardKey = ECDSAParser.softKey2HardCustomKey(keyData);
    } else if (keyType.equals("DSA_Public")) {
      hardKey = DSAParser.softKey2HardCustomKey(keyData);
    } else if (keyType.equals("RSA_Public")) {

      cn.com.talvevo.ida.util.pki.asn1.x509.SubjectPublicKeyInfo spki = new cn.com.talvevo.ida.util.pki.asn1.x509.SubjectPublicKeyInfo(
          (ASN1Sequence) writeBytes2DERObj(keyData));
      byte[] bytesModulus = null;
      byte[] bytesPublicExponent = null;
      try {
        // The modulus and public exponent are read from the SubjectPublicKeyInfo bit-string
        // contents, which are taken to hold an RSAPublicKey structure.
        RSAPublicKeyStructure rsaPublicKey = RSAPublicKeyStructure.getInstance(spki.getPublicKey());
        bytesModulus = rsaPublicKey.getModulus().toByteArray();
        bytesPublicExponent = rsaPublicKey.getPublicExponent().toByteArray();
      } catch (Exception e) {
        e.printStackTrace();
      }

      byte[] chBytesModulus = null;
      // BigInteger.toByteArray adds a zero sign byte when the top bit of a positive value is set;
      // it is dropped so only the magnitude is hex-encoded, e.g. a 1024-bit modulus gives 129
      // bytes, trimmed to 128, encoded to 256 characters.
      if (bytesModulus[0] == 0) {
        chBytesModulus = new byte[bytesModulus.length - 1];
        chBytesModulus[0] = 0;
        System.arraycopy(bytesModulus, 1, chBytesModulus, 0, bytesModulus.length - 1);
        chBytesModulus = Hex.encode(chBytesModulus);
      } else {
        chBytesModulus = Hex.encode(bytesModulus);
      }

      byte[] chBytesPublicExponent = null;

      if (bytesPublicExponent[0] == 0) {
        chBytesPublicExponent = new byte[bytesPublicExponent.length - 1];
        chBytesPublicExponent[0] = 0;
        System.arraycopy(bytesPublicExponent, 1, chBytesPublicExponent, 0,
            bytesPublicExponent.length - 1);
        chBytesPublicExponent = Hex.encode(chBytesPublicExponent);
      } else {
        chBytesPublicExponent = Hex.encode(bytesPublicExponent);
      }

      // 12 fixed bytes: byte 0 holds the digit, byte 1 stays zero, and two five-byte slots hold
      // the lengths with unused slot bytes left zero. Example: 256 modulus characters and exponent
      // 65537 (01 00 01, six characters) give 12 + 256 + 6 = 274 bytes, with "256" at 2, the
      // modulus at 7, "6" at 263 and the exponent at 268.
      hardKey = new byte[12 + chBytesModulus.length + chBytesPublicExponent.length];

      System.arraycopy("2".getBytes(), 0, hardKey, 0, "2".getBytes().length);
      byte[] chmodulesLenStr = Integer.toString(chBytesModulus.length).getBytes();
      byte[] chpublickeyLenStr = Integer.toString(chBytesPublicExponent.length).getBytes();
      System.arraycopy(chmodulesLenStr, 0, hardKey, 2, chmodulesLenStr.length);
      System.arraycopy(chBytesModulus, 0, hardKey, 7, chBytesModulus.length);
      System.arraycopy(chpublickeyLenStr, 0, hardKey, 7 + chBytesModulus.length,
          chpublickeyLenStr.length);
      System.arraycopy(chBytesPublicExponent, 0, hardKey, 12 + chBytesModulus.length,
          chBytesPublicExponent.length);
    } else if (keyType.equals("RSA_Private")) {
      /* 构造rsa私钥结构 */
      cn.com.talvevo.ida.util.pki.asn1.pkcs.pkcs8.PrivateKeyInfo pki = new cn.com.talvevo.ida.util.pki.asn1.pkcs.pkcs8.PrivateKeyInfo(
          (ASN1Sequence) writeBytes2DERObj(keyData));
      // The private layout repeats the pattern for eight numbers in the order modulus, private
      // exponent, public exponent, prime1, prime2, exponent1, exponent2, coefficient, each
      // stripped of a sign byte as above.
      RSAPrivateKeyStructure rsaPriKey = new RSAPrivateKeyStructure(
          (ASN1Sequence) pki.getPrivateKey());

      byte[] bytesModulus = rsaPriKey.getModulus().toByteArray();
      byte[] bytesPrivateExponent = rsaPriKey.getPrivateExponent().toByteArray();
      byte[] bytesPublicExponent = rsaPriKey.getPublicExponent().toByteArray();
      byte[] bytesPrime1 = rsaPriKey.getPrime1().toByteArray();
      byte[] bytesPrime2 = rsaPriKey.getPrime2().toByteArray();
      byte[] bytesExponent1 = rsaPriKey.getExponent1().toByteArray();
      byte[] bytesExponent2 = rsaPriKey.getExponent2().toByteArray();
      byte[] bytesCoefficient = rsaPriKey.getCoefficient().toByteArray();

      byte[] chBytesModulus = null;
      if (bytesModulus[0] == 0) {
        chBytesModulus = new byte[bytesModulus.length - 1];
        chBytesModulus[0] = 0;
        System.arraycopy(bytesModulus, 1, chBytesModulus, 0, bytesModulus.length - 1);
        chBytesModulus = Hex.encode(chBytesModulus);
      } else {
        chBytesModulus = Hex.encode(bytesModulus);
      }

      byte[] chBytesPrivateExponent = null;
      if (bytesPrivateExponent[0] == 0) {
        chBytesPrivateExponent = new byte[bytesPrivateExponent.length - 1];
        chBytesPrivateExponent[0] = 0;
        System.arraycopy(bytesPrivateExponent, 1, chBytesPrivateExponent, 0,
            bytesPrivateExponent.length - 1);
        chBytesPrivateExponent = Hex.encode(chBytesPrivateExponent);
      } else {
        chBytesPrivateExponent = Hex.encode(bytesPrivateExponent);
      }

      byte[] chBytesPublicExponent = null;
      if (bytesPublicExponent[0] == 0) {
        chBytesPublicExponent = new byte[bytesPublicExponent.length - 1];
        chBytesPublicExponent[0] = 0;
        System.arraycopy(bytesPublicExponent, 1, chBytesPublicExponent, 0,
            bytesPublicExponent.length - 1);
        chBytesPublicExponent = Hex.encode(chBytesPublicExponent);
      } else {
        chBytesPublicExponent = Hex.encode(bytesPublicExponent);
      }

      byte[] chBytesPrime1 = null;
      if (bytesPrime1[0] == 0) {
        chBytesPrime1 = new byte[bytesPrime1.length - 1];
        chBytesPrime1[0] = 0;
        System.arraycopy(bytesPrime1, 1, chBytesPrime1, 0, bytesPrime1.length - 1);
        chBytesPrime1 = Hex.encode(chBytesPrime1);
      } else {
        chBytesPrime1 = Hex.encode(bytesPrime1);
      }

      byte[] chBytesPrime2 = null;
      if (bytesPrime2[0] == 0) {
        chBytesPrime2 = new byte[bytesPrime2.length - 1];
        chBytesPrime2[0] = 0;
        System.arraycopy(bytesPrime2, 1, chBytesPrime2, 0, bytesPrime2.length - 1);
        chBytesPrime2 = Hex.encode(chBytesPrime2);
      } else {
        chBytesPrime2 = Hex.encode(bytesPrime2);
      }

      byte[] chBytesExponent1 = null;
      if (bytesExponent1[0] == 0) {
        chBytesExponent1 = new byte[bytesExponent1.length - 1];
        chBytesExponent1[0] = 0;
        System.arraycopy(bytesExponent1, 1, chBytesExponent1, 0, bytesExponent1.length - 1);
        chBytesExponent1 = Hex.encode(chBytesExponent1);
      } else {
        chBytesExponent1 = Hex.encode(bytesExponent1);
      }

      byte[] chBytesExponent2 = null;
      if (bytesExponent2[0] == 0) {
        chBytesExponent2 = new byte[bytesExponent2.length - 1];
        chBytesExponent2[0] = 0;
        System.arraycopy(bytesExponent2, 1, chBytesExponent2, 0, bytesExponent2.length - 1);
        chBytesExponent2 = Hex.encode(chBytesExponent2);
      } else {
        chBytesExponent2 = Hex.encode(bytesExponent2);
      }

      byte[] chBytesCoefficient = null;
      if (bytesCoefficient[0] == 0) {
        chBytesCoefficient = new byte[bytesCoefficient.length - 1];
        chBytesCoefficient[0] = 0;
        System.arraycopy(bytesCoefficient, 1, chBytesCoefficient, 0, bytesCoefficient.length - 1);
        chBytesCoefficient = Hex.encode(chBytesCoefficient);
      } else {
        chBytesCoefficient = Hex.encode(bytesCoefficient);
      }

      // 42 is the two leading bytes plus eight five-byte length slots; each offset below is that
      // running total, e.g. the private exponent's length goes at 7 plus the modulus length and
      // its characters at 12 plus the modulus length.
      hardKey = new byte[42 + chBytesModulus.length + chBytesPrivateExponent.length
          + chBytesPublicExponent.length + chBytesPrime1.length + chBytesPrime2.length
          + chBytesExponent1.length + chBytesExponent2.length + chBytesCoefficient.length];

      System.arraycopy("8".getBytes(), 0, hardKey, 0, "8".getBytes().length);
      byte[] chBytesModulusLenStr = Integer.toString(chBytesModulus.length).getBytes();
      byte[] chBytesPrivateExponentLenStr = Integer.toString(chBytesPrivateExponent.length)
          .getBytes();
      byte[] chBytesPublicExponentLenStr = Integer.toString(chBytesPublicExponent.length).getBytes();
      byte[] chBytesPrime1LenStr = Integer.toString(chBytesPrime1.length).getBytes();
      byte[] chBytesPrime2LenStr = Integer.toString(chBytesPrime2.length).getBytes();
      byte[] chBytesExponent1LenStr = Integer.toString(chBytesExponent1.length).getBytes();
      byte[] chBytesExponent2LenStr = Integer.toString(chBytesExponent2.length).getBytes();
      byte[] chBytesCoefficientLenStr = Integer.toString(chBytesCoefficient.length).getBytes();

      System.arraycopy(chBytesModulusLenStr, 0, hardKey, 2, chBytesModulusLenStr.length);
      System.arraycopy(chBytesModulus, 0, hardKey, 7, chBytesModulus.length);
      System.arraycopy(chBytesPrivateExponentLenStr, 0, hardKey, 7 + chBytesModulus.length,
          chBytesPrivateExponentLenStr.length);
      System.arraycopy(chBytesPrivateExponent, 0, hardKey, 12 + chBytesModulus.length,
          chBytesPrivateExponent.length);
      System.arraycopy(chBytesPublicExponentLenStr, 0, hardKey,
          12 + chBytesModulus.length + chBytesPrivateExponent.length,
          chBytesPublicExponentLenStr.length);
      System.arraycopy(chBytesPublicExponent, 0, hardKey,
          17 + chBytesModulus.length + chBytesPrivateExponent.length,
          chBytesPublicExponent.length);
      System.arraycopy(chBytesPrime1LenStr, 0, hardKey,
          17 + chBytesModulus.length + chBytesPrivateExponent.length + chBytesPublicExponent.length,
          chBytesPrime1LenStr.length);
      System.arraycopy(chBytesPrime1, 0, hardKey,
          22 + chBytesModulus.length + chBytesPrivateExponent.length + chBytesPublicExponent.length,
          chBytesPrime1.length);
      System.arraycopy(chBytesPrime2LenStr, 0, hardKey,
          22 + chBytesModulus.length + chBytesPrivateExponent.length + chBytesPublicExponent.length
              + chBytesPrime1.length,
          chBytesPrime2LenStr.length);
      System.arraycopy(chBytesPrime2, 0, hardKey,
          27 + chBytesModulus.length + chBytesPrivateExponent.length + chBytesPublicExponent.length
              + chBytesPrime1.length,
          chBytesPrime2.length);
      System.arraycopy(chBytesExponent1LenStr, 0, hardKey,
          27 + chBytesModulus.length + chBytesPrivateExponent.length + chBytesPublicExponent.length
              + chBytesPrime1.length + chBytesPrime2.length,
          chBytesExponent1LenStr.length);
      System.arraycopy(chBytesExponent1, 0, hardKey,
          32 + chBytesModulus.length + chBytesPrivateExponent.length + chBytesPublicExponent.length
              + chBytesPrime1.length + chBytesPrime2.length,
          chBytesExponent1.length);
      System.arraycopy(chBytesExponent2LenStr, 0, hardKey,
          32 + chBytesModulus.length + chBytesPrivateExponent.length + chBytesPublicExponent.length
              + chBytesPrime1.length + chBytesPrime2.length + chBytesExponent1.length,
          chBytesExponent2LenStr.length);
      System.arraycopy(chBytesExponent2, 0, hardKey,
          37 + chBytesModulus.length + chBytesPrivateExponent.length + chBytesPublicExponent.length
              + chBytesPrime1.length + chBytesPrime2.length + chBytesExponent1.length,
          chBytesExponent2.length);
      System.arraycopy(chBytesCoefficientLenStr, 0, hardKey,
          37 + chBytesModulus.length + chBytesPrivateExponent.length + chBytesPublicExponent.length
              + chBytesPrime1.length + chBytesPrime2.length + chBytesExponent1.length
              + chBytesExponent2.length,
          chBytesCoefficientLenStr.length);
      System.arraycopy(chBytesCoefficient, 0, hardKey,
          42 + chBytesModulus.length + chBytesPrivateExponent.length + chBytesPublicExponent.length
              + chBytesPrime1.length + chBytesPrime2.length + chBytesExponent1.length
              + chBytesExponent2.length,
          chBytesCoefficient.length);
    } else if (keyType.equals("SM2_Private")) {
      // Both SM2 types go to the same ECDSAParser method with keyData unchanged.
      hardKey = ECDSAParser.sm2_softKey2HardCustomKey(keyData);
    }

    else if (keyType.equals("SM2_Public")) {
      hardKey = ECDSAParser.sm2_softKey2HardCustomKey(keyData);
    } else {
      throw new PKIException("8139", "软库密钥转换加密机密钥失败 密钥类型不合法");
    }
    return hardKey;
  }

  /**
   * 将专用格式RSA公钥转换为标准格式RSA公钥
   * 
   * @param keyType
   *          公钥类型
   * @param mod
   *          模数
   * @param pubkey
   *          公钥指数
   * @return 标准RSA公钥
   * @throws PKIException
   *           转换异常
   */
  public static byte[] customData2SoftPublicKey(String keyType, byte[] mod, byte[] pubkey)
      throws PKIException {

    // Only RSA_Public is handled; other types get 8138.
    if (keyType.equals("RSA_Public")) {

      BigInteger modul;
      BigInteger pubExp;

      // Device numbers are unsigned big-endian while BigInteger(byte[]) reads two's complement, so
      // a zero byte is prepended when the top bit is set: a modulus starting 0x80 would otherwise
      // become negative. An empty array throws ArrayIndexOutOfBoundsException, not PKIException.
      if (mod[0] < 0) {
        byte[] temp = new byte[mod.length + 1];
        temp[0] = 0;
        System.arraycopy(mod, 0, temp, 1, mod.length);
        modul = new BigInteger(temp);
      } else {
        modul = new BigInteger(mod);
      }

      if (pubkey[0] < 0) {
        byte[] temp = new byte[pubkey.length + 1];
        temp[0] = 0;
        System.arraycopy(pubkey, 0, temp, 1, pubkey.length);
        pubExp = new BigInteger(temp);
      } else {
        pubExp = new BigInteger(pubkey);
      }

      // Encodes RSAPublicKey(n, e) and wraps it as the bit string of a SubjectPublicKeyInfo with
      // rsaEncryption and no parameters, the same form hardKey2SoftKey builds for RSA_Public.
      RSAPublicKeyStructure rsaPublic = new RSAPublicKeyStructure(modul, pubExp);

      byte[] keyData = writeDERObj2Bytes(rsaPublic.getDERObject());

      cn.com.talvevo.ida.util.pki.asn1.x509.AlgorithmIdentifier algId = new cn.com.talvevo.ida.util.pki.asn1.x509.AlgorithmIdentifier(
          PKCSObjectIdentifiers.rsaEncryption, null);
      cn.com.talvevo.ida.util.pki.asn1.x509.SubjectPublicKeyInfo spki = new cn.com.talvevo.ida.util.pki.asn1.x509.SubjectPublicKeyInfo(
          algId, keyData);

      return writeDERObj2Bytes(spki.getDERObject());

    } else {
      throw new PKIException("8138", "加密机密钥转换软库密钥失败 密钥类型不合法");
    }
  }

  /**
   * Only DSA_Public is accepted; the four arrays pass to DSAParser unchanged.
   */
  public static byte[] customData2SoftPublicKey(String keyType, byte[] para, byte[] cert,
      byte[] puk, byte[] prk) throws PKIException {

    if (keyType.equals("DSA_Public")) {
      return DSAParser.customData2SoftPublicKey(para, cert, puk, prk);
    } else {
      throw new PKIException("8138", "加密机密钥转换软库密钥失败 密钥类型不合法");
    }
  }

  /**
   * 将专用格式RSA私钥转换为标准格式RSA私钥
   * 
   * @param keyType
   *          密钥类型
   * @param mod
   *          模数
   * @param prikey
   *          私钥指数
   * @param pubkey
   *          公钥指数
   * @param prime_p
   *          素数p
   * @param prime_q
   *          素数q
   * @param exponent1
   *          指数1
   * @param exponent2
   *          指数2
   * @param coef
   *          系数值
   * @return 标准RSA私钥
   * @throws PKIException
   *           转换异常
   */
  public static byte[] customData2SoftPrivateKey(String keyType, byte[] mod, byte[] prikey,
      byte[] pubkey, byte[] prime_p, byte[] prime_q, byte[] exponent1, byte[] exponent2, byte[] coef)
      throws PKIException {
    // Stays null for SM2_Private, whose branch is empty, so that type returns null instead of
    // throwing.
    byte[] keyData = null;
    if (keyType.equals("RSA_Private")) {
      BigInteger modul;
      BigInteger pubExp;
      BigInteger priExp;
      BigInteger primep;
      BigInteger primeq;
      BigInteger expo1;
      BigInteger expo2;
      BigInteger coeff;

      // Each of the eight numbers gets the same unsigned fix as in the public-key overload.
      if (mod[0] < 0) {
        byte[] temp = new byte[mod.length + 1];
        temp[0] = 0;
        System.arraycopy(mod, 0, temp, 1, mod.length);
        modul = new BigInteger(temp);
      } else {
        modul = new BigInteger(mod);
      }

      if (prikey[0] < 0) {
        byte[] temp = new byte[prikey.length + 1];
        temp[0] = 0;
        System.arraycopy(prikey, 0, temp, 1, prikey.length);
        priExp = new BigInteger(temp);
      } else {
        priExp = new BigInteger(prikey);
      }

      if (pubkey[0] < 0) {
        byte[] temp = new byte[pubkey.length + 1];
        temp[0] = 0;
        System.arraycopy(pubkey, 0, temp, 1, pubkey.length);
        pubExp = new BigInteger(temp);
      } else {
        pubExp = new BigInteger(pubkey);
      }

      if (prime_p[0] < 0) {
        byte[] temp = new byte[prime_p.length + 1];
        temp[0] = 0;
        System.arraycopy(prime_p, 0, temp, 1, prime_p.length);
        primep = new BigInteger(temp);
      } else {
        primep = new BigInteger(prime_p);
      }

      if (prime_q[0] < 0) {
        byte[] temp = new byte[prime_q.length + 1];
        temp[0] = 0;
        System.arraycopy(prime_q, 0, temp, 1, prime_q.length);
        primeq = new BigInteger(temp);
      } else {
        primeq = new BigInteger(prime_q);
      }

      if (exponent1[0] < 0) {
        byte[] temp = new byte[exponent1.length + 1];
        temp[0] = 0;
        System.arraycopy(exponent1, 0, temp, 1, exponent1.length);
        expo1 = new BigInteger(temp);
      } else {
        expo1 = new BigInteger(exponent1);
      }

      if (exponent2[0] < 0) {
        byte[] temp = new byte[exponent2.length + 1];
        temp[0] = 0;
        System.arraycopy(exponent2, 0, temp, 1, exponent2.length);
        expo2 = new BigInteger(temp);
      } else {
        expo2 = new BigInteger(exponent2);
      }

      if (coef[0] < 0) {
        byte[] temp = new byte[coef.length + 1];
        temp[0] = 0;
        System.arraycopy(coef, 0, temp, 1, coef.length);
        coeff = new BigInteger(temp);
      } else {
        coeff = new BigInteger(coef);
      }

      // The constructor takes the public exponent before the private one, the opposite of this
      // method's parameter order, where prikey precedes pubkey.
      RSAPrivateKeyStructure rsaPri = new RSAPrivateKeyStructure(modul, pubExp, priExp, primep,
          primeq, expo1, expo2, coeff);

      cn.com.talvevo.ida.util.pki.asn1.x509.AlgorithmIdentifier algId = new cn.com.talvevo.ida.util.pki.asn1.x509.AlgorithmIdentifier(
          PKCSObjectIdentifiers.rsaEncryption, null);
      cn.com.talvevo.ida.util.pki.asn1.pkcs.pkcs8.PrivateKeyInfo priKey = new cn.com.talvevo.ida.util.pki.asn1.pkcs.pkcs8.PrivateKeyInfo(
          algId, rsaPri.getDERObject());

      // Produces the same PKCS#8 shape that hardKey2SoftKey builds for RSA_Private.
      keyData = writeDERObj2Bytes(priKey.getDERObject());
    } else if (keyType.equals("SM2_Private")) {

    } else {
      throw new PKIException("8138", "加密机密钥转换软库密钥失败 密钥类型不合法");
    }
    return keyData;
  }

  /**
   * 将DERObject对象转换为byte数组
   * 
   * @param obj
   *          DER对象
   * @return byte数组
   * @throws PKIException
   *           转换异常
   */
  public static byte[] writeDERObj2Bytes(DEREncodable obj) throws PKIException {

    // Encodes with the project's DEROutputStream into memory; any failure becomes 8136. Most
    // conversions here rely on it.
    ByteArrayOutputStream bo = new ByteArrayOutputStream();
    DEROutputStream dos = new DEROutputStream(bo);
    try {
      dos.writeObject(obj);
      return bo.toByteArray();
    } catch (Exception e) {
      throw new PKIException("8136", "获取DER对象byte编码失败", e);
    }
  }

  /**
   * 将byte数组转换为DERObject
   * 
   * @param b
   *          byte数组
   * @return DER对象
   * @throws PKIException
   *           转换异常
   */
  public static DERObject writeBytes2DERObj(byte[] b) throws PKIException {

    // Reads one ASN.1 object from the start of b; parse failures become 8137. Callers cast the
    // result themselves, so a wrong top-level type appears as ClassCastException at the call site.
    ByteArrayInputStream bIn = new ByteArrayInputStream(b);
    cn.com.talvevo.ida.util.pki.asn1.ASN1InputStream aIn = new cn.com.talvevo.ida.util.pki.asn1.ASN1InputStream(
        bIn);

    try {
      return aIn.readObject();
    } catch (Exception e) {
      throw new PKIException("8137", "使用byte构造DER对象失败", e);
    }
  }

  /**
   * 去除数据中的回车换行符
   * 
   * @param b
   *          原始数据
   * @return 去除回车换行符后的数据
   */
  public static byte[] convertBase64(byte[] b) {
    // Copies every byte except line feed (10) and carriage return (13), so wrapped Base64 text
    // becomes a single run; other whitespace is kept, and empty input gives an empty array.
    ByteArrayInputStream bin = new ByteArrayInputStream(b);
    ByteArrayOutputStream bout = new ByteArrayOutputStream();
    while (true) {
      int temp = bin.read();
      if (temp == -1) {
        break;
      } else {
        if (temp != 10 && temp != 13) {
          bout.write(temp);
        }
      }
    }
    return bout.toByteArray();
  }

  public static boolean isBase64Encode(byte[] b) {
    // Inputs shorter than four bytes are rejected outright; otherwise each byte must equal some
    // b64Code entry. Only membership is tested, not the length modulo four or where padding sits.
    if (b.length < 4) {
      return false;
    } else {
      for (int i = 0; i < b.length; i++) {
        boolean isBase64Code = false;
        for (int j = 0; j < b64Code.length; j++) {
          if (b[i] == b64Code[j]) {
            isBase64Code = true;
            break;
          } else {
            isBase64Code = false;
          }
        }
        if (!isBase64Code) {
          return false;
        }
      }
    }
    return true;
  }

  /**
   * 获取公钥模长
   */
  public static int getRSAKeyLength(JKey key) throws PKIException {
    // Accepts only RSA_Public and returns the modulus bit length, e.g. 2048 for a 2048-bit key;
    // the cast relies on convertPublicKey returning BC's RSA public key class.
    if (!key.getKeyType().equals("RSA_Public")) {
      throw new PKIException("8133", "公钥转换失败 密钥类型不合法 " + key.getKeyType());
    }
    BigInteger modulus = ((JCERSAPublicKey) convertPublicKey(key)).getModulus();
    return modulus.bitLength();
  }

  public static int getKeyLength(JKey key) throws PKIException {
    if (key.getKeyType().equals("RSA_Public")) {
      BigInteger modulus = ((JCERSAPublicKey) convertPublicKey(key)).getModulus();
      return modulus.bitLength();
    } else if (key.getKeyType().equals("ECDSA_Public")) {
      // For ECDSA the size is the curve's field size, e.g. 256 for a curve over a 256-bit field,
      // not a count of key bytes.
      int bitlen = ((JCEECPublicKey) convertPublicKey(key)).getParameters().getCurve()
          .getFieldSize();
      return bitlen;
    } else {
      throw new PKIException("8133", "公钥转换失败 密钥类型不合法 " + key.getKeyType());
    }
  }

  public static boolean isEqualArray(byte[] a, byte[] b) {

    // Compares lengths first, then bytes, returning at the first difference.
    if (a.length != b.length) {
      return false;
    }
    for (int i = 0; i < a.length; i++) {
      if (a[i] != b[i]) {
        return false;
      }
    }
    return true;
  }

  public static String ReverseDN(String x500dn) {

    // Splits at every comma, trimming each part, then prepends parts so the last comes first:
    // "CN=a, O=b, C=cn" collects [CN=a, O=b, C=cn] and builds "C=cn,O=b,CN=a". Input with no comma
    // comes back trimmed.
    Vector dn = new Vector();
    while (x500dn.indexOf(",") != -1) {
      String reminder = x500dn.substring(0, x500dn.indexOf(","));
      dn.add(reminder.trim());
      x500dn = x500dn.substring(x500dn.indexOf(",") + 1, x500dn.length());
      x500dn = x500dn.trim();
    }
    dn.add(x500dn);
    int x = dn.size();
    String dnstr = "";
    for (int i = 0, j = 0; i < x; i++) {
      // j counts parts already placed; only the first one placed is added without a comma, so the
      // result never ends in a comma.
      if (j == 0) {
        dnstr = dn.get(i).toString().trim() + dnstr;

      } else {
        dnstr = dn.get(i).toString().trim() + "," + dnstr;
      }
      j++;
    }
    return dnstr;
  }

  /**
   * Round-trips through DER to get a fresh X509CertificateStructure parsed from the encoding;
   * input and output are the same class. Read failures become PKIException with an empty code.
   */
  public static X509CertificateStructure convertJITCertStruct2BCCertStruct(
      X509CertificateStructure jitCertStruct) throws PKIException {
    X509CertificateStructure bcCertStruct = null;

    byte[] b = writeDERObj2Bytes(jitCertStruct.getDERObject());

    ByteArrayInputStream bIn = new ByteArrayInputStream(b);
    cn.com.talvevo.ida.util.pki.asn1.ASN1InputStream aIn = new cn.com.talvevo.ida.util.pki.asn1.ASN1InputStream(
        bIn);
    ASN1Sequence as;
    try {
      as = (ASN1Sequence) aIn.readObject();
      bcCertStruct = new X509CertificateStructure(as);
    } catch (IOException e) {
      throw new PKIException("", "convert JITX509CertStructure to BCX509CertStructure failture.", e);
    }
    return bcCertStruct;
  }

  /**
   * Same DER round trip as above, for a CertificateList.
   */
  public static CertificateList convertJITCertList2BCCertList(CertificateList certlist)
      throws PKIException {
    CertificateList bcCertList = null;

    byte[] b = writeDERObj2Bytes(certlist.getDERObject());

    ByteArrayInputStream bIn = new ByteArrayInputStream(b);
    cn.com.talvevo.ida.util.pki.asn1.ASN1InputStream aIn = new cn.com.talvevo.ida.util.pki.asn1.ASN1InputStream(
        bIn);
    ASN1Sequence as;
    try {
      as = (ASN1Sequence) aIn.readObject();
      bcCertList = new CertificateList(as);
    } catch (IOException e) {
      throw new PKIException("", "convert JITX509CertStructure to BCX509CertStructure failture.", e);
    }
    return bcCertList;
  }

  public static JKey convertJITPublicKey(PublicKey pubKey) throws PKIException {
    // Substrings of the algorithm name are tested in order, so "RSA" wins first and any remaining
    // name containing "EC" becomes ECDSA_Public; the encoded key is stored unchanged.
    if (pubKey.getAlgorithm().indexOf("RSA") >= 0) {
      return new JKey("RSA_Public", pubKey.getEncoded());
    } else if (pubKey.getAlgorithm().indexOf("1.2.840.10045.2.1") >= 0) {
      return new JKey("ECDSA_Public", pubKey.getEncoded());
    } else if (pubKey.getAlgorithm().indexOf("ECDSA") >= 0) {
      return new JKey("ECDSA_Public", pubKey.getEncoded());
    } else if (pubKey.getAlgorithm().indexOf("EC") >= 0) {
      return new JKey("ECDSA_Public", pubKey.getEncoded());
    } else {
      throw new PKIException("8133", "公钥转换失败 密钥类型不合法 " + pubKey.getAlgorithm());
    }
  }

  /**
   * Reads the RSAPrivateKey sequence inside the PKCS#8 by index: 1 modulus, 3 private exponent, 4
   * and 5 primes, 6 and 7 exponents, 8 coefficient.
   */
  public static byte[] cvtPKCS8PrvKeyToCryptoAPIKey(byte[] pkcs8PrvKey, int bitlen)
      throws PKIException {
    try {
      // 解码密钥中的整数元素：

      ByteArrayInputStream bIn = new ByteArrayInputStream(pkcs8PrvKey);
      cn.com.talvevo.ida.util.pki.asn1.ASN1InputStream aIn = new cn.com.talvevo.ida.util.pki.asn1.ASN1InputStream(
          bIn);

      DERObject derObject = aIn.readObject();

      ASN1Sequence as = (ASN1Sequence) derObject;
      cn.com.talvevo.ida.util.pki.asn1.pkcs.pkcs8.PrivateKeyInfo privateKeyInfo = new cn.com.talvevo.ida.util.pki.asn1.pkcs.pkcs8.PrivateKeyInfo(
          as);

      ASN1Sequence first = (ASN1Sequence) privateKeyInfo.getPrivateKey();

      // plen is half the modulus size in bytes and bytelen the full size; two full-size and five
      // half-size numbers make 4 + 5 = 9 halves. For bitlen 1024: plen 64, bytelen 128, buffer 576
      // bytes.
      int plen = bitlen / 16;

      byte[] cryptoKey = new byte[plen * 9];
      int bytelen = bitlen / 8;
      int off = 0;
      byte[] bs = null;

      // Each number is DER-encoded and the tail of the encoding copied, which skips the tag,
      // length and any sign byte and leaves the value right-aligned; slots are filled d, coef, dQ,
      // dP, q, p, n so that after the full reversal below they read n, p, q, dP, dQ, coef, d, each
      // little-endian.
      bs = writeDERObj2Bytes((DERInteger) first.getObjectAt(3));
      System.arraycopy(bs, bs.length - bytelen, cryptoKey, off, bytelen);// d
      off += bytelen;

      bs = writeDERObj2Bytes((DERInteger) first.getObjectAt(8));
      System.arraycopy(bs, bs.length - plen, cryptoKey, off, plen);// coef
      off += plen;

      bs = writeDERObj2Bytes((DERInteger) first.getObjectAt(7));
      System.arraycopy(bs, bs.length - plen, cryptoKey, off, plen);// dQ
      off += plen;

      bs = writeDERObj2Bytes((DERInteger) first.getObjectAt(6));
      System.arraycopy(bs, bs.length - plen, cryptoKey, off, plen);// dP
      off += plen;

      bs = writeDERObj2Bytes((DERInteger) first.getObjectAt(5));
      System.arraycopy(bs, bs.length - plen, cryptoKey, off, plen);// q
      off += plen;

      bs = writeDERObj2Bytes((DERInteger) first.getObjectAt(4));
      System.arraycopy(bs, bs.length - plen, cryptoKey, off, plen);// p
      off += plen;

      bs = writeDERObj2Bytes((DERInteger) first.getObjectAt(1));
      System.arraycopy(bs, bs.length - bytelen, cryptoKey, off, bytelen);// n

      // 将字节数组反序（CryptoAPI使用小端字节序）：
      byte[] returnKey = new byte[cryptoKey.length];
      for (int i = 0; i < returnKey.length; i++) {
        returnKey[i] = cryptoKey[returnKey.length - i - 1];
      }

      return returnKey;

    } catch (Exception e) {
      // Any failure becomes PKIException with code "0" and the cause's text in the message; the
      // cause itself is not attached.
      throw new PKIException("0", "密钥转换操作失败 " + e.toString());
    }
  }

  /**
   * Inverse of cvtPKCS8PrvKeyToCryptoAPIKey for a key of bitlen bits: after reversing, the
   * big-endian buffer is cut in the same slot order d, coef, exponent2, exponent1, prime2, prime1,
   * modulus.
   */
  public static byte[] cvtCryptoAPIKeyToPKCS8PrvKey(byte[] CryptoAPIKey, int bitlen)
      throws PKIException {

    // 1. 将字节数组反序，得到大整数字节数组：
    byte[] bKey = new byte[CryptoAPIKey.length];
    for (int i = 0; i < CryptoAPIKey.length; i++) {
      bKey[i] = CryptoAPIKey[CryptoAPIKey.length - i - 1];
    }
    // 2. 分割大整数字节数组就可以得到各个关键元素了：
    try {
      ByteArrayInputStream bIn = new ByteArrayInputStream(bKey);
      int mlen = (bitlen / 8);
      int plen = bitlen / 16;
      byte[] buf;
      DERInteger tempmodulusT;
      DERInteger tempexponent1T;
      DERInteger tempexponent2T;
      DERInteger tempdvalueT;

      DERInteger tempprime1T;
      DERInteger tempprime2T;
      DERInteger tempcoeffT;

      DERInteger version;

      cn.com.talvevo.ida.util.pki.asn1.DERSequence p = null;

      buf = new byte[mlen];
      bIn.read(buf);
      // cvtDERInt prepends a zero when the top bit is set, so every slot is read as unsigned.
      tempdvalueT = cvtDERInt(buf);

      buf = new byte[plen];
      bIn.read(buf);
      tempcoeffT = cvtDERInt(buf);

      buf = new byte[plen];
      bIn.read(buf);
      tempexponent2T = cvtDERInt(buf);
      buf = new byte[plen];
      bIn.read(buf);
      tempexponent1T = cvtDERInt(buf);

      buf = new byte[plen];
      bIn.read(buf);
      tempprime2T = cvtDERInt(buf);

      buf = new byte[plen];
      bIn.read(buf);

      tempprime1T = cvtDERInt(buf);

      buf = new byte[mlen];
      bIn.read(buf);
      tempmodulusT = cvtDERInt(buf);

      // 公钥指数固定为 0x010001
      byte[] exp = new byte[3];
      exp[0] = 1;
      exp[1] = 0;
      exp[2] = 1;

      byte[] intv = new byte[1];
      // new byte[1] is a single zero byte, giving version 0.
      version = new DERInteger(intv);

      // Added in RSAPrivateKey order: version, modulus, public exponent, private exponent, prime1,
      // prime2, exponent1, exponent2, coefficient.
      DEREncodableVector v = new DEREncodableVector();
      v.add(version);
      v.add(tempmodulusT);
      v.add(new DERInteger(exp));
      v.add(tempdvalueT);
      v.add(tempprime1T);
      v.add(tempprime2T);
      v.add(tempexponent1T);
      v.add(tempexponent2T);
      v.add(tempcoeffT);

      p = new cn.com.talvevo.ida.util.pki.asn1.DERSequence(v);

      cn.com.talvevo.ida.util.pki.asn1.x509.AlgorithmIdentifier algId = new cn.com.talvevo.ida.util.pki.asn1.x509.AlgorithmIdentifier(
          PKCSObjectIdentifiers.rsaEncryption, null);

      // The sequence is parsed as an RSAPrivateKeyStructure and its encoding wrapped in PKCS#8
      // with rsaEncryption and no parameters.
      RSAPrivateKeyStructure rsaPri = new RSAPrivateKeyStructure(p);

      cn.com.talvevo.ida.util.pki.asn1.pkcs.pkcs8.PrivateKeyInfo priKey = new cn.com.talvevo.ida.util.pki.asn1.pkcs.pkcs8.PrivateKeyInfo(
          algId, rsaPri.getDERObject());

      return writeDERObj2Bytes(priKey);

    } catch (Exception e) {
      throw new PKIException("0", "密钥转换操作失败 " + e.toString());
    }
  }

  /**
   * Shared unsigned conversion: a leading byte with the top bit set (negative as a Java byte) gets
   * a zero prefix, so FF becomes 00 FF, i.e. 255 rather than -1. An empty array throws on the
   * index.
   */
  private static DERInteger cvtDERInt(byte[] src) {
    if (src[0] < 0) {
      byte[] temp = new byte[src.length + 1];
      temp[0] = 0;
      System.arraycopy(src, 0, temp, 1, src.length);
      return new DERInteger(temp);
    } else {
      return new DERInteger(src);
    }
  }

  /**
   * 由SM2私钥数据与DER编码的SM2公钥信息构造SM2私钥
   * 
   * @param prvKeyData
   *          SM2私钥数据，私钥值为偏移8处起的32字节
   * @param pubKeyInfo
   *          DER编码的SM2公钥信息
   * @return SM2私钥
   * @throws PKIException
   *           转换异常
   */
  public static byte[] SM2PrvKeyEnc(byte[] prvKeyData, byte[] pubKeyInfo) throws PKIException {

    // Null inputs give null rather than an exception.
    if (prvKeyData == null || pubKeyInfo == null) {
      return null;
    }

    ByteArrayInputStream bIn = new ByteArrayInputStream(pubKeyInfo);
    cn.com.talvevo.ida.util.pki.asn1.ASN1InputStream aIn = new cn.com.talvevo.ida.util.pki.asn1.ASN1InputStream(
        bIn);

    DERObject derObject = null;

    try {
      derObject = aIn.readObject();
    } catch (Exception e) {

      throw new PKIException("8137", "使用byte构造DER对象失败", e);
    }

    new cn.com.talvevo.ida.util.pki.asn1.DERSequence(derObject);
    // pubKeyInfo is read as a SubjectPublicKeyInfo sequence whose element 1 is the public key bit
    // string; a missing element or another type there fails with an unchecked exception, not
    // PKIException.
    ASN1Sequence as = cn.com.talvevo.ida.util.pki.asn1.DERSequence.getInstance(derObject);
    as.size();
    DERBitString temp = (DERBitString) as.getObjectAt(1);

    byte[] newpub = temp.getBytes();

    /*
     * 去除ASN1编码的内容的第一个字节
     */
    byte[] newnewpub = new byte[newpub.length - 1];

    System.arraycopy(newpub, 1, newnewpub, 0, newpub.length - 1);

    // prvKeyData needs at least 40 bytes, or arraycopy throws IndexOutOfBoundsException.
    byte[] pvbytes = new byte[32];
    System.arraycopy(prvKeyData, 8, pvbytes, 0, 32);

    // ECDSAParser combines the trimmed public key bytes and the 32-byte scalar into the returned
    // private key encoding.
    byte[] SM2Key = ECDSAParser.customData2SoftECPrivKey(newnewpub, pvbytes);
    return SM2Key;
  }

  // 读取公私钥文件，输出Base64编码的SM2私钥
  public static void main(String[] args) {
    try {
      // Both files hold Base64 text that is decoded before conversion; any read or conversion
      // failure is only printed.
      FileInputStream fin = new FileInputStream("D:/pubkey");
      byte[] pubkey = new byte[fin.available()];
      fin.read(pubkey);
      fin.close();
      fin = new FileInputStream("D:/prvkey");
      byte[] prvkey = new byte[fin.available()];
      fin.read(prvkey);
      fin.close();
      byte[] key = SM2PrvKeyEnc(Base64.decode(prvkey),
          Base64.decode(pubkey));
      // The result is printed as Base64 text using the platform default charset.
      System.out.println(new String(Base64.encode(key)));
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

}
