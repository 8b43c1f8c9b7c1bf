/*
 * Builds and reads registration XML messages with dom4j. generateXml writes one parameter element
 * under a root, fills it with fields whose tag names and texts come from an XMLNote, and returns
 * the document as a string. getDocumentFromString and getDocumentFromFile turn text or a file into
 * a Document through a reader with external entities turned off. parseXML then flattens the known
 * sections of that Document into a map from tag name to trimmed text. Failures are logged or
 * swallowed, so callers get an empty string, null or a partly filled map instead of an exception.
 */
package com.almetix.commonrequestauthority;

import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.StringReader;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.xml.sax.SAXException;

public class XMLParse {

    /**
     * Written as the encoding attribute of the XML declaration that generateXml produces.
     */
    private static final String FORMAT = "UTF-8";
    private static final String TAG = "XMLParse";
    /**
     * Lazily created single instance returned by getXmlParse; the class keeps no other instance
     * state, so all callers share this object.
     */
    private static XMLParse xmlParse;

    private XMLParse() {
    }

    /**
     * Creates the instance on the first call and returns the same object on every later call.
     */
    public static XMLParse getXmlParse() {
        if (xmlParse == null) {
            xmlParse = new XMLParse();
        }
        return xmlParse;
    }

    /**
     * 方法名：generateXml
     * <br>功能描述：XML文档生成
     * <br>参数描述：XMLNote xmlNote
     * <br>返回值描述：String 返回生成的XML字符串
     */
    public String generateXml(XMLNote xmlNote) {
        // Any exception raised while building the tree is logged and turned into an empty-string
        // result, so callers must treat "" as a failed build.
        try {
            //创建文档
            Document document = DocumentHelper.createDocument();
            // Sets the encoding that asXML reports in the declaration at the top of the returned
            // string.
            document.setXMLEncoding(FORMAT);

            //创建根节点
            Element xmlRootElement = document.addElement(xmlNote.getRootElementName());
            //创建下一个节点
            Element xmlChildElement = xmlRootElement.addElement(xmlNote.getRegistrParamName());


            // Fields are appended in the order of the calls below, and that order becomes the
            // element order in the output XML; reordering the calls reorders the message.
            Element version = xmlChildElement.addElement(xmlNote.getVersionName());
            version.setText(xmlNote.getVersionValue());

            Element authCode = xmlChildElement.addElement(xmlNote.getAuthCodeName());
            authCode.setText(xmlNote.getAuthCodeValue());


            Element companySn = xmlChildElement.addElement(xmlNote.getCompanySnName());
            companySn.setText(xmlNote.getCompanySnValue());

            Element osType = xmlChildElement.addElement(xmlNote.getOsTypeName());
            osType.setText(xmlNote.getOsTypeValue());

            Element hardSn = xmlChildElement.addElement(xmlNote.getHardSnName());
            hardSn.setText(xmlNote.getHardSnValue());

            Element hardInfo = xmlChildElement.addElement(xmlNote.getHardInfoName());
            hardInfo.setText(xmlNote.getHardInfoValue());

            Element transactionId = xmlChildElement.addElement(xmlNote.getTransactionIdName());
            transactionId.setText(xmlNote.getTransactionIdValue());

            Element registerProductType = xmlChildElement.addElement(xmlNote.getRegisterProductTypeName());
            registerProductType.setText(xmlNote.getRegisterProductTypeValue());

            Element registerType = xmlChildElement.addElement(xmlNote.getRegisterTypeName());
            registerType.setText(xmlNote.getRegisterTypeValue());


            Element expireRegister = xmlChildElement.addElement(xmlNote.getExpireRegisterName());
            expireRegister.setText(xmlNote.getExpireRegisterValue());

            // Serializes the whole document, XML declaration included, into one string.
            return document.asXML();
        } catch (Exception ex) {
            Log.e(TAG, "generateXml(...):" + ex.toString());
            ex.printStackTrace();
        }
        return "";
    }

    /**
     * 方法名：parseXML
     * <br>功能描述：解析XML文档，将解析获得的数据存入Map集合中
     * <br>参数描述：Document
     * <br>返回值描述：Map<String , String></>(String为XML标签名，String为数据存储值)
     */
    public Map<String, String> parseXML(Document doc) {
        // Keys are tag names, so a tag found in more than one section (Version, CompanySN, OSType,
        // HardSN, ProductExpireDate) keeps only the value read last in document order.
        Map<String, String> map = new HashMap<String, String>();
        // A fresh XMLNote supplies the tag names to look for and holds each value briefly before
        // it is copied into the map; it is not returned.
        XMLNote xml = new XMLNote();
        // A null doc or any other exception ends parsing and returns whatever entries were
        // collected so far, which may be none.
        try {
            Element root = doc.getRootElement(); // root:<Document>
            // Only direct children of the root are visited; deeper elements are reached only as
            // named fields inside these sections.
            List<Element> list = root.elements();  // list: <?BasicElement>//<Product>//<RegistrResult>
            for (int i = 0; i < list.size(); i++) {
                String elementname = list.get(i).getName(); // get into element(BasicElement:Product:RegistrResult)
                for (@SuppressWarnings("unchecked")
                     Iterator<Element> it = root.elementIterator(elementname); it.hasNext(); ) {
                    Element foo = it.next();//是根节点root的子节点BasicElement,Product
                    // Section names are compared case-insensitively, but the field tags inside are
                    // looked up by exact name. elementTextTrim returns null for a missing tag, and
                    // TextUtils.isEmpty treats null and blank text alike, so absent or blank
                    // fields add no key.
                    if (elementname.equalsIgnoreCase(xml.getBasicElementName())) {
                        //<?Version>
                        if (!TextUtils.isEmpty(foo.elementTextTrim(xml.getVersionName()))) {
                            xml.setVersionValue(foo.elementTextTrim(xml.getVersionName()));
                            map.put(xml.getVersionName(), xml.getVersionValue());
                        }
                        //<?CompanySN>
                        if (!TextUtils.isEmpty(foo.elementTextTrim(xml.getCompanySnName()))) {
                            xml.setCompanySnValue(foo.elementTextTrim(xml.getCompanySnName()));
                            map.put(xml.getCompanySnName(), xml.getCompanySnValue());
                        }
                        //<?HardSN>
                        if (!TextUtils.isEmpty(foo.elementTextTrim(xml.getHardSnName()))) {
                            xml.setHardSnValue(foo.elementTextTrim(xml.getHardSnName()));
                            map.put(xml.getHardSnName(), xml.getHardSnValue());
                        }
                        //<?OSType>
                        if (!TextUtils.isEmpty(foo.elementTextTrim(xml.getOsTypeName()))) {
                            xml.setOsTypeValue(foo.elementTextTrim(xml.getOsTypeName()));
                            map.put(xml.getOsTypeName(), xml.getOsTypeValue());
                        }
                    }
                    // Product section. Its ProductExpireDate key is shared with the result section
                    // below, and whichever of the two sections comes later in the document
                    // overwrites the earlier value.
                    if (elementname.equalsIgnoreCase(xml.getProductName())) {
                        //<?ProductCode>
                        if (!TextUtils.isEmpty(foo.elementTextTrim(xml.getProductCodeName()))) {
                            xml.setProductCodeValue(foo.elementTextTrim(xml.getProductCodeName()));
                            map.put(xml.getProductCodeName(), xml.getProductCodeValue());
                        }
                        //<?ProductAuthorityType>
                        if (!TextUtils.isEmpty(foo.elementTextTrim(xml.getProductAuthorityTypeName()))) {
                            xml.setProductAuthorityTypeValue(foo.elementTextTrim(xml.getProductAuthorityTypeName()));
                            map.put(xml.getProductAuthorityTypeName(), xml.getProductAuthorityTypeValue());
                        }
                        //<?ProductExpireDate>
                        if (!TextUtils.isEmpty(foo.elementTextTrim(xml.getProductExpireDateName()))) {
                            xml.setProductExpireDateValue(foo.elementTextTrim(xml.getProductExpireDateName()));
                            map.put(xml.getProductExpireDateName(), xml.getProductExpireDateValue());
                        }
                    }
                    // These are the same fields that generateXml writes. When the tag names match
                    // those of a new XMLNote, a string built by generateXml reads back here as one
                    // entry per non-empty field.
                    if (elementname.equalsIgnoreCase(xml.getRegistrParamName()))
                    {
                        //<?Version>
                        if (!TextUtils.isEmpty(foo.elementTextTrim(xml.getVersionName()))) {
                            xml.setVersionValue(foo.elementTextTrim(xml.getVersionName()));
                            map.put(xml.getVersionName(), xml.getVersionValue());
                        }

                        if (!TextUtils.isEmpty(foo.elementTextTrim(xml.getAuthCodeName()))) {
                            xml.setAuthCodeValue(foo.elementTextTrim(xml.getAuthCodeName()));
                            map.put(xml.getAuthCodeName(), xml.getAuthCodeValue());
                        }
                        //<?CompanySN>
                        if (!TextUtils.isEmpty(foo.elementTextTrim(xml.getCompanySnName()))) {
                            xml.setCompanySnValue(foo.elementTextTrim(xml.getCompanySnName()));
                            map.put(xml.getCompanySnName(), xml.getCompanySnValue());
                        }
                        //<?OSType>
                        if (!TextUtils.isEmpty(foo.elementTextTrim(xml.getOsTypeName()))) {
                            xml.setOsTypeValue(foo.elementTextTrim(xml.getOsTypeName()));
                            map.put(xml.getOsTypeName(), xml.getOsTypeValue());
                        }
                        //<?HardSN>
                        if (!TextUtils.isEmpty(foo.elementTextTrim(xml.getHardSnName()))) {
                            xml.setHardSnValue(foo.elementTextTrim(xml.getHardSnName()));
                            map.put(xml.getHardSnName(), xml.getHardSnValue());
                        }

                        if (!TextUtils.isEmpty(foo.elementTextTrim(xml.getHardInfoName()))) {
                            xml.setHardInfoValue(foo.elementTextTrim(xml.getHardInfoName()));
                            map.put(xml.getHardInfoName(), xml.getHardInfoValue());
                        }

                        if (!TextUtils.isEmpty(foo.elementTextTrim(xml.getTransactionIdName()))) {
                            xml.setTransactionIdValue(foo.elementTextTrim(xml.getTransactionIdName()));
                            map.put(xml.getTransactionIdName(), xml.getTransactionIdValue());
                        }

                        if (!TextUtils.isEmpty(foo.elementTextTrim(xml.getRegisterProductTypeName()))) {
                            xml.setRegisterProductTypeValue(foo.elementTextTrim(xml.getRegisterProductTypeName()));
                            map.put(xml.getRegisterProductTypeName(), xml.getRegisterProductTypeValue());
                        }

                        if (!TextUtils.isEmpty(foo.elementTextTrim(xml.getRegisterTypeName()))) {
                            xml.setRegisterTypeValue(foo.elementTextTrim(xml.getRegisterTypeName()));
                            map.put(xml.getRegisterTypeName(), xml.getRegisterTypeValue());
                        }

                        if (!TextUtils.isEmpty(foo.elementTextTrim(xml.getExpireRegisterName()))) {
                            xml.setExpireRegisterValue(foo.elementTextTrim(xml.getExpireRegisterName()));
                            map.put(xml.getExpireRegisterName(), xml.getExpireRegisterValue());
                        }
                    }
                    // Result section. Flag, Error, ErrorType and ProductExpireDate are stored as
                    // trimmed strings with no type conversion.
                    if (elementname.equalsIgnoreCase(xml.getRegistrResultName())) {
                        //<?Flag>字符串(String)
                        if (!TextUtils.isEmpty(foo.elementTextTrim(xml.getFlagName()))) {
                            xml.setFlagValue(foo.elementTextTrim(xml.getFlagName()));
                            map.put(xml.getFlagName(), xml.getFlagValue());
                        }
                        //<?Error>字符串(String)
                        if (!TextUtils.isEmpty(foo.elementTextTrim(xml.getErrorName()))) {
                            xml.setErrorValue(foo.elementTextTrim(xml.getErrorName()));
                            map.put(xml.getErrorName(), xml.getErrorValue());
                        }
                        //<?ErrorType>字符串(String)
                        if (!TextUtils.isEmpty(foo.elementTextTrim(xml.getErrorTypeName()))) {
                            xml.setErrorTypeValue(foo.elementTextTrim(xml.getErrorTypeName()));
                            map.put(xml.getErrorTypeName(), xml.getErrorTypeValue());
                        }
                        //<?ProductExpireDate>
                        if (!TextUtils.isEmpty(foo.elementTextTrim(xml.getProductExpireDateName()))) {
                            xml.setProductExpireDateValue(foo.elementTextTrim(xml.getProductExpireDateName()));
                            map.put(xml.getProductExpireDateName(), xml.getProductExpireDateValue());
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Only a stack trace is printed, so the caller cannot tell a failed parse from a
            // document that lacks the known sections.
            e.printStackTrace();
        }
        return map;
    }

    /*创建不解析外部实体的SAXReader对象*/
    private static SAXReader createSafeReader() {
        // Turns off external general and parameter entities, so entity references to outside
        // resources are not loaded while reading.
        SAXReader sax = new SAXReader();
        try {
            sax.setFeature("http://xml.org/sax/features/external-general-entities", false);
            sax.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        } catch (SAXException ex) {
            Log.e(TAG, ex.toString());
        }
        return sax;
    }

    /*将XML格式的字符串转换为Document对象*/
    public Document getDocumentFromString(String str) {
        // Stays null when the text is not well-formed XML. Passing that null on to parseXML yields
        // an empty map.
        Document document = null;
        try {
            document = createSafeReader().read(new StringReader(str));
        } catch (DocumentException ex) {
            Log.e(TAG, ex.toString());
        }
        return document;
    }

    /*将XML文件转换为Document对象*/
    public Document getDocumentFromFile(String path) {
        File file = new File(path);
        SAXReader sax = createSafeReader();//创建一个SAXReader对象
        Document document = null;
        try {
            // A missing or unreadable file or malformed content ends in a DocumentException, which
            // is ignored and leaves null as the result.
            document = sax.read(file);
        } catch (DocumentException e) {
            //continue 异常不用处理
        }
        return document;
    }
}
