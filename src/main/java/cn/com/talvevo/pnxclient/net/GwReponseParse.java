/*
 * Turns gateway and RA XML replies into values. parse reads the bytes into a DOM and wraps any
 * parse failure in a PNXClientException carrying the caller's code. text then pulls the trimmed
 * text of the first matching descendant. parseOriginal rejects a non-"0" errorcode itself, while
 * parseAuthXml and parserCertResponse hand the errorcode back for the caller to check.
 */
package cn.com.talvevo.pnxclient.net;

import java.io.ByteArrayInputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import cn.com.talvevo.pnxclient.exception.PNXClientException;
import cn.com.talvevo.pnxclient.pojo.AppInfo;
import cn.com.talvevo.pnxclient.pojo.AuthResult;
import cn.com.talvevo.pnxclient.pojo.CertResponse;

/**
 * 网关/RA 应答(XML)的解析. 应答形如
 * 
 * <pre>
 * &lt;message&gt;
 *   &lt;head&gt;&lt;errorcode&gt;0&lt;/errorcode&gt;&lt;errormsg/&gt;&lt;/head&gt;
 *   &lt;body&gt;...&lt;/body&gt;
 * &lt;/message&gt;
 * </pre>
 * 
 * 挑战: body/original; 认证: body/session 与 body/app(appid, appname, url, port); 证书: body/p7b.
 */
public class GwReponseParse {

	/**
	 * errorCode is used only when the bytes are not well-formed XML: A00501 for gateway replies
	 * and A00105 for RA replies.
	 */
	private static Element parse(byte[] xml, String errorCode) throws PNXClientException {
		try {
			DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
			Document doc = f.newDocumentBuilder().parse(new ByteArrayInputStream(xml));
			return doc.getDocumentElement();
		} catch (Exception e) {
			throw new PNXClientException(errorCode, e);
		}
	}

	private static String text(Element e, String tag) {
		// getElementsByTagName searches all descendants, so the tag is found at any depth and the
		// first one in document order wins.
		NodeList l = e.getElementsByTagName(tag);
		if (l.getLength() == 0) {
			return null;
		}
		return l.item(0).getTextContent().trim();
	}

	public static String parseOriginal(byte[] xml) throws PNXClientException {
		Element root = parse(xml, "A00501");
		String code = text(root, "errorcode");
		if (!"0".equals(code)) {
			// A missing errorcode is also rejected and shown as "[null]"; the returned original is
			// null when the reply has no original element.
			throw new PNXClientException("A00501", "[" + code + "] " + text(root, "errormsg"));
		}
		return text(root, "original");
	}

	public static Object parseAuthXml(byte[] xml) throws PNXClientException {
		Element root = parse(xml, "A00501");
		AuthResult r = new AuthResult();
		r.setErrorcode(text(root, "errorcode"));
		r.setErrormsg(text(root, "errormsg"));
		r.setSession(text(root, "session"));
		NodeList apps = root.getElementsByTagName("app");
		for (int i = 0; i < apps.getLength(); i++) {
			Element a = (Element) apps.item(i);
			AppInfo info = new AppInfo();
			info.setAppId(text(a, "appid"));
			info.setAppName(text(a, "appname"));
			info.setUrl(text(a, "url"));
			String port = text(a, "port");
			// A missing or empty port becomes 0; a non-numeric port throws NumberFormatException,
			// which is not wrapped.
			info.setPort(port == null || port.length() == 0 ? 0 : Integer.parseInt(port));
			r.getAppInfos().add(info);
		}
		return r;
	}

	public static CertResponse parserCertResponse(byte[] xml) throws PNXClientException {
		Element root = parse(xml, "A00105");
		CertResponse r = new CertResponse();
		r.setErrorcode(text(root, "errorcode"));
		r.setErrormsg(text(root, "errormsg"));
		r.setP7b(text(root, "p7b"));
		// Only a missing errorcode fails here; a non-"0" code comes back inside the response.
		if (r.getErrorcode() == null) {
			throw new PNXClientException("A00105", "no errorcode in RA response");
		}
		return r;
	}
}
