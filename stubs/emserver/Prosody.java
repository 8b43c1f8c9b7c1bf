/*
 * The XMPP server of the app's Openfire mode (Constants.config.isOpenfireModule), for runs and tests on this
 * machine: Debian's Prosody (package "prosody"), started in the foreground on 127.0.0.1 with the configuration
 * stubs/prosody/emstub.cfg.lua (or -Demstub.prosody.config), its own data directory and port.
 * - Accounts: every user of the server stand-in's store, as "<id>|<ryudid>" (the IM user id the app logs in
 *   with) on the XMPP domain, registered with prosodyctl before the start. The password is password(): an
 *   HMAC of the user id with the store's im.secret, the token client.do?method=getopenfiretoken hands out.
 *   The legacy chat's accounts too (module 12, service.MessageService): login id and password of each user.
 * - enableOpenfireMode() puts isOpenfireModule / openfireHost ("127.0.0.1:port") / openfireDomain into the
 *   store's config section, which getconfig answers (the app reads its XMPP server from there).
 * The app's custom IQs (http://zalmevel.com.cn/...) are a vendor server plugin's: Prosody answers them with errors.
 */
package emserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class Prosody {
	public static final String DEFAULT_DOMAIN = "emstub.local";

	private final EMobileServer s;
	private final File config;
	private final File data;
	private final String domain;
	private final int port;
	private Process process;

	private Prosody(EMobileServer s, int port) throws IOException {
		this.s = s;
		this.config = new File(System.getProperty("emstub.prosody.config", "stubs/prosody/emstub.cfg.lua")).getAbsoluteFile();
		String d = EMobileServer.str(s.store.getAsJsonObject("config"), "openfireDomain");
		this.domain = d.isEmpty() ? DEFAULT_DOMAIN : d;
		this.port = port > 0 ? port : freePort();
		this.data = Files.createTempDirectory("emstub-xmpp").toFile();
	}

	/** Registers the store's users and starts Prosody on the port (0 = a free one); returns once it listens. */
	public static Prosody start(EMobileServer s, int port) throws IOException, InterruptedException {
		Prosody p = new Prosody(s, port);
		try {
			for (JsonElement e : s.array("users")) {
				JsonObject u = e.getAsJsonObject();
				String userid = EMobileServer.str(u, "id") + "|" + ryudid(s);
				p.run("prosodyctl", "--config", p.config.getPath(), "register", userid, p.domain, password(s, userid));
				// the legacy chat (module 12, service.MessageService) logs in with the app's own login and password
				p.run("prosodyctl", "--config", p.config.getPath(), "register", EMobileServer.str(u, "loginid").toLowerCase(),
						p.domain, EMobileServer.str(u, "password"));
			}
			ProcessBuilder b = p.command("prosody", "-F", "--config", p.config.getPath());
			b.redirectErrorStream(true).redirectOutput(new File(p.data, "prosody.out"));
			p.process = b.start();
			long end = System.currentTimeMillis() + 15000;
			while (!p.listening()) {
				if (!p.process.isAlive() || System.currentTimeMillis() > end) {
					throw new IOException("prosody did not start: " + p.log());
				}
				Thread.sleep(100);
			}
			return p;
		} catch (IOException | InterruptedException | RuntimeException e) {
			p.stop();
			throw e;
		}
	}

	/** The XMPP password of an IM user id ("<id>|<ryudid>"): what getopenfiretoken hands out. */
	public static String password(EMobileServer s, String userid) {
		try {
			Mac mac = Mac.getInstance("HmacSHA256");
			mac.init(new SecretKeySpec(EMobileServer.str(s.store.getAsJsonObject("im"), "secret").getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
			return StartMethods.toHex(mac.doFinal(("openfire:" + userid).getBytes(StandardCharsets.UTF_8))).substring(0, 32);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	static String ryudid(EMobileServer s) {
		return EMobileServer.str(s.store.getAsJsonObject("im"), "ryudid");
	}

	/** The store's config (getconfig) now names this server: the app logs in over XMPP. */
	public Prosody enableOpenfireMode() {
		JsonObject c = s.store.getAsJsonObject("config");
		c.addProperty("isOpenfireModule", "1");
		c.addProperty("openfireHost", "127.0.0.1:" + port);
		c.addProperty("openfireDomain", domain);
		return this;
	}

	public int port() {
		return port;
	}

	public String domain() {
		return domain;
	}

	/** Prosody's log so far (for failures). */
	public String log() {
		StringBuilder b = new StringBuilder();
		for (String name : new String[]{"prosody.out", "prosody.log"}) {
			File f = new File(data, name);
			try {
				if (f.exists()) {
					b.append(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
				}
			} catch (IOException ignored) {
			}
		}
		return b.toString();
	}

	public void stop() {
		if (process != null) {
			process.destroy();
			try {
				process.waitFor();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			process = null;
		}
		try {
			List<File> files = new ArrayList<File>();
			Files.walk(data.toPath()).sorted(Comparator.reverseOrder()).forEach(p -> files.add(p.toFile()));
			for (File f : files) {
				f.delete();
			}
		} catch (IOException ignored) {
		}
	}

	private ProcessBuilder command(String... cmd) {
		ProcessBuilder b = new ProcessBuilder(Arrays.asList(cmd));
		Map<String, String> env = b.environment();
		env.put("EMSTUB_XMPP_PORT", String.valueOf(port));
		env.put("EMSTUB_XMPP_DATA", data.getPath());
		env.put("EMSTUB_XMPP_DOMAIN", domain);
		return b;
	}

	private void run(String... cmd) throws IOException, InterruptedException {
		ProcessBuilder b = command(cmd);
		b.redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.appendTo(new File(data, "prosody.out")));
		int rc = b.start().waitFor();
		if (rc != 0) {
			throw new IOException(String.join(" ", cmd) + " failed (" + rc + "): " + log());
		}
	}

	private boolean listening() {
		try (Socket socket = new Socket()) {
			socket.connect(new InetSocketAddress("127.0.0.1", port), 200);
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	private static int freePort() throws IOException {
		try (ServerSocket ss = new ServerSocket(0)) {
			return ss.getLocalPort();
		}
	}
}
