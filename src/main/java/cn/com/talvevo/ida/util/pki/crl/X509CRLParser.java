/*
 * Parses a DER-encoded X.509 CRL into its issuer, update times, revoked serial numbers, signature
 * algorithm and signature value. The input can be raw binary, bare Base64, or Base64 wrapped in
 * begin and end marker lines, and parseCrlData first turns it into DER. All read helpers then
 * share one ByteArrayInputStream cursor, so their call order must match the encoding. init
 * consumes the outer SEQUENCE header, readTbsCertList walks the TBS list while rebuilding its
 * bytes into tbsCertData, and readSignatureAlgorithm and readSignatureValue read what remains.
 * verify checks the rebuilt TBS bytes against the signature through a Session and then discards
 * them; the isRevoke overloads look serials up in a set.
 */
package cn.com.talvevo.ida.util.pki.crl;

import cn.com.talvevo.ida.util.pki.PKIConstant;
import cn.com.talvevo.ida.util.pki.PKIException;
import cn.com.talvevo.ida.util.pki.Parser;
import cn.com.talvevo.ida.util.pki.asn1.DERObject;
import cn.com.talvevo.ida.util.pki.asn1.DERObjectIdentifier;
import cn.com.talvevo.ida.util.pki.asn1.DERSequence;
import cn.com.talvevo.ida.util.pki.asn1.DERUTCTime;
import cn.com.talvevo.ida.util.pki.asn1.pkcs.PKCSObjectIdentifiers;
import cn.com.talvevo.ida.util.pki.asn1.x509.X509Name;
import cn.com.talvevo.ida.util.pki.cert.X509Cert;
import cn.com.talvevo.ida.util.pki.cipher.JCrypto;
import cn.com.talvevo.ida.util.pki.cipher.JKey;
import cn.com.talvevo.ida.util.pki.cipher.Mechanism;
import cn.com.talvevo.ida.util.pki.cipher.Session;
import cn.com.talvevo.ida.util.pki.encoders.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * Every field is filled during construction; after that, only verify changes state, by clearing
 * tbsCertData.
 */
public class X509CRLParser {

    /**
     * Holds BigInteger serials built from the signed content bytes of each entry's INTEGER; being
     * a set, duplicate serials collapse to one.
     */
    private Set revokedCerts = new HashSet();

    private String issuer;

    private Date thisUpdate;

    private DERObjectIdentifier signAlgOid;

    private byte[] signData;

    /**
     * Set only when the element after thisUpdate has tag 23 (UTCTime); otherwise it stays null.
     */
    private Date nextUpdate;

    /**
     * Starts at 0; init adds the outer header size, e.g. 4 for 30 82 xx xx.
     */
    private int tbsCertDataIndex;

    /**
     * Full encoded TBS size: 1 tag byte plus length octets plus content.
     */
    private int tbsCertDataLen;

    private int signDataIndex;

    private int signDataLen;

    /**
     * TBS bytes rebuilt while parsing, as the input to verify; verify sets this to null after one
     * check.
     */
    private byte[] tbsCertData;

    /**
     * Compared byte for byte with the start of the input; its length also sets how many leading
     * bytes are sampled.
     */
    private final String head = "-----BEGIN X509CRL-----";

    private final String end = "-----END X509CRL-----";

    /**
     * The decoded DER bytes; every read helper advances this one stream.
     */
    private InputStream ins;

    /**
     * crl输入流，需要是64位编码或二进制
     * @param is
     * @throws PKIException
     */
    public X509CRLParser(InputStream is) throws PKIException {
        byte[] crlData;
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] tempCrlData = new byte[4096];
            int length;
            // read returns -1 at end of stream, so each pass copies only the bytes it actually
            // filled.
            while ((length = is.read(tempCrlData)) != -1) {
                bos.write(tempCrlData, 0, length);
            }
            crlData = bos.toByteArray();
            // The caller's stream is closed only after it has been fully read; a read failure
            // becomes PKIException 8167.
            is.close();
        } catch (IOException e) {
            throw new PKIException("8167",
                    "解析CRL时初始化CRL失败", e);
        }
        // Turns Base64 or marker-wrapped input into DER before parsing; see parseCrlData.
        crlData = parseCrlData(crlData);
        ins = new ByteArrayInputStream(crlData);
        parseCRL();
    }

    /**
     * CRL解析类
     * @param crlData 可接受不带头的base64编码byte[]、带头部标识的base64编码byte[]或二进制byte[]
     * @throws PKIException
     */
    public X509CRLParser(byte[] crlData) throws PKIException {
        crlData = parseCrlData(crlData);
        ins = new ByteArrayInputStream(crlData);
        parseCRL();
    }

    public X509CRLParser(byte[] crlData, JKey key, Session session)
            throws PKIException {
        // Parsing runs first so tbsCertData exists; a failed check throws code 6, so no instance
        // is returned for a CRL that does not verify.
        this(crlData);
        if (!verify(key, session))
            throw new PKIException("6",
                    "verify crl failed...");
    }

    public X509CRLParser(InputStream crlData, JKey key, Session session)
            throws PKIException {
        // Same order as the byte[] variant: parse fully, then verify or throw code 6.
        this(crlData);
        if (!verify(key, session))
            throw new PKIException("6",
                    "verify crl failed...");
    }

    /**
     * 获得证书被吊销的证书序号
     * @return 被吊销的证书序号集合
     */
    public Set getRevokedCerts() {
        // Returns the field itself, so changes a caller makes to the set affect isRevoke.
        return revokedCerts;
    }

    /**
     * 获得颁发者DN
     * @return 颁发者DN字符串
     */
    public String getIssuer() {
        return this.issuer;
    }

    /**
     * 获得此CRL的发布时间
     * @return 此CRL的发布时间
     */
    public Date getThisUpdate() {
        return this.thisUpdate;
    }

    /**
     * 获得下次更新的时间
     * @return 下次更新的时间
     */
    public Date getNextUpdate() {
        return this.nextUpdate;
    }

    /**
     * 获得CRL签名信息
     * @return 签名信息
     */
    public byte[] getSignature() {
        return this.signData;
    }

    /**
     * 获得签名算法OID
     * @return 算法OID
     */
    public String getSignatureAlgOID() {
        return signAlgOid.getId();
    }

    /**
     * 获得CRL的签名算法名称
     * @return 签名算法名称
     */
    public String getSignatureAlgName() {
        // Falls back to the dotted OID string when the map has no name for it.
        if (!PKIConstant.oid2SigAlgName.containsKey(signAlgOid))
            return this.getSignatureAlgOID();
        else
            return (String) PKIConstant.oid2SigAlgName.get(signAlgOid);
    }

    /**
     * 判断CRL中是否存在指定序列号(16进制字符串)的证书,如果为空产生空指针异常
     * @param sn
     * @return 是否存在
     */
    public boolean isRevoke(String sn) {
        // The hex text is parsed as a positive value, e.g. "8f" gives 143, which equals the serial
        // stored from content bytes 00 8F.
        return isRevoke(new BigInteger(sn, 16));
    }

    /**
     * 判断CRL中是否包含有指定序列号的证书
     * @param sn
     * @return 是否存在
     */
    public boolean isRevoke(BigInteger sn) {
        if (this.revokedCerts == null)
            return false;
        // Lookup uses BigInteger value equality, so a serial matches however its text or bytes
        // were padded.
        return this.revokedCerts.contains(sn);
    }

    /**
     * 判断CRL中是否包含指定证书的序列号
     * @param cert 证书
     * @return 该证书序列号是否存在
     */
    public boolean isRevoke(X509Cert cert) {
        return isRevoke(cert.getSerialNumber());
    }

    /**
     * 校验CRL
     * @param JKey pubKey 签署此CRL的签名证书中公钥
     * @param Session 打开的会话
     * @return CRL是否可信
     * @throws PKIException
     */
    private boolean verify(JKey pubKey, Session session) throws PKIException {
        // A null here means verify already ran on this instance, because it clears tbsCertData
        // below; a second call throws instead.
        if (tbsCertData == null) {
            throw new PKIException("TBS CRL转byte[]数组失败",
                    "crl has already verfied, tbsCertData is null.");
        }
        // check sign alg
        Mechanism mechanism = null;
        DERObjectIdentifier oid = this.signAlgOid;
        // Maps the OID to a Mechanism name for the Session; both sha1WithRSA OIDs map to one name,
        // and any OID not listed throws 8150.
        if (oid.equals(PKCSObjectIdentifiers.md2WithRSAEncryption)) {
            mechanism = new Mechanism("MD2withRSAEncryption");
        } else if (oid.equals(PKCSObjectIdentifiers.md5WithRSAEncryption)) {
            mechanism = new Mechanism("MD5withRSAEncryption");
        } else if (oid.equals(PKCSObjectIdentifiers.sha1WithRSAEncryption_v1)
                || oid.equals(PKCSObjectIdentifiers.sha1WithRSAEncryption)) {
            mechanism = new Mechanism("SHA1withRSAEncryption");
        } else if (oid.equals(PKCSObjectIdentifiers.sha1WithECEncryption)) {
            mechanism = new Mechanism("SHA1withECDSA");
        } else if (oid.equals(PKCSObjectIdentifiers.sha1WithDSA)) {
            mechanism = new Mechanism("SHA1withDSA");
        } else if (oid.equals(PKCSObjectIdentifiers.sm2_with_sm3)) {
            mechanism = new Mechanism("SM3withSM2Encryption");
        } else {
            throw new PKIException("8150",
                    "不支持的签名算法:" + oid.getId());
        }

        boolean verify = session.verifySign(mechanism, pubKey, tbsCertData,
                signData);
        // Cleared after one use, whatever the result.
        tbsCertData = null;
        return verify;
    }

    private void parseCRL() throws PKIException {
        // init must run first: it consumes the outer SEQUENCE header so the stream sits on the TBS
        // tag.
        init();
        try {
            // The order follows the CRL layout: TBS list, algorithm, signature BIT STRING. Any
            // exception is wrapped as 8168.
            readTbsCertList();
            readSignatureAlgorithm();
            readSignatureValue();
        } catch (Exception e) {
            throw new PKIException("8168",
                    "获得CRL编码失败", e);
        }
    }

    private void init() throws PKIException {
        try {
            @SuppressWarnings("unused")
            int tag = readTag();
            Length len = readLength();
            // Header size is 1 tag byte plus the length octets; e.g. 30 82 01 2A gives byteSize 3
            // and index 4.
            tbsCertDataIndex += len.getByteSize() + 1;
        } catch (Exception e) {
            throw new PKIException("8167",
                    "解析CRL时初始化CRL失败", e);
        }
    }

    private void readTbsCertList() throws Exception {
        int tag = readTag();
        Length len = readLength();

        // Content bytes consumed so far are later computed as offset - 1 - header length-octet
        // count and compared with bodyLen.
        int bodyLen = len.getValue();

        // E.g. header 30 82 01 23: 1 + 3 + 291 = 295 bytes.
        this.tbsCertDataLen = len.getByteSize() + 1 + len.getValue();
        this.tbsCertData = new byte[this.tbsCertDataLen];
        this.tbsCertData[0] = (byte) tag;
        System.arraycopy(len.getDataReaded(), 0, this.tbsCertData, 1, len
                .getDataReaded().length);

        // offset now points just past the copied TBS header, where the first field goes.
        int offset = len.getDataReaded().length + 1;

        tag = readTag();
        Length fieldLen = readLength();

        // Tag 2 (INTEGER) is the optional version; when present it is copied, and the next header
        // read is the signature AlgorithmIdentifier.
        if (2 == tag) {
            offset = SetTbscertData(tag, fieldLen, offset);

            tag = readTag();
            fieldLen = readLength();
        }

        // The signature AlgorithmIdentifier is copied raw without being decoded.
        offset = SetTbscertData(tag, fieldLen, offset);

        // The issuer is decoded for its string form and then re-encoded, and that re-encoding is
        // what gets appended to tbsCertData.
        DERSequence issuerName = (DERSequence) readDerData(readTag(),
                readLength());
        this.issuer = new X509Name(issuerName).toString();
        byte[] encodeValue = Parser.writeDERObj2Bytes(issuerName);
        System.arraycopy(encodeValue, 0, this.tbsCertData, offset,
                encodeValue.length);
        offset += encodeValue.length;

        // thisUpdate must be a UTCTime; any other type makes the cast throw, which ends parsing
        // with 8168.
        DERUTCTime bodyTime = (DERUTCTime) readDerData(readTag(),
                readLength());
        this.thisUpdate = getDate(bodyTime);

        encodeValue = Parser.writeDERObj2Bytes(bodyTime);
        System.arraycopy(encodeValue, 0, this.tbsCertData, offset,
                encodeValue.length);
        offset += encodeValue.length;

        // If thisUpdate ends the body there is no nextUpdate, list or extension; e.g. bodyLen 291,
        // 3 length octets, offset 295: 291 - (295 - 1 - 3) = 0.
        if (bodyLen - (offset - 1 - len.getDataReaded().length) == 0) {
            return;
        }

        tag = readTag();
        Length len1 = readLength();

        if (23 == tag) {
            DERUTCTime bodyTime1 = (DERUTCTime) readDerData(tag, len1);
            nextUpdate = getDate(bodyTime1);

            encodeValue = Parser.writeDERObj2Bytes(bodyTime1);
            System.arraycopy(encodeValue, 0, this.tbsCertData, offset,
                    encodeValue.length);
            offset += encodeValue.length;

            // Stops when the TBS buffer is full or the body is fully consumed.
            if (offset >= this.tbsCertData.length
                    || bodyLen - (offset - 1 - len.getDataReaded().length) == 0) {
                return;
            }
            tag = readTag();
            len1 = readLength();
        }

        // Copies the tag and every length octet of the element now at hand; its content is handled
        // below.
        this.tbsCertData[offset++] = (byte) tag;
        System.arraycopy(len1.dataReaded, 0, this.tbsCertData, offset,
                len1.dataReaded.length);
        offset += len1.byteSize;

        // Tag 48 (SEQUENCE) is the revoked-certificates list; i counts list content bytes and
        // stops at len1.getValue().
        if (48 == tag) {
            for (int i = 0; i < len1.getValue();) {
                tag = readTag();
                Length len2 = readLength();

                // The entry header is copied before its serial is read.
                this.tbsCertData[offset++] = (byte) tag;
                System.arraycopy(len2.getDataReaded(), 0, this.tbsCertData,
                        offset, len2.getDataReaded().length);
                offset += len2.getDataReaded().length;

                tag = readTag();
                if (2 != tag) {
                    this.tbsCertData[offset] = (byte) tag;
                    byte[] reson = new byte[len1.getValue() - 1 - 1
                            - len2.getLenData().length];
                    readFully(reson);
                    System.arraycopy(reson, 0, this.tbsCertData, offset + 1,
                            reson.length);
                    offset += reson.length;
                    return;
                }

                Length len3 = readLength();

                byte[] resonValue = new byte[len3.getValue()];
                readFully(resonValue);

                this.tbsCertData[offset++] = (byte) tag;
                System.arraycopy(len3.getLenData(), 0, this.tbsCertData,
                        offset, len3.getLenData().length);
                offset += len3.getLenData().length;

                System.arraycopy(resonValue, 0, this.tbsCertData, offset,
                        resonValue.length);
                offset += resonValue.length;

                // Full encoded size of the serial INTEGER, e.g. 02 08 plus 8 bytes = 10.
                int readed = len3.getByteSize() + 1 + len3.getValue() + 0;
                // Content is read as signed two's complement: 00 8F gives 143.
                BigInteger serialNumber = new BigInteger(resonValue);
                this.revokedCerts.add(serialNumber);
                // Advances by the whole entry: tag, length octets and content.
                i += len2.getByteSize() + 1 + len2.getValue();

                // The rest of the entry after the serial (revocation date and any entry
                // extensions) is copied raw; e.g. entry length 29 minus serial 10 leaves 19 bytes.
                readed = len2.getValue() - readed;
                if (readed > 0) {
                    byte[] extentionInfo = new byte[readed];
                    readFully(extentionInfo);
                    System.arraycopy(extentionInfo, 0, this.tbsCertData,
                            offset, extentionInfo.length);
                    offset += extentionInfo.length;
                }
            }
        }

        // Whatever remains of the TBS body, such as extensions, is copied raw so that tbsCertData
        // is complete.
        int readed = bodyLen - (offset - 1 - len.getDataReaded().length);
        if (readed > 0) {
            byte[] xroutine = new byte[readed];
            readFully(xroutine);
            System.arraycopy(xroutine, 0, this.tbsCertData, offset,
                    xroutine.length);
            offset += xroutine.length;
        }
    }

    private Date getDate(DERUTCTime time) {
        // The pattern expects a four-digit year and a time-zone suffix; parse with a ParsePosition
        // returns null on mismatch instead of throwing.
        SimpleDateFormat gmtFormat = new SimpleDateFormat("yyyyMMddHHmmssz");
        return gmtFormat.parse(time.getAdjustedTime(), new ParsePosition(0));
    }

    private DERObject readDerData(int tag, Length len) throws Exception {
        // Rebuilds the full TLV: tag, the length octets from dataReaded, then the content at
        // byteSize + 1, which equals 1 + dataReaded.length.
        byte[] bs = new byte[len.getByteSize() + 1 + len.getValue()];
        byte[] value = new byte[len.getValue()];
        // One read call; for long-form lengths readLength has already checked that this many bytes
        // remain.
        ins.read(value);
        bs[0] = (byte) tag;
        System.arraycopy(len.dataReaded, 0, bs, 1, len.dataReaded.length);
        System.arraycopy(value, 0, bs, len.getByteSize() + 1, value.length);

        return Parser.writeBytes2DERObj(bs);
    }

    private void readSignatureAlgorithm() throws Exception {
        // This header is the AlgorithmIdentifier SEQUENCE and is discarded; the next one is the
        // OID.
        int tag = readTag();
        Length len = readLength();
        tag = readTag();
        len = readLength();
        int tagDataIndex = tbsCertDataIndex + tbsCertDataLen + 1
                + len.getByteSize();
        // Any parameters after the OID, such as NULL, stay in the stream for readSignatureValue.
        this.signAlgOid = (DERObjectIdentifier) readDerData(tag, len);
        this.signDataIndex = tagDataIndex + len.getValue();
    }

    private void readSignatureValue() throws Exception {
        int tag = readTag();
        Length len = readLength();
        this.signDataLen = len.getValue();
        // Tag 3 is BIT STRING. Any other element first, e.g. NULL 05 00 of length 0, is read and
        // dropped before the BIT STRING header is read.
        if (3 != tag) {
            byte[] subValue = new byte[this.signDataLen];
            ins.read(subValue);
            tag = readTag();
            len = readLength();
            this.signDataLen = len.getValue();
        }

        // Needs at least the leading unused-bits byte.
        if (this.signDataLen < 1) {
            throw new PKIException("8168",
                    "获得CRL编码失败:get crl signData");
        }
        byte[] value = new byte[this.signDataLen];
        // A BIT STRING's first content byte counts unused bits and is dropped: 03 82 01 01 00
        // followed by 256 bytes gives a 256-byte signData.
        signData = new byte[this.signDataLen - 1];
        ins.read(value);

        System.arraycopy(value, 1, signData, 0, this.signDataLen - 1);
        this.signDataLen = this.signDataLen - 1;
        ins.close();
    }

    private int readTag() throws Exception {
        // read() returns 0 to 255 per byte, and -1 only at end of stream.
        int tag = ins.read();
        if (tag == -1) {
            throw new EOFException();
        }

        return tag;
    }

    private Length readLength() throws IOException {
        int length = ins.read();

        if (length < 0) {
            throw new IOException("EOF found when length expected");
        }

        // 0x80 marks indefinite length: the result has value -1 and neither octet array is set.
        if (length == 0x80)
            return new Length(-1, 1); // indefinite-length encoding
        Length l = null;
        byte[] lenData = null;
        // Long form: the low 7 bits count the length octets that follow, at most 4 so the value
        // fits an int.
        if (length > 127) {
            int size = length & 0x7f;

            if (size > 4) {
                throw new IOException("DER length more than 4 bytes: " + size);
            }

            int value = 0;
            int byteSize = 1;
            lenData = new byte[size];
            for (int i = 0; i < size; i++) {
                int next = ins.read();
                lenData[i] = (byte) next;
                byteSize++;

                if (next < 0) {
                    throw new IOException("EOF found reading length");
                }

                // Accumulated big-endian: 82 01 23 gives 0x0123 = 291 with byteSize 3.
                value = (value << 8) + next;
            }

            // A negative value catches 4-octet lengths with the top bit set; a value above
            // available() rejects lengths past the end of the input.
            if (value < 0 || value > ins.available()) {
                throw new IOException("corrupted stream - out of bounds length found");
            }

            l = new Length(value, byteSize);
            l.setLenData(lenData);
            // dataReaded holds the first length byte followed by lenData, i.e. every length octet
            // as it appeared.
            byte[] dataReaded = new byte[byteSize];
            dataReaded[0] = (byte) length;
            System.arraycopy(lenData, 0, dataReaded, 1, lenData.length);
            l.setDataReaded(dataReaded);
        } else {
            // Short form: the single byte is both the value and the only length octet.
            l = new Length(length, 1);
            lenData = new byte[1];
            lenData[0] = (byte) length;

            l.setLenData(lenData);
            l.setDataReaded(lenData);
        }
        return l;
    }

    private void readFully(byte[] bytes) throws IOException {
        int left = bytes.length;

        if (left == 0) {
            return;
        }

        while (left > 0) {
            // read may return fewer bytes than asked, so the loop continues from where the last
            // read stopped.
            int l = ins.read(bytes, bytes.length - left, left);
            if (l < 0) {
                throw new EOFException("unexpected end of stream");
            }

            left -= l;
        }
    }

    private void skip(int length) throws Exception {
        ins.skip(length);
    }

    /**
     * The decoded length of one TLV, together with the raw octets it came from.
     */
    class Length {

        /**
         * Content length in bytes, or -1 for indefinite length.
         */
        private int value;

        /**
         * Count of length octets, including the first.
         */
        private int byteSize;

        /**
         * Long form: the octets after the first one; short form: the single octet.
         */
        private byte[] lenData;

        /**
         * Every length octet, in order.
         */
        private byte[] dataReaded;

        /**
         * @return Returns the dataReaded.
         */
        public byte[] getDataReaded() {
            return dataReaded;
        }

        /**
         * @param dataReaded
         *            The dataReaded to set.
         */
        public void setDataReaded(byte[] dataReaded) {
            this.dataReaded = dataReaded;
        }

        /**
         * @param value
         * @param byteSize
         */
        public Length(int value, int byteSize) {
            super();
            this.value = value;
            this.byteSize = byteSize;
        }

        /**
         * @return Returns the value.
         */
        public int getValue() {
            return value;
        }

        /**
         * @param value
         *            The value to set.
         */
        public void setValue(int value) {
            this.value = value;
        }

        /**
         * @return Returns the byteSize.
         */
        public int getByteSize() {
            return byteSize;
        }

        /**
         * @param byteSize
         *            The byteSize to set.
         */
        public void setByteSize(int byteSize) {
            this.byteSize = byteSize;
        }

        /**
         * @param lenData The lenData to set.
         */
        public void setLenData(byte[] lenData) {
            this.lenData = lenData;
        }

        /**
         * @return Returns the lenData.
         */
        public byte[] getLenData() {
            return lenData;
        }

    }

    /**
     * Writes the tag and lenData at offset, then the bytes one read returns, and gives back the
     * offset after them.
     */
    private int SetTbscertData(int tag, Length len, int offset)
            throws Exception {
        this.tbsCertData[offset++] = (byte) tag;
        byte[] value = new byte[len.getValue()];
        System.arraycopy(len.getLenData(), 0, this.tbsCertData, offset, len
                .getLenData().length);
        offset += len.getLenData().length;

        int readed = ins.read(value);
        System.arraycopy(value, 0, this.tbsCertData, offset, readed);
        offset += readed;

        return offset;
    }

    private byte[] parseCrlData(byte[] crlData) throws PKIException {
        byte[] bytes = null;
        try {
            // Samples the first head.length() bytes; input shorter than the marker makes arraycopy
            // throw, reported as 8167.
            byte[] result = new byte[this.head.length()];
            System.arraycopy(crlData, 0, result, 0, result.length);

            // Bare Base64 is checked first; convertBase64 prepares the bytes for decoding.
            if (Parser.isBase64Encode(crlData)) {
                bytes = Base64
                        .decode(Parser.convertBase64(crlData));
            } else if (Arrays.equals(result, this.head.getBytes())) {
                // Strips the begin marker, then searches for the end marker decoded as ISO-8859-1,
                // where each byte maps to one char, so char index equals byte index.
                byte[] ret = new byte[crlData.length - this.head.length()];

                System.arraycopy(crlData, this.head.length(), ret, 0,
                        ret.length);
                int index = new String(ret, "ISO-8859-1").lastIndexOf(this.end);
                // Without an end marker, head.length() bytes are cut off the end instead.
                if (index < 0) {
                    index = ret.length - this.head.length();
                }

                byte[] ret_ = new byte[index];
                System.arraycopy(ret, 0, ret_, 0, ret_.length);

                bytes = Base64
                        .decode(Parser.convertBase64(ret_));
            }else{
                // Anything else is taken as DER binary, unchanged.
                bytes=crlData;
            }
        } catch (Exception e) {
            throw new PKIException("8167",
                    "解析CRL时初始化CRL失败", e);
        }catch (Throwable e) {
            throw new PKIException("8167",
                    "解析CRL时初始化CRL失败");
        }
        return bytes;
    }

    /**
     * Sample run: parse a CRL file without verifying it, set up JCrypto, load a certificate
     * through the JCA CertificateFactory, print the fields, check one serial, then verify with the
     * certificate's public key.
     */
    public static void main(String[] args) {
        try {
            InputStream in = new FileInputStream("d:/sm2.crl");
            InputStream isCert = new FileInputStream("d:/jxca.cer");
            X509CRLParser parser = new X509CRLParser(in);
            System.out.println("read crl success...");

            JCrypto crypto = JCrypto.getInstance();
            // Both providers are initialized before openSession uses one of them.
            crypto.initialize("JSOFT_LIB", null);
            crypto.initialize("JSJY05B_LIB", "PKITOOL");
            Session session = crypto.openSession("JSOFT_LIB", "PKITOOL");

            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            X509Certificate jcert = (X509Certificate) cf
                    .generateCertificate(isCert);
            isCert.close();

            X509Cert cert = new X509Cert(jcert.getEncoded());
            Set serNums = parser.getRevokedCerts();
            Iterator ijor = serNums.iterator();
            int count = 0;
            while (ijor.hasNext()) {
                BigInteger bigInt = (BigInteger) ijor.next();

                System.out.println("crl sn " + count + ":"
                        + bigInt.toString(16));

                count++;

            }

            System.out.println("crl Issuer:" + parser.getIssuer());
            System.out.println("crl SignatureAlgName:"
                    + parser.getSignatureAlgName());
            System.out.println("crl SignatureAlgOID:"
                    + parser.getSignatureAlgOID());
            // nextUpdate is optional, so it is null-checked before printing.
            if (parser.getNextUpdate() != null)
                System.out
                        .println("crl NextUpdate:" + parser.getNextUpdate().toGMTString());
            System.out.println("crl ThisUpdate:" + parser.getThisUpdate().toGMTString());

            if (parser.isRevoke("236ebed8ebb7d2ce")) {
                System.out.println("sn 236ebed8ebb7d2ce"
                        + "is revoked...");
            } else {
                System.out.println("sn 236ebed8ebb7d2ce"
                        + "is not revoked...");
            }

            // verify is private but reachable here; since it clears tbsCertData, it works once per
            // parser.
            if (parser.verify(cert.getPublicKey(), session)) {
                System.out.println("to verify crl success...");
            } else {
                System.out.println("to verify crl failed...");
            }
            System.out.println("X509CRLParser test is over...");
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("to test error..." + e.getMessage());
        }
    }
}
