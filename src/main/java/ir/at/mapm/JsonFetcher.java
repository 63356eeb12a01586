/*
 * One static helper for plain GET requests: the whole body is read into memory and parsed once,
 * and every exception, such as a bad URI, an error status or malformed JSON, ends in the empty
 * object.
 */
package ir.at.mapm;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;

/**
 * Fetches a URL and parses the body as JSON. A failed request gives an empty object.
 */
final class JsonFetcher {

	static JSONObject fetchJson(String url) {
		try {
			// Letters outside ASCII are sent percent-encoded as UTF-8.
			HttpURLConnection conn = (HttpURLConnection) new URL(new URI(url).toASCIIString()).openConnection();
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			// read returns -1 at the end of the stream; the > 0 test also stops on a zero-length
			// read.
			for (int n; (n = in.read(buf)) > 0;) {
				body.write(buf, 0, n);
			}
			in.close();
			// The bytes are always decoded as UTF-8, whatever charset the response declares.
			return new JSONObject(body.toString("UTF-8"));
		} catch (Exception e) {
			return new JSONObject();
		}
	}
}
