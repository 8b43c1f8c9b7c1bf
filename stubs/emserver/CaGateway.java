/*
 * Stand-in for the CA security gateway / RA server the app reaches at its setting caServerAddress:
 * certificate issuing from a PKCS#10 request, and certificate login (challenge, then a
 * signature over it). A small HTTP server on 127.0.0.1 (port: argument, or -Dcagateway.port, default 8443);
 * point caServerAddress at "http://127.0.0.1:8443". Requests are POST / with the header Service-Type
 * (ORIGINAL, AUTH, CERTMAKEBYIDENTIFIER, APPATTRIBUTE) and a form body; GET /qrcode_scanning?jit_qrcode=..
 * answers QR approvals. Answers are XML <message><head><errorcode/><errormsg/></head><body/></message>.
 * Its CA key and certificate are made at start (RSA, "CN=Stand-in CA"); it issues certificates only to
 * login ids of the store's users (stubs/emserver/store.json), accepts a login only with a challenge it
 * issued (once, within 5 minutes) signed by the key of a certificate it issued that is in validity, and
 * approves only QR codes it issued (GET /qrcode_new gives one, as the PC login page would show it).
 * Issued certificates name the user as CN and OU (the certificate dialog shows the OU); a login answers the
 * user's applications behind the gateway (store "ca".apps [{appid, appname, url, port, users}]).
 */
package emserver;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.io.InputStreamReader;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import cn.com.talvevo.ida.util.pki.Parser;
import cn.com.talvevo.ida.util.pki.asn1.ASN1EncodableVector;
import cn.com.talvevo.ida.util.pki.asn1.DERSet;
import cn.com.talvevo.ida.util.pki.asn1.cms.ContentInfo;
import cn.com.talvevo.ida.util.pki.asn1.cms.SignedData;
import cn.com.talvevo.ida.util.pki.asn1.pkcs.PKCSObjectIdentifiers;
import cn.com.talvevo.ida.util.pki.cert.X509Cert;
import cn.com.talvevo.ida.util.pki.cert.X509CertGenerator;
import cn.com.talvevo.ida.util.pki.cipher.JCrypto;
import cn.com.talvevo.ida.util.pki.cipher.JKey;
import cn.com.talvevo.ida.util.pki.cipher.JKeyPair;
import cn.com.talvevo.ida.util.pki.cipher.Mechanism;
import cn.com.talvevo.ida.util.pki.cipher.Session;
import cn.com.talvevo.ida.util.pki.encoders.Base64;
import cn.com.talvevo.ida.util.pki.pkcs.PKCS10;

public class CaGateway {

	public static final int DEFAULT_PORT = 8443;

	static final long CHALLENGE_TTL = 5 * 60 * 1000L;

	private final HttpServer http;

	private final JsonObject store;

	private final Session session;

	private final JKeyPair caKey;

	public final X509Cert caCert;

	private final SecureRandom random = new SecureRandom();

	/** challenge (Base64) -> time issued */
	private final Map<String, Long> challenges = new ConcurrentHashMap<String, Long>();

	/** serial numbers of the certificates issued */
	private final Map<BigInteger, String> issued = new ConcurrentHashMap<BigInteger, String>();

	/** QR codes issued and not yet approved */
	private final Map<String, Long> qrcodes = new ConcurrentHashMap<String, Long>();

	/** gateway session -> login id */
	public final Map<String, String> sessions = new ConcurrentHashMap<String, String>();

	public CaGateway(int port, File storeFile) throws Exception {
		Reader r = new InputStreamReader(Files.newInputStream(storeFile.toPath()), StandardCharsets.UTF_8);
		try {
			store = JsonParser.parseReader(r).getAsJsonObject();
		} finally {
			r.close();
		}
		JCrypto crypto = JCrypto.getInstance();
		crypto.initialize("JSOFT_LIB", null);
		session = crypto.openSession("JSOFT_LIB");
		caKey = session.generateKeyPair(new Mechanism("RSA"), 1024);
		X509CertGenerator g = new X509CertGenerator();
		g.setIssuer("CN=Stand-in CA,O=Stand-in,C=CN");
		g.setSubject("CN=Stand-in CA,O=Stand-in,C=CN");
		g.setNotBefore(new Date(System.currentTimeMillis() - 60000L));
		g.setNotAfter(new Date(System.currentTimeMillis() + 10L * 365 * 86400000L));
		g.setPublicKey(caKey.getPublicKey());
		g.setSerialNumber(BigInteger.ONE);
		g.setSignatureAlg("SHA1withRSAEncryption");
		caCert = new X509Cert(g.generateX509Cert(caKey.getPrivateKey(), session));
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/", this::serve);
	}

	public CaGateway start() {
		http.start();
		return this;
	}

	public void stop() {
		http.stop(0);
	}

	public int port() {
		return http.getAddress().getPort();
	}

	private JsonObject user(String loginId) {
		if (loginId == null) {
			return null;
		}
		for (JsonElement e : store.getAsJsonArray("users")) {
			JsonObject u = e.getAsJsonObject();
			if (loginId.equalsIgnoreCase(u.get("loginid").getAsString()) && "1".equals(u.get("status").getAsString())) {
				return u;
			}
		}
		return null;
	}

	/** the name of the user's subcompany (the certificate's O) */
	private String subcompanyName(JsonObject u) {
		String id = u.has("subcompanyid") ? u.get("subcompanyid").getAsString() : "";
		for (JsonElement e : store.getAsJsonArray("subcompanies")) {
			JsonObject c = e.getAsJsonObject();
			if (c.get("id").getAsString().equals(id)) {
				return c.get("name").getAsString();
			}
		}
		return "Stand-in";
	}

	static String xml(String code, String msg, String body) {
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><message><head><errorcode>" + code + "</errorcode><errormsg>"
				+ esc(msg) + "</errormsg></head><body>" + (body == null ? "" : body) + "</body></message>";
	}

	static String esc(String s) {
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	private void serve(HttpExchange ex) throws IOException {
		String answer;
		try {
			Map<String, String> params = new LinkedHashMap<String, String>();
			EMobileServer.parseQuery(ex.getRequestURI().getRawQuery(), params);
			if ("POST".equalsIgnoreCase(ex.getRequestMethod())) {
				EMobileServer.parseQuery(new String(EMobileServer.readAll(ex.getRequestBody()), StandardCharsets.UTF_8),
						params);
			}
			String path = ex.getRequestURI().getPath();
			String type = ex.getRequestHeaders().getFirst("Service-Type");
			if (path.endsWith("/qrcode_new")) {
				String code = UUID.randomUUID().toString().replace("-", "");
				qrcodes.put(code, System.currentTimeMillis());
				answer = xml("0", "", "<qrcode>" + code + "</qrcode>");
			} else if (path.endsWith("/qrcode_scanning")) {
				answer = qrcodes.remove(String.valueOf(params.get("jit_qrcode"))) != null ? xml("0", "", null)
						: xml("30", "unknown or used QR code", null);
			} else if ("ORIGINAL".equals(type)) {
				byte[] r = new byte[32];
				random.nextBytes(r);
				String original = new String(Base64.encode(r));
				challenges.put(original, System.currentTimeMillis());
				answer = xml("0", "", "<original>" + original + "</original>");
			} else if ("AUTH".equals(type)) {
				answer = auth(params);
			} else if ("CERTMAKEBYIDENTIFIER".equals(type)) {
				answer = issue(params);
			} else if ("APPATTRIBUTE".equals(type)) {
				String user = sessions.get(String.valueOf(ex.getRequestHeaders().getFirst("Session")));
				answer = user == null ? xml("40", "not authenticated", null) : xml("0", "", "<appid>"
						+ esc(params.get("appid")) + "</appid><user>" + esc(user) + "</user>");
			} else {
				answer = xml("99", "unknown Service-Type " + type, null);
			}
		} catch (Exception e) {
			answer = xml("98", String.valueOf(e), null);
		}
		byte[] b = answer.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().add("Content-Type", "text/xml; charset=utf-8");
		ex.sendResponseHeaders(200, b.length);
		OutputStream os = ex.getResponseBody();
		os.write(b);
		os.close();
	}

	/** RA: issue a certificate for the P10's public key to a user of the store; answer the chain as P7B */
	private String issue(Map<String, String> params) throws Exception {
		String username = params.get("username");
		JsonObject u = user(username);
		if (u == null) {
			return xml("12", "unknown user " + username, null);
		}
		PKCS10 p10 = new PKCS10(session);
		try {
			p10.load(String.valueOf(params.get("p10")).getBytes(StandardCharsets.US_ASCII));
			if (!p10.verify()) {
				return xml("13", "PKCS#10 signature does not verify", null);
			}
		} catch (Exception e) {
			return xml("13", "bad PKCS#10 request", null);
		}
		JKey pub = p10.getPubKey();
		BigInteger serial = new BigInteger(63, random);
		X509CertGenerator g = new X509CertGenerator();
		g.setIssuer(caCert.getSubject());
		g.setSubject("CN=" + u.get("loginid").getAsString() + ",OU=" + u.get("loginid").getAsString() + ",O="
				+ subcompanyName(u) + ",C=CN");
		g.setNotBefore(new Date(System.currentTimeMillis() - 60000L));
		g.setNotAfter(new Date(System.currentTimeMillis() + 365L * 86400000L));
		g.setPublicKey(pub);
		g.setSerialNumber(serial);
		g.setSignatureAlg("SHA1withRSAEncryption");
		X509Cert cert = new X509Cert(g.generateX509Cert(caKey.getPrivateKey(), session));
		issued.put(serial, u.get("loginid").getAsString());
		// the chain: CA certificate first, then the user's (the app keeps certificates[1])
		ASN1EncodableVector certs = new ASN1EncodableVector();
		certs.add(caCert.getCertStructure());
		certs.add(cert.getCertStructure());
		SignedData sd = new SignedData(new DERSet(), new ContentInfo(PKCSObjectIdentifiers.data, null), new DERSet(
				certs), null, new DERSet());
		byte[] p7b = Parser.writeDERObj2Bytes(new ContentInfo(PKCSObjectIdentifiers.signedData, sd));
		return xml("0", "", "<p7b>" + new String(Base64.encode(p7b)) + "</p7b>");
	}

	/** certificate login: a fresh challenge of ours, signed with the key of a valid certificate we issued */
	private String auth(Map<String, String> params) throws Exception {
		String original = params.get("original");
		Long at = original == null ? null : challenges.remove(original);
		if (at == null || System.currentTimeMillis() - at > CHALLENGE_TTL) {
			return xml("20", "unknown or expired original", null);
		}
		X509Cert cert;
		try {
			cert = new X509Cert(Base64.decode(String.valueOf(params.get("cert"))));
		} catch (Exception e) {
			return xml("21", "bad certificate", null);
		}
		if (!cert.verify(caKey.getPublicKey(), session) || !issued.containsKey(cert.getSerialNumber())) {
			return xml("22", "certificate not issued by this CA", null);
		}
		if (!cert.checkValidity(new Date())) {
			return xml("23", "certificate expired or not yet valid", null);
		}
		String mech = "SM2".equals(params.get("signalg")) ? "SM3withSM2Encryption" : "SHA1withRSAEncryption";
		boolean ok;
		try {
			ok = session.verifySign(new Mechanism(mech), cert.getPublicKey(), Base64.decode(original), Base64
					.decode(String.valueOf(params.get("signdata"))));
		} catch (Exception e) {
			ok = false;
		}
		if (!ok) {
			return xml("24", "signature does not verify", null);
		}
		String loginId = issued.get(cert.getSerialNumber());
		String sid = UUID.randomUUID().toString().replace("-", "");
		sessions.put(sid, loginId);
		return xml("0", "", "<session>" + sid + "</session><loginid>" + esc(loginId) + "</loginid>" + apps(loginId));
	}

	/** the applications behind the gateway the user may reach: the store's ca.apps that list the user */
	private String apps(String loginId) {
		StringBuilder sb = new StringBuilder();
		JsonObject ca = store.has("ca") ? store.getAsJsonObject("ca") : new JsonObject();
		if (ca.has("apps")) {
			for (JsonElement e : ca.getAsJsonArray("apps")) {
				JsonObject a = e.getAsJsonObject();
				if (a.getAsJsonArray("users").contains(new com.google.gson.JsonPrimitive(loginId))) {
					sb.append("<app><appid>").append(esc(a.get("appid").getAsString())).append("</appid><appname>")
							.append(esc(a.get("appname").getAsString())).append("</appname><url>")
							.append(esc(a.get("url").getAsString())).append("</url><port>")
							.append(a.get("port").getAsInt()).append("</port></app>");
				}
			}
		}
		return sb.toString();
	}

	/** Starts the stand-in: java emserver.CaGateway [port] [store.json] */
	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("cagateway.port", DEFAULT_PORT);
		File store = new File(args.length > 1 ? args[1] : System.getProperty("emserver.store",
				"stubs/emserver/store.json"));
		CaGateway g = new CaGateway(port, store).start();
		System.out.println("CA gateway stand-in on http://127.0.0.1:" + g.port());
	}
}
