package jp.brabevo.api;

import java.util.HashMap;

/**
 * Receives the result of a ServerRequest on the UI thread. data holds "ERROR" ("" on success)
 * and "URL" (the short URL); it may be null on failure.
 */
public interface ServerRequestCallback {
	void callback(int control, int requestCode, HashMap<String, String> data);
}
