// Part of the stand-in for the app's service, which can't be had here: reads a
// multipart/form-data body (the app's picture upload) into its named parts.
package com.velvafen.rental.stubserver;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

class Multipart {
	/** The parts of body by their name="..." (text parts as their UTF-8 bytes). */
	static Map<String, byte[]> parse(byte[] body, String contentType) throws Exception {
		Map<String, byte[]> parts = new LinkedHashMap<String, byte[]>();
		String b = contentType.substring(contentType.indexOf("boundary=") + 9).split(";")[0].replace("\"", "").trim();
		byte[] delim = ("--" + b).getBytes("ISO-8859-1");
		int pos = indexOf(body, delim, 0);
		while (pos >= 0) {
			int start = pos + delim.length;
			if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
				break;
			}
			int headEnd = indexOf(body, "\r\n\r\n".getBytes("ISO-8859-1"), start);
			int next = indexOf(body, ("\r\n--" + b).getBytes("ISO-8859-1"), headEnd);
			if (headEnd < 0 || next < 0) {
				break;
			}
			String head = new String(body, start, headEnd - start, "UTF-8");
			int n = head.indexOf("name=\"");
			if (n >= 0) {
				parts.put(head.substring(n + 6, head.indexOf('"', n + 6)), Arrays.copyOfRange(body, headEnd + 4, next));
			}
			pos = next + 2;
		}
		return parts;
	}

	private static int indexOf(byte[] data, byte[] what, int from) {
		for (int i = Math.max(from, 0); i <= data.length - what.length; i++) {
			int j = 0;
			while (j < what.length && data[i + j] == what[j]) {
				j++;
			}
			if (j == what.length) {
				return i;
			}
		}
		return -1;
	}
}
