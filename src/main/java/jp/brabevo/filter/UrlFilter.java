/*
 * Accepts an edit only if the whole resulting text passes Util.validateCheckUrl; otherwise it
 * drops the typed characters.
 */
package jp.brabevo.filter;

import android.text.InputFilter;
import android.text.Spanned;

import jp.brabevo.Util;

/********************************************
 * ファイル：UrlFilter.java
 * タイトル：入力されたURLをフィルタリングする
 * 説明：入力されたURLが正しいか評価し、正しければそのまま文字列を返す。不正な場合は空文字を返す。
 ********************************************/
public class UrlFilter implements InputFilter {

	@Override
	public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
		CharSequence result = null;
		String destStr = dest.toString();
		String concatStr = destStr.substring(0, dstart) + source + destStr.substring(dend);
		if (Util.validateCheckUrl(concatStr)) {
			result = source;
		} else {
			result = "";
		}
		return result;
	}

}
