/*
 * Part of the server stand-in (see EMobileServer): the pictures it draws itself - the login captcha
 * (authcode.do), a default head picture for users who never uploaded one, the login logo and the welcome
 * (splash) picture - and the thumbnails downloadpic.do serves with thumbnail=1. PNG, drawn headless.
 */
package emserver;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.SecureRandom;
import java.util.Random;

import javax.imageio.ImageIO;

class Pictures {

	/** captcha letters: no 0/O, 1/I/L look-alikes */
	static final String CAPTCHA_CHARS = "23456789ABCDEFGHJKMNPQRSTUVWXYZ";

	private static final SecureRandom random = new SecureRandom();

	static String captchaCode(int length) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < length; i++) {
			sb.append(CAPTCHA_CHARS.charAt(random.nextInt(CAPTCHA_CHARS.length())));
		}
		return sb.toString();
	}

	/** The captcha picture of this code: letters turned a little, noise lines and dots. */
	static byte[] captcha(String code) throws IOException {
		int w = 24 * code.length() + 16, h = 40;
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g.setColor(new Color(240, 244, 248));
		g.fillRect(0, 0, w, h);
		Random r = new Random(random.nextLong());
		for (int i = 0; i < 60; i++) {
			g.setColor(new Color(150 + r.nextInt(100), 150 + r.nextInt(100), 150 + r.nextInt(100)));
			g.fillRect(r.nextInt(w), r.nextInt(h), 2, 2);
		}
		g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 26));
		for (int i = 0; i < code.length(); i++) {
			Graphics2D c = (Graphics2D) g.create();
			c.translate(10 + i * 24, 30);
			c.rotate((r.nextDouble() - 0.5) * 0.6);
			c.setColor(new Color(r.nextInt(120), r.nextInt(120), r.nextInt(120)));
			c.drawString(String.valueOf(code.charAt(i)), 0, 0);
			c.dispose();
		}
		g.setStroke(new BasicStroke(1.5f));
		for (int i = 0; i < 4; i++) {
			g.setColor(new Color(r.nextInt(200), r.nextInt(200), r.nextInt(200)));
			g.drawLine(r.nextInt(w), r.nextInt(h), r.nextInt(w), r.nextInt(h));
		}
		g.dispose();
		return png(img);
	}

	/** A round-cornered square in a colour taken from the seed, with the given letters in white. */
	static byte[] badge(String letters, String seed, int size) throws IOException {
		BufferedImage img = new BufferedImage(size, size, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = img.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		float hue = (seed.hashCode() & 0xffff) / 65535f;
		g.setColor(Color.getHSBColor(hue, 0.55f, 0.8f));
		g.fillRoundRect(0, 0, size, size, size / 5, size / 5);
		g.setColor(Color.WHITE);
		g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, Math.max(8, size * 2 / (letters.length() > 2 ? 5 : 4))));
		FontMetrics fm = g.getFontMetrics();
		g.drawString(letters, (size - fm.stringWidth(letters)) / 2, (size - fm.getHeight()) / 2 + fm.getAscent());
		g.dispose();
		return png(img);
	}

	/** Initials of a name: "Alice Chen" gives "AC"; a CJK name gives its last two characters ("王小明" gives "小明"). */
	static String initials(String name) {
		String n = name.trim();
		if (n.isEmpty()) {
			return "?";
		}
		if (n.codePointAt(0) >= 0x2e80) {
			int count = n.codePointCount(0, n.length());
			return n.substring(n.offsetByCodePoints(0, Math.max(0, count - 2)));
		}
		StringBuilder sb = new StringBuilder();
		for (String p : n.split("\\s+")) {
			if (!p.isEmpty() && sb.length() < 2) {
				sb.appendCodePoint(Character.toUpperCase(p.codePointAt(0)));
			}
		}
		return sb.toString();
	}

	/** A wide banner (welcome picture) with a title on a gradient in the given colour. */
	static byte[] banner(String title, String color, int w, int h) throws IOException {
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		Color base;
		try {
			base = Color.decode(color);
		} catch (Exception e) {
			base = new Color(0x1E88E5);
		}
		g.setPaint(new java.awt.GradientPaint(0, 0, base, 0, h, base.darker().darker()));
		g.fillRect(0, 0, w, h);
		g.setColor(Color.WHITE);
		g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, Math.max(12, w / 14)));
		FontMetrics fm = g.getFontMetrics();
		g.drawString(title, Math.max(4, (w - fm.stringWidth(title)) / 2), h / 2);
		g.dispose();
		return png(img);
	}

	/** The picture scaled to fit in max x max (kept as it is when it already fits or can't be read). */
	static byte[] thumbnail(byte[] data, int max) throws IOException {
		BufferedImage src = ImageIO.read(new ByteArrayInputStream(data));
		if (src == null || (src.getWidth() <= max && src.getHeight() <= max)) {
			return data;
		}
		double k = Math.min((double) max / src.getWidth(), (double) max / src.getHeight());
		int w = Math.max(1, (int) Math.round(src.getWidth() * k)), h = Math.max(1, (int) Math.round(src.getHeight() * k));
		BufferedImage dst = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = dst.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
		g.drawImage(src, 0, 0, w, h, null);
		g.dispose();
		return png(dst);
	}

	/** The content type of picture bytes, from their first bytes. */
	static String type(byte[] data) {
		if (data.length > 3 && (data[0] & 0xff) == 0x89 && data[1] == 'P') {
			return "image/png";
		}
		if (data.length > 2 && (data[0] & 0xff) == 0xff && (data[1] & 0xff) == 0xd8) {
			return "image/jpeg";
		}
		if (data.length > 3 && data[0] == 'G' && data[1] == 'I' && data[2] == 'F') {
			return "image/gif";
		}
		return "application/octet-stream";
	}

	static byte[] png(BufferedImage img) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}
}
