/*
 * Wraps a parsed X.509 certificate and exposes its fields, its signature check and its extensions.
 * Construction from bytes or a stream goes through parseCertData, which turns Base64 or PEM text
 * into DER. initCert then reads one ASN.1 sequence into the cert field, which every accessor
 * reads. Extension getters all go through getExtensionByteData and ByteToDERObject, cast the
 * parsed value to the type each wrapper class expects, and return null when the extension is
 * absent. verify pairs the re-encoded TBS bytes with the stored signature and passes them to a
 * Session, using a Mechanism chosen from the signature algorithm OID.
 */
package cn.com.talvevo.ida.util.pki.cert;

import cn.com.talvevo.ida.util.pki.PKIConstant;
import cn.com.talvevo.ida.util.pki.PKIException;
import cn.com.talvevo.ida.util.pki.Parser;
import cn.com.talvevo.ida.util.pki.asn1.ASN1EncodableVector;
import cn.com.talvevo.ida.util.pki.asn1.ASN1InputStream;
import cn.com.talvevo.ida.util.pki.asn1.ASN1Sequence;
import cn.com.talvevo.ida.util.pki.asn1.ASN1Set;
import cn.com.talvevo.ida.util.pki.asn1.DERBitString;
import cn.com.talvevo.ida.util.pki.asn1.DERObject;
import cn.com.talvevo.ida.util.pki.asn1.DERObjectIdentifier;
import cn.com.talvevo.ida.util.pki.asn1.DEROctetString;
import cn.com.talvevo.ida.util.pki.asn1.DERPrintableString;
import cn.com.talvevo.ida.util.pki.asn1.DERSet;
import cn.com.talvevo.ida.util.pki.asn1.pkcs.PKCSObjectIdentifiers;
import cn.com.talvevo.ida.util.pki.asn1.x509.SubjectPublicKeyInfo;
import cn.com.talvevo.ida.util.pki.asn1.x509.TBSCertificateStructure;
import cn.com.talvevo.ida.util.pki.asn1.x509.X509CertificateStructure;
import cn.com.talvevo.ida.util.pki.asn1.x509.X509Extension;
import cn.com.talvevo.ida.util.pki.asn1.x509.X509Extensions;
import cn.com.talvevo.ida.util.pki.asn1.x509.X509Name;
import cn.com.talvevo.ida.util.pki.asn1.x9.X9ObjectIdentifiers;
import cn.com.talvevo.ida.util.pki.cipher.JKey;
import cn.com.talvevo.ida.util.pki.cipher.Mechanism;
import cn.com.talvevo.ida.util.pki.cipher.Session;
import cn.com.talvevo.ida.util.pki.encoders.Base64;
import cn.com.talvevo.ida.util.pki.extension.AuthorityInformationAccessExt;
import cn.com.talvevo.ida.util.pki.extension.AuthorityKeyIdentifierExt;
import cn.com.talvevo.ida.util.pki.extension.BasicConstraintsExt;
import cn.com.talvevo.ida.util.pki.extension.CRLDistributionPointsExt;
import cn.com.talvevo.ida.util.pki.extension.CertificatePoliciesExt;
import cn.com.talvevo.ida.util.pki.extension.ExtendedKeyUsageExt;
import cn.com.talvevo.ida.util.pki.extension.ICRegistrationNumberExt;
import cn.com.talvevo.ida.util.pki.extension.IdentifyCodeExt;
import cn.com.talvevo.ida.util.pki.extension.InsuranceNumberExt;
import cn.com.talvevo.ida.util.pki.extension.IssuerAlternativeNamesExt;
import cn.com.talvevo.ida.util.pki.extension.KeyUsageExt;
import cn.com.talvevo.ida.util.pki.extension.NameConstraintsExt;
import cn.com.talvevo.ida.util.pki.extension.OrganizationCodeExt;
import cn.com.talvevo.ida.util.pki.extension.PolicyConstraintsExt;
import cn.com.talvevo.ida.util.pki.extension.PolicyMappingsExt;
import cn.com.talvevo.ida.util.pki.extension.SelfDefExtension;
import cn.com.talvevo.ida.util.pki.extension.SubjectAltNameExt;
import cn.com.talvevo.ida.util.pki.extension.SubjectKeyIdentifierExt;
import cn.com.talvevo.ida.util.pki.extension.TaxationNumberExt;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.util.Arrays;
import java.util.Date;

/**
 * Instances hold no state but the cert field, which only the constructors set and nothing
 * reassigns afterwards, so every accessor reads the same structure.
 */
public class X509Cert {
    /**
     * PEM armor line; its byte length also fixes how many leading bytes parseCertData compares, so
     * any input must be at least that long.
     */
    private final String head = "-----BEGIN CERTIFICATE-----";

    /**
     * Closing armor; parseCertData splits on it and keeps only the text before its first
     * occurrence.
     */
    private final String end = "-----END CERTIFICATE-----";

    private X509CertificateStructure cert = null;

    /**
     * 通过证书结构构造证书对象.
     * 
     * @param cert
     *            证书结构
     */
    public X509Cert(X509CertificateStructure cert) {
        // The structure is stored as given without checking; passing null leaves most accessors to
        // fail with NullPointerException when they dereference it.
        this.cert = cert;
    }

    /**
     * 通过证书二进制数据构造证书对象.
     * 
     * @param certData
     *            证书二进制数组
     * @throws PKIException
     */
    public X509Cert(byte[] certData) throws PKIException {
        // Raw bytes may be DER, bare Base64 or PEM text; parseCertData turns them into DER before
        // initCert parses them.
        initCert(parseCertData(certData));
    }

    /**
     * 通过证书流对象构造证书对象.
     * 
     * @param stream
     *            证书流对象
     * @throws PKIException
     */
    public X509Cert(InputStream stream) throws PKIException {
        byte certData[] = null;
        try {
            // Reads the whole stream in 4096-byte chunks; read returns the count actually filled,
            // so only that many bytes are copied each pass, and -1 ends the loop.
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] temp = new byte[4096];
            int crc;
            while ((crc = stream.read(temp)) != -1) {
                bos.write(temp, 0, crc);
            }
            certData = bos.toByteArray();

            // The stream is closed once fully read, so callers must not reuse it; setting the
            // local to null has no effect outside this constructor.
            stream.close();
            stream = null;
        } catch (final IOException e) {
            // Read failures surface with the same code and message as a parse failure, carrying
            // the IOException as cause.
            throw new PKIException("8161", "解析证书时初始化证书失败", e);
        }
        initCert(parseCertData(certData));
    }

    /**
     * Turns the input into DER bytes. The Base64 test runs first: if Parser reports Base64, the
     * input is converted and decoded directly. Otherwise input that starts byte-for-byte with the
     * PEM header is stripped and decoded, and anything else is returned unchanged on the
     * assumption that it is already DER.
     */
    private byte[] parseCertData(byte[] certData) throws PKIException {
        try {

            // The prefix copy runs before any format test, so input shorter than the header's byte
            // length makes arraycopy throw, and the call fails with PKIException even for Base64
            // or DER input.
            byte[] protion = new byte[head.getBytes().length];
            System.arraycopy(certData, 0, protion, 0, protion.length);

            if (Parser.isBase64Encode(certData)) {
                return Base64.decode(Parser.convertBase64(certData));
            }

            // The prefix is compared before trimming, so PEM text with leading whitespace does not
            // match and is returned unchanged, to fail later in initCert.
            if (Arrays.equals(protion, head.getBytes())) {
                String fileData = new String(certData);
                fileData = fileData.trim();
                String splitString = head;
                // Splitting on the header and keeping the last piece drops everything up to the
                // final header; for text holding two certificates, only the last one is kept.
                String[] dataArr = fileData.split(splitString);
                fileData = dataArr[dataArr.length - 1];

                splitString = end;
                // Splitting on the footer and keeping the first piece leaves just the Base64 body;
                // neither armor string contains regex metacharacters, so split matches them
                // literally.
                dataArr = fileData.split(splitString);
                certData = Base64.decode(Parser.convertBase64(dataArr[0].getBytes()));
            }

            return certData;
        } catch (final Exception e) {
            throw new PKIException("8161", "解析证书时初始化证书失败", e);
        } catch (final Throwable e) {
            // Throwables that are not Exceptions are also converted, but without attaching the
            // cause.
            throw new PKIException("8161", "解析证书时初始化证书失败");
        }
    }

    /**
     * Only the first ASN.1 object is read, so trailing bytes after the certificate are ignored; a
     * first object that is not a sequence fails the cast and is reported as a parse failure.
     */
    private void initCert(byte[] certData) throws PKIException {
        try {
            final ByteArrayInputStream stream = new ByteArrayInputStream(
                    certData);
            final ASN1InputStream asn1 = new ASN1InputStream(stream);
            final ASN1Sequence sequence = (ASN1Sequence) asn1.readObject();
            // Any exception X509CertificateStructure throws while taking the sequence apart is
            // also wrapped as PKIException 8161.
            cert = new X509CertificateStructure(sequence);
        } catch (final Exception e) {
            throw new PKIException("8161", "解析证书时初始化证书失败", e);
        } catch (final Throwable e) {
            throw new PKIException("8161", "解析证书时初始化证书失败");
        }
    }

    /**
     * 获得证书结构.
     * 
     * @return 证书结构
     */
    public X509CertificateStructure getCertStructure() {
        // Returns the held structure itself, not a copy made here, so whatever the caller does
        // with it acts on the object every accessor reads.
        return cert;
    }

    /**
     * 获得编码后的二进制数组.
     * 
     * @return DER编码数组
     * @throws PKIException
     */
    public byte[] getEncoded() throws PKIException {
        try {
            // Re-encodes the held structure as DER rather than returning the input bytes, so a
            // certificate built from PEM or Base64 text comes back as binary.
            return Parser.writeDERObj2Bytes(this.cert);
        } catch (final Exception e) {
            throw new PKIException("8162", "获得证书编码失败", e);
        }
    }

    /**
     * 获得证书版本.
     * 
     * @return 证书版本
     */
    public int getVersion() {
        return cert.getVersion();
    }

    /**
     * 获得证书颁发者.
     * 
     * @return 颁发者
     */
    public String getIssuer() {
        // Trims the X509Name string form; the order and separators of its attributes come from
        // X509Name.toString.
        return cert.getIssuer().toString().trim();
    }

    /**
     * 获得证书颁发者.
     * 
     * @return 颁发者X509Name对象
     */
    public X509Name getX509NameIssuer() {
        return cert.getIssuer();
    }

    /**
     * 获得证书拥有者.
     * 
     * @return 拥有者
     */
    public String getSubject() {
        return cert.getSubject().toString().trim();
    }

    /**
     * 获得证书拥有者.
     * 
     * @return 拥有者X509Name对象
     */
    public X509Name getX509NameSubject() {
        return cert.getSubject();
    }

    /**
     * 获得证书有效期开始时间.
     * 
     * @return 证书有效期开始时间
     */
    public Date getNotBefore() {
        return cert.getStartDate().getDate();
    }

    /**
     * 获得证书有效期截至时间.
     * 
     * @return 证书有效期截至时间
     */
    public Date getNotAfter() {
        return cert.getEndDate().getDate();
    }

    /**
     * 获得证书序列号.
     * 
     * @return 证书序列号
     */
    public BigInteger getSerialNumber() {
        return cert.getSerialNumber().getValue();
    }

    /**
     * 获得证书字符串格式的序列号.
     * 
     * @return 证书字符串格式的序列号
     */
    public String getStringSerialNumber() {
        // Hex digits without padding or prefix: serial 255 gives "FF", serial 4096 gives "1000",
        // and a negative value keeps a leading minus sign.
        return cert.getSerialNumber().getValue().toString(16).toUpperCase();
    }

    /**
     * 获得证书签名算法名称.
     * 
     * @return 签名算法名称
     */
    public String getSignatureAlgName() {
        DERObjectIdentifier oid;
        oid = cert.getSignatureAlgorithm().getObjectId();
        if (!PKIConstant.oid2SigAlgName.containsKey(oid)) {
            return getSignatureAlgOID();
        } else {
            return (String) PKIConstant.oid2SigAlgName.get(oid);
        }
    }

    /**
     * 获得证书签名算法OID.
     * 
     * @return 签名算法OID
     */
    public String getSignatureAlgOID() {
        // Dotted-decimal form of the signature algorithm identifier, also used as the name
        // fallback above.
        return cert.getSignatureAlgorithm().getObjectId().getId();
    }

    /**
     * 获得证书主题公钥.
     * 
     * @return 公钥
     * @throws PKIException
     */
    public JKey getPublicKey() throws PKIException {
        final SubjectPublicKeyInfo info = cert.getSubjectPublicKeyInfo();
        JKey key;
        try {
            // Parser.SPKI2Key builds the key from the SubjectPublicKeyInfo; any exception there is
            // reported with code 5 and the original cause.
            key = Parser.SPKI2Key(info);
        } catch (final Exception e) {
            throw new PKIException("5", "主题公钥信息转换为公钥失败", e);
        }

        return key;
    }

    /**
     * 获得证书TBSCertificate结构.
     * 
     * @return TBSCertificate结构的byte[]数组表示
     * @throws PKIException
     */
    public byte[] getTBSCertificate() throws PKIException {
        // These bytes are what verify checks the signature over; because they are re-encoded from
        // the parsed structure, verification succeeds only when this DER encoding reproduces the
        // signed bytes exactly.
        final TBSCertificateStructure seq = cert.getTBSCertificate();
        byte[] tbsBuffer;
        try {
            tbsBuffer = Parser.writeDERObj2Bytes(seq.getDERObject());
        } catch (final Exception e) {
            throw new PKIException("8159", "TBS证书转byte[]数组失败", e);
        }
        return tbsBuffer;
    }

    /**
     * 获得证书签名值.
     * 
     * @return 证书签名值
     */
    public byte[] getSignature() {
        // Returns the bytes of the signature BIT STRING as the structure holds them; verify passes
        // them unchanged to the session.
        return cert.getSignature().getBytes();
    }

    /**
     * 获得证书SubjectUniqueId扩展域值.
     * 
     * @return 证书SubjectUniqueId扩展域值
     */
    public byte[] getSubjectUniqueId() {
        // Unique identifiers are optional in a certificate; null is returned when this one is
        // absent.
        final DERBitString derBitString = this.cert.getSubjectUniqueId();
        if (derBitString != null) {
            return derBitString.getBytes();
        }

        return null;
    }

    /**
     * 获得证书SubjectUniqueId扩展域值.
     * 
     * @return 证书SubjectUniqueId扩展域值
     */
    public byte[] getIssuerUniqueId() {
        // Same pattern for the issuer's unique identifier: its bit string bytes, or null when the
        // field is absent.
        final DERBitString derBitString = this.cert.getIssuerUniqueId();
        if (derBitString != null) {
            return derBitString.getBytes();
        }
        return null;
    }

    /**
     * 验证证书签名正确性.
     * 
     * @param key
     *            签名公钥
     * @param session
     *            会话句柄
     * @return 验证是否成功
     * @throws PKIException
     */
    public boolean verify(JKey key, Session session) throws PKIException {
        // Maps the certificate's signature algorithm OID to a Mechanism name. Both PKCS
        // SHA1-with-RSA identifiers map to the same mechanism, and an unlisted OID is rejected
        // with 8150 before any TBS bytes are built.
        Mechanism mech = null;
        final DERObjectIdentifier algOid = cert.getSignatureAlgorithm()
                .getObjectId();
        if (algOid.equals(PKCSObjectIdentifiers.md2WithRSAEncryption)) {
            mech = new Mechanism("MD2withRSAEncryption");
        } else if (algOid.equals(PKCSObjectIdentifiers.md5WithRSAEncryption)) {
            mech = new Mechanism("MD5withRSAEncryption");
        } else if (algOid.equals(PKCSObjectIdentifiers.sha1WithRSAEncryption)) {
            mech = new Mechanism("SHA1withRSAEncryption");
        } else if (algOid
                .equals(PKCSObjectIdentifiers.sha1WithRSAEncryption_v1)) {
            mech = new Mechanism("SHA1withRSAEncryption");
        }

        else if (algOid.equals(PKCSObjectIdentifiers.sha1WithECEncryption)) {
            mech = new Mechanism("SHA1withECDSA");
        } else if (algOid.equals(PKCSObjectIdentifiers.sha1WithDSA)) {
            mech = new Mechanism("SHA1withDSA");
        } else if (algOid.equals(PKCSObjectIdentifiers.sha224WithRSAEncryption)) {
            mech = new Mechanism("SHA224withRSAEncryption");
        } else if (algOid.equals(PKCSObjectIdentifiers.sha256WithRSAEncryption)) {
            mech = new Mechanism("SHA256withRSAEncryption");
        } else if (algOid.equals(PKCSObjectIdentifiers.sha384WithRSAEncryption)) {
            mech = new Mechanism("SHA384withRSAEncryption");
        } else if (algOid.equals(PKCSObjectIdentifiers.sha512WithRSAEncryption)) {
            mech = new Mechanism("SHA512withRSAEncryption");
        } else if (algOid.equals(X9ObjectIdentifiers.ecdsa_with_SHA224)) {
            mech = new Mechanism("SHA224withECDSA");
        } else if (algOid.equals(X9ObjectIdentifiers.ecdsa_with_SHA256)) {
            mech = new Mechanism("SHA256withECDSA");
        } else if (algOid.equals(PKCSObjectIdentifiers.sm2_with_sm3)) {
            mech = new Mechanism("SM3withSM2Encryption");
        } else {
            throw new PKIException("8150",
                    "不支持的签名算法:" + algOid.getId());
        }
        // Kept outside the try, so a TBS encoding failure keeps its own 8159 code instead of
        // becoming a verification failure. The key passed in is used as given and is not matched
        // against the certificate or the algorithm here.
        final byte[] srcData = getTBSCertificate();
        try {
            final byte[] signData = getSignature();
            // The session's boolean is returned directly: false means the signature did not match,
            // while exceptions from the session are wrapped with code 6.
            return session.verifySign(mech, key, srcData, signData);
        } catch (final Exception e) {
            throw new PKIException("6", "验证签名操作失败", e);
        }

    }

    /**
     * 
     * getKeyUsage:<br>
     * 获取密钥用处输出KeyUsage数据结构对象<br>
     * 
     * @return KeyUsage扩展对象.
     * @throws PKIException
     */
    public KeyUsageExt getKeyUsage() throws PKIException {
        DERBitString data;
        try {
            // Every extension getter below follows this pattern: a missing extension gives null, a
            // value of an unexpected ASN.1 type fails the cast and is reported with that getter's
            // own code, and otherwise the value is wrapped in the matching extension class.
            data = (DERBitString) this.getExtensionData(X509Extensions.KeyUsage);

        } catch (final Exception e) {
            throw new PKIException("8510", "构造密钥用法扩展域对象失败", e);
        }
        if (data == null) {
            return null;
        } else {
            return new KeyUsageExt(data);
        }
    }

    /**
     * getInsuranceNumber:<br>
     * 获取个人社会保险号扩展项，输出为InsuranceNumber数据结构<br>
     * 
     * @return InsuranceNumber 扩展对象.
     * @throws PKIException
     */

    public InsuranceNumberExt getInsuranceNumber() throws PKIException {
        DERPrintableString data;
        try {
            // The value must parse as a PrintableString; any other string type fails the cast and
            // is reported as 8511 rather than returned as null.
            data = (DERPrintableString) getExtensionData(X509Extensions.JIT_InsuranceNumber);

        } catch (final Exception e) {
            throw new PKIException("8511", "构造个人社会保险号扩展域对象失败", e);
        }
        if (data == null) {
            return null;
        } else {
            return new InsuranceNumberExt(data);
        }

    }

    /**
     * getICRegistrationNumber:<br>
     * 获取企业工商注册号扩展项<br>
     * 
     * @return ICRegistrationNumber扩展对象.
     * @throws PKIException
     */

    public ICRegistrationNumberExt getICRegistrationNumber()
            throws PKIException {
        DERPrintableString data;
        try {
            data = (DERPrintableString) getExtensionData(X509Extensions.JIT_ICRegistrationNumber);

        } catch (final Exception e) {
            throw new PKIException("8512", "构造企业工商注册号扩展域对象失败", e);
        }
        if (data == null) {
            return null;
        } else {
            return new ICRegistrationNumberExt(data);
        }

    }

    /**
     * getTaxationNumber:<br>
     * 获取企业税号扩展项<br>
     * 
     * @return TaxationNumber扩展对象.
     * @throws PKIException
     */

    public TaxationNumberExt getTaxationNumber() throws PKIException {
        DERPrintableString data;
        try {
            data = (DERPrintableString) getExtensionData(X509Extensions.JIT_TaxationNumber);

        } catch (final Exception e) {
            throw new PKIException("8514", "构造企业税号扩展域对象失败", e);
        }
        if (data == null) {
            return null;
        } else {
            return new TaxationNumberExt(data);
        }

    }

    /**
     * getOrganizationCode:<br>
     * 获取企该组织机构代码扩展域<br>
     * 
     * @return OrganizationCode扩展对象.
     * @throws PKIException
     */

    public OrganizationCodeExt getOrganizationCode() throws PKIException {
        DERPrintableString data;
        try {
            data = (DERPrintableString) getExtensionData(X509Extensions.JIT_OrganizationCode);

        } catch (final Exception e) {
            throw new PKIException("8513", "构造企业组织机构代码扩展域对象失败", e);
        }
        if (data == null) {
            return null;
        } else {
            return new OrganizationCodeExt(data);
        }
    }

    /**
     * getIdentifyCode:<br>
     * 获取个人身份标识码扩展域<br>
     * 
     * @return IdentifyCode扩展对象.
     * @throws PKIException
     */

    public IdentifyCodeExt getIdentifyCode() throws PKIException {
        ASN1Set asn1Set;
        try {
            // Accepts either a set of values or a single value, so both encodings reach
            // IdentifyCodeExt as a set.
            DERObject obj = getExtensionData(X509Extensions.JIT_IdentifyCode);
            if (obj == null) {
                return null;
            } else {
                if (obj instanceof ASN1Set) {
                    // This branch parses the extension bytes a second time; it reads the same
                    // bytes as obj, so the result is the same set.
                    asn1Set = (ASN1Set) getExtensionData(X509Extensions.JIT_IdentifyCode);
                } else {
                    // a single value is wrapped into a set
                    final ASN1EncodableVector v = new ASN1EncodableVector();
                    v.add(obj);
                    asn1Set = new DERSet(v);
                }

            }

        } catch (final Exception e) {
            throw new PKIException("8515", "构造个人身份标识码扩展域对象失败", e);
        }
        if (asn1Set == null) {
            return null;
        } else {
            return new IdentifyCodeExt(asn1Set);
        }

    }

    /**
     * 获取自定义扩展域对象
     */
    public SelfDefExtension getSelfDefExtension(String oid)
            throws PKIException {
        // DERObjectType works as an out-parameter: getSelfDefExtensionData records a type label in
        // it, and the label is read only after a non-null value comes back.
        final DERObjectType type = new DERObjectType();
        DERObject data;
        try {
            // The OID string is turned into an identifier inside the try, so an exception while
            // building it is reported with code 8516, like a parse failure.
            data = getSelfDefExtensionData(new DERObjectIdentifier(oid), type);

        } catch (final Exception e) {
            throw new PKIException("8516", "构造自定义扩展域扩展域对象失败", e);
        }
        if (data == null) {
            return null;
        } else {
            return new SelfDefExtension(data, type.GetType());
        }

    }

    /**
     * getSubjectKeyIdentifier:<br>
     * 获取证书使用者密钥标识符扩展内容<br>
     * 
     * @return SubjectKeyIdentifier扩展对象.
     * @throws PKIException
     */
    public SubjectKeyIdentifierExt getSubjectKeyIdentifier() throws PKIException {
        DEROctetString data;
        try {

            // Key identifiers are stored as an OCTET STRING, so the parsed value is cast to
            // DEROctetString here rather than to a sequence.
            data = (DEROctetString) getExtensionData(X509Extensions.SubjectKeyIdentifier);

        } catch (final Exception e) {
            throw new PKIException("8517", "构造主题密钥标识符扩展域对象失败", e);
        }
        if (data == null) {
            return null;
        } else {
            return new SubjectKeyIdentifierExt(data);
        }

    }

    /**
     * getAuthorityKeyIdentifier:<br>
     * 颁发者密钥标识符扩展项<br>
     * 
     * @return AuthorityKeyIdentifier 扩展对象.
     * @throws PKIException
     */
    public AuthorityKeyIdentifierExt getAuthorityKeyIdentifier()
            throws PKIException {
        ASN1Sequence data;
        try {

            // The authority key identifier value is cast to a sequence, unlike the subject key
            // identifier's octet string above.
            data = (ASN1Sequence) getExtensionData(X509Extensions.AuthorityKeyIdentifier);

        } catch (final Exception e) {
            throw new PKIException("8517", "构造主题密钥标识符扩展域对象失败", e);
        }
        if (data == null) {
            return null;
        } else {
            return new AuthorityKeyIdentifierExt(data);
        }

    }

    /**
     * getBasicConstraints:<br>
     * 基本限制扩展项<br>
     * 
     * @return BasicConstraints 扩展对象.
     * @throws PKIException
     */

    public BasicConstraintsExt getBasicConstraints() throws PKIException {
        ASN1Sequence data;
        try {

            // A certificate without this extension gets null, not a default constraints object, so
            // callers must test for null before use.
            data = (ASN1Sequence) getExtensionData(X509Extensions.BasicConstraints);

        } catch (final Exception e) {
            throw new PKIException("8519", "构造基本限制扩展域对象失败", e);
        }
        if (data == null) {
            return null;
        } else {
            return new BasicConstraintsExt(data);
        }

    }

    /**
     * getPolicyConstraints <br>
     * 策略限制扩展项<br>
     * 
     * @return PolicyConstraints 扩展对象.
     * @throws PKIException
     */

    public PolicyConstraintsExt getPolicyConstraints() throws PKIException {
        ASN1Sequence data;
        try {

            data = (ASN1Sequence) getExtensionData(X509Extensions.PolicyConstraints);

        } catch (final Exception e) {
            throw new PKIException("8520", "构造策略限制扩展域对象失败", e);
        }
        if (data == null) {
            return null;
        } else {
            return new PolicyConstraintsExt(data);
        }

    }

    /**
     * getCertificatePolicies:<br>
     * 证书策略扩展项<br>
     * 
     * @return CertificatePoliciesExt 扩展对象.
     * @throws PKIException
     */
    public CertificatePoliciesExt getCertificatePolicies() throws PKIException {
        ASN1Sequence data;
        try {

            data = (ASN1Sequence) getExtensionData(X509Extensions.CertificatePolicies);

        } catch (final Exception e) {
            throw new PKIException("8518", "构造证书策略扩展域对象失败", e);
        }
        if (data == null) {
            return null;
        } else {
            return new CertificatePoliciesExt(data);
        }

    }

    /**
     * getPolicyMappings:<br>
     * 策略映射扩展项<br>
     * 
     * @return PolicyMappings 扩展对象.
     * @throws PKIException
     */
    public PolicyMappingsExt getPolicyMappings() throws PKIException {
        ASN1Sequence data;
        try {

            data = (ASN1Sequence) getExtensionData(X509Extensions.PolicyMappings);

        } catch (final Exception e) {
            throw new PKIException("8521", "构造策略映射扩展域对象失败", e);
        }
        if (data == null) {
            return null;
        } else {
            return new PolicyMappingsExt(data);
        }

    }

    /**
     * getExtendedKeyUsage:<br>
     * 增强密钥用法扩展项<br>
     * 
     * @return ExtendedKeyUsage扩展对象.
     * @throws PKIException
     */
    public ExtendedKeyUsageExt getExtendedKeyUsage() throws PKIException {
        ASN1Sequence data;
        try {

            data = (ASN1Sequence) getExtensionData(X509Extensions.ExtendedKeyUsage);

        } catch (final Exception e) {
            throw new PKIException("8522", "构造增强密钥用法扩展域对象失败", e);
        }
        if (data == null) {
            return null;
        } else {
            return new ExtendedKeyUsageExt(data);
        }

    }

    /**
     * getNameConstraints:<br>
     * 名称限制扩展项<br>
     * 
     * @return NameConstraints扩展对象.
     * @throws PKIException
     */
    public NameConstraintsExt getNameConstraints() throws PKIException {
        ASN1Sequence data;
        try {

            data = (ASN1Sequence) getExtensionData(X509Extensions.NameConstraints);

        } catch (final Exception e) {
            throw new PKIException("8523", "构造名称限制扩展域对象失败", e);
        }
        if (data == null) {
            return null;
        } else {
            return new NameConstraintsExt(data);
        }

    }

    /**
     * getIssuerAlternativeNames:<br>
     * 颁发者备用名扩展项<br>
     * 
     * @return IssuerAlternativeNames扩展对象.
     * @throws PKIException
     */
    public IssuerAlternativeNamesExt getIssuerAlternativeNames()
            throws PKIException {
        ASN1Sequence data;
        try {

            data = (ASN1Sequence) getExtensionData(X509Extensions.IssuerAlternativeName);

        } catch (final Exception e) {
            throw new PKIException("8526", "构造颁发者备用名扩展域对象失败", e);
        }
        if (data == null) {
            return null;
        } else {
            return new IssuerAlternativeNamesExt(data);
        }

    }

    /**
     * getSubjectAltName:<br>
     * 主题替换名扩展项<br>
     * 
     * @return SubjectAltName扩展对象.
     * @throws PKIException
     */
    public SubjectAltNameExt getSubjectAltName() throws PKIException {
        ASN1Sequence data;
        try {

            data = (ASN1Sequence) getExtensionData(X509Extensions.SubjectAlternativeName);

        } catch (final Exception e) {
            throw new PKIException("8525", "构造主题替换名扩展域对象失败", e);
        }
        if (data == null) {
            return null;
        } else {
            return new SubjectAltNameExt(data);
        }

    }

    /**
     * getCRLDistributionPoints:<br>
     * CRL分布点扩展项<br>
     * 
     * @return CRLDistributionPoints扩展对象.
     * @throws PKIException
     */
    public CRLDistributionPointsExt getCRLDistributionPoints()
            throws PKIException {
        ASN1Sequence data;
        try {

            data = (ASN1Sequence) getExtensionData(X509Extensions.CRLDistributionPoints);

        } catch (final Exception e) {
            throw new PKIException("8524", "构造CRL分布点扩展域对象失败", e);
        }
        if (data == null) {
            return null;
        } else {
            return new CRLDistributionPointsExt(data);
        }

    }

    /**
     * getAuthorityInfoAccess:<br>
     * AuthorityInfoAccess扩展项<br>
     * 
     * @return AuthorityInfoAccess扩展对象.
     * @throws PKIException
     */
    public AuthorityInformationAccessExt getAuthorityInfoAccess()
            throws PKIException {
        ASN1Sequence data;
        try {
            // Same lookup-cast-wrap pattern for the authority information access value, which must
            // parse as a sequence.
            data = (ASN1Sequence) getExtensionData(X509Extensions.AuthorityInfoAccess);
        } catch (final Exception e) {
            throw new PKIException("8524", "构造CRL分布点扩展域对象失败", e);
        }
        if (data == null) {
            return null;
        } else {
            return new AuthorityInformationAccessExt(data);
        }
    }

    /**
     * 检查当前时间证书是否在有效期内.
     * 
     * @param curDate
     *            当前时间
     * @return true 证书有效；false 证书无效
     * @throws NullPointerException
     *             传入参数为空异常
     * @throws PKIException
     */
    public boolean checkValidity(Date curDate) throws PKIException {
        // Both bounds are inclusive because before and after are strict: a curDate equal to
        // notBefore or notAfter counts as valid, while one millisecond past notAfter returns
        // false. A null curDate throws NullPointerException from this first call.
        if (curDate.before(getNotBefore())) {
            return false;
        }
        if (curDate.after(getNotAfter())) {
            return false;
        }
        return true;
    }

    private DERObject getExtensionData(DERObjectIdentifier oid)
            throws Exception {
        // Two steps: the raw extnValue octets are looked up, then parsed as one ASN.1 object; a
        // null from the lookup passes through as null.
        return ByteToDERObject(getExtensionByteData(oid));
    }

    /**
     * Parses only the first ASN.1 object from the bytes; trailing bytes are not read, and parse
     * exceptions reach the caller unchanged.
     */
    private DERObject ByteToDERObject(byte[] data)
            throws Exception {
        if (data == null) {
            return null;
        } else {
            final ByteArrayInputStream bis = new ByteArrayInputStream(data);
            final ASN1InputStream asn1 = new ASN1InputStream(bis);
            try {
                return asn1.readObject();
            } catch (Exception e) {
                throw e;
            }
        }
    }

    /**
     * Labels the value by its first byte. The five listed tags are parsed into typed objects; any
     * other tag yields the raw bytes, tag and length included, wrapped whole in a DEROctetString
     * labelled "User Defined". For example, octets starting with 0x0C are parsed and labelled
     * "UTF-8 String".
     */
    private DERObject getSelfDefExtensionData(DERObjectIdentifier oid,
            DERObjectType type) throws Exception {
        final byte[] oct = getExtensionByteData(oid);
        if (oct == null) {
            return null;
        }
        // the first byte is the DER tag of the value
        switch (oct[0]) {
        // Java bytes are signed, so a tag byte of 0x80 or above is negative and never equals these
        // cases; it falls through to the user-defined branch. An empty octet array throws
        // ArrayIndexOutOfBoundsException at the switch, and getSelfDefExtension reports it as
        // 8516.
        case 0x01: {
            type.SetType("Boolean");
            return ByteToDERObject(oct);
        }
        case 0x02: {
            type.SetType("Integer");
            return ByteToDERObject(oct);
        }
        case 0x0C: {
            type.SetType("UTF-8 String");
            return ByteToDERObject(oct);
        }
        case 0x16: {
            type.SetType("IA5 String");
            return ByteToDERObject(oct);
        }
        case 0x13: {
            type.SetType("Printable String");
            return ByteToDERObject(oct);
        }
        }
        // Reached only for tags not listed above; every non-null return path sets the type, so the
        // caller always gets a label with a value.
        type.SetType("User Defined");
        return new DEROctetString(oct);
    }

    private byte[] getExtensionByteData(DERObjectIdentifier oid)
            throws Exception {
        // Extensions are optional in the TBS part; a certificate without them makes every
        // extension getter return null.
        final X509Extensions exts = cert.getTBSCertificate().getExtensions();
        if (exts == null) {
            return null;
        }
        final X509Extension ext = exts.getExtension(oid);
        if (ext == null) {
            return null;
        }
        // getOctets yields the contents of the extnValue OCTET STRING, which is itself the DER
        // encoding of the extension value, ready for ByteToDERObject.
        final byte[] data = ext.getValue().getOctets();
        return data;
    }

    public static void main(String[] args) {
    }

    /**
     * Mutable holder for the label set by getSelfDefExtensionData; Type stays null until SetType
     * runs, which happens only when extension bytes were found.
     */
    private class DERObjectType {
        private String Type = null;

        public void SetType(String Type) {
            this.Type = Type;
        }

        public String GetType() {
            return this.Type;
        }
    }
}
