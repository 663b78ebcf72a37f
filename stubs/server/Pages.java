// Part of the operator server stand-in: the web pages and images it serves.
package server;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

/** The web pages (agreement, privacy, FAQ, rules, protocols) and the ad images the server stand-in serves. */
public class Pages {
	/** A plain HTML page titled after its ApiUrls name, e.g. "faqUrl.html". */
	public static String page(String file) {
		String name = file.replace(".html", "");
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + name + "</title></head>"
				+ "<body><h1>" + name + "</h1><p>This page stands in for the operator's " + name
				+ " page.</p></body></html>";
	}

	/** A solid-colour PNG whose colour follows its name, so that two images tell apart. */
	public static byte[] image(String name) {
		int w = 320, h = 160, rgb = 0x40D39B ^ (name.hashCode() & 0x7F7F7F);
		try {
			ByteArrayOutputStream raw = new ByteArrayOutputStream();
			for (int y = 0; y < h; y++) {
				raw.write(0);
				for (int x = 0; x < w; x++) {
					raw.write(rgb >> 16 & 0xFF);
					raw.write(rgb >> 8 & 0xFF);
					raw.write(rgb & 0xFF);
				}
			}
			Deflater d = new Deflater();
			d.setInput(raw.toByteArray());
			d.finish();
			ByteArrayOutputStream z = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			while (!d.finished()) z.write(buf, 0, d.deflate(buf));
			ByteArrayOutputStream png = new ByteArrayOutputStream();
			png.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
			ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
			DataOutputStream o = new DataOutputStream(ihdr);
			o.writeInt(w);
			o.writeInt(h);
			o.write(new byte[]{8, 2, 0, 0, 0});
			chunk(png, "IHDR", ihdr.toByteArray());
			chunk(png, "IDAT", z.toByteArray());
			chunk(png, "IEND", new byte[0]);
			return png.toByteArray();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
		DataOutputStream o = new DataOutputStream(out);
		o.writeInt(data.length);
		byte[] t = type.getBytes("US-ASCII");
		o.write(t);
		o.write(data);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		o.writeInt((int) crc.getValue());
	}
}
