package jp.brabevo.nfcitem;

/**
 * Marker for an NDEF record that NdefMessageParser understood (UriRecord or TextRecord).
 */
public interface ParsedNdefRecord {
}
