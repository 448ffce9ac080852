package jp.brabevo.api;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;

import jp.brabevo.R;
import android.content.Context;
import android.os.AsyncTask;

/**
 * Shortens one URL through the URL-shortening service whose base address is the string resource
 * shorten_api_url: GET <shorten_api_url>?url=<encoded long URL>. A 200 answer carries the short
 * URL as plain text; anything else is an error. The result goes to
 * callback(control, requestCode, map) on the UI thread: "ERROR" is "" and "URL" the short URL on
 * success, "ERROR" is a non-empty message otherwise.
 */
public class ServerRequest extends AsyncTask<String, Void, HashMap<String, String>> {

	private final String apiUrl;
	private final int control;
	private final ServerRequestCallback callback;
	private final int requestCode;

	public ServerRequest(Context context, int control, ServerRequestCallback callback, int requestCode) {
		this.apiUrl = context.getString(R.string.shorten_api_url);
		this.control = control;
		this.callback = callback;
		this.requestCode = requestCode;
	}

	@Override
	protected HashMap<String, String> doInBackground(String... params) {
		HashMap<String, String> result = new HashMap<String, String>();
		HttpURLConnection con = null;
		try {
			URL url = new URL(apiUrl + "?url=" + URLEncoder.encode(params[0], "UTF-8"));
			con = (HttpURLConnection) url.openConnection();
			con.setConnectTimeout(10000);
			con.setReadTimeout(10000);
			int status = con.getResponseCode();
			if (status != HttpURLConnection.HTTP_OK) {
				result.put("ERROR", "HTTP " + status);
				return result;
			}
			InputStream in = con.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			in.close();
			String shortUrl = out.toString("UTF-8").trim();
			if ("".equals(shortUrl)) {
				result.put("ERROR", "empty response");
				return result;
			}
			result.put("ERROR", "");
			result.put("URL", shortUrl);
		} catch (Exception e) {
			result.put("ERROR", e.toString());
		} finally {
			if (con != null) {
				con.disconnect();
			}
		}
		return result;
	}

	@Override
	protected void onPostExecute(HashMap<String, String> result) {
		callback.callback(control, requestCode, result);
	}
}
