/*
 * Holds the app-wide constants: intent extra keys, preference keys and values, mode and function
 * ids, request codes, tag animation offsets and marketplace search addresses. Other classes refer
 * to these by name, so the screens and stored settings must agree on these values.
 */
package jp.brabevo;

import android.os.Environment;

public class Define {

	/**
	 * URI-related intent extra keys follow this type string.
	 */
	public static final String TYPE_URI = "XXXXX";
	// URIのプロトコル一覧
	public static final String[] SP_PROTOCOLS = {"http://www.*","https://www.*","http://.*","https://.*", "tel:.*", "mailto:.*", "ftp://ftp.*", "ftps://.*", "sftp://.*", "smb://.*", "nfs://.*", "ftp://.*", "dav://.*", "news:.*", "telnet://.*", "imap:.*", "rtsp://.*", "urn:.*", "pop:.*", "sip:.*", "sips:.*", "tftp:.*", "btspp://.*", "btl2cap://.*", "btgoep://.*", "tcpobex://.*", "irdaobex://.*", "file://.*", "urn:epc:id:.*", "urn:epc:tag:.*", "urn:epc:pat:.*", "urn:epc:raw:.*", "urn:epc:.*", "urn:nfc:.*"};

	// 独自キー
	public static final String INTENT_KEY_SP_TYPE = "sp_type";
	/**
	 * Custom extra keys go into Intents alongside Android's standard ones. CreateTagListActivity
	 * puts an edit number under INTENT_KEY_PRE_MODE when it switches to the grid view.
	 */
	public static final String INTENT_KEY_SP_URI = "sp_uri";
	public static final String INTENT_KEY_SP_TITLE = "sp_title";
	public static final String INTENT_KEY_PRE_MODE = "pre_mode";
	// vcardなど
	public static final String TYPE_VCARD = "text/x-vCard";

	// ヘッダーバイト
	public static final String HEADER_BYTE = "46";
	// マイムネーム
	public static final String MIME_NAME = "x/tgm";
	// 設定関係のプリファレンスキー
	public static final String VIEW_MODE = "VIEW_MODE2";
	/**
	 * These are the values stored under VIEW_MODE. CreateTagListActivity writes one of the two
	 * from its checkbox and checks the box only for VIEW_MODE_LIST.
	 */
	public static final String VIEW_MODE_LIST = "10";
	public static final String VIEW_MODE_GRID = "20";
	// 区切り文字
	public static final String SEP = "\t";
	/**
	 * Delimiter and version constants for data the app formats; SEP is a single tab character.
	 */
	public static final int VERSION1 = 1;


	// 画面のモード
	public static final int MODE_DRIVE = 100001;
	/**
	 * Screen mode ids run consecutively from 100001 to 100004; MODE_EXTRA is a separate string.
	 */
	public static final int MODE_NIGHT= 100002;
	public static final int MODE_HOME = 100003;
	public static final int MODE_OFFICE = 100004;
	public static final String MODE_EXTRA = "99";


	//*************************  SOUND  *****************************//
	// サウンドの設定状態のプリファレンスキー
	public static final String SP_KEY_SOUND_SETTING = "SOUND_SETTING";
	// サウンドON
	public static final String SOUND_ON = "0";
	// サウンドOFF
	public static final String SOUND_OFF = "1";


	//*************************  mode/function id  *****************************//
	public static final int FUNC_ID_MODE = 0;
	/**
	 * Function ids run from 0 to 29 with no gaps, so each one names exactly one feature.
	 */
	public static final int FUNC_ID_TEXT = 1;
	public static final int FUNC_ID_VOL = 2;
	public static final int FUNC_ID_WIFI = 3;
	public static final int FUNC_ID_TWITTER = 4;
	public static final int FUNC_ID_CALENDER = 5;
	public static final int FUNC_ID_SMS = 6;
	public static final int FUNC_ID_AIRPLAIN = 7;
	public static final int FUNC_ID_CALL = 8;
	public static final int FUNC_ID_PHONE_DILECTORY = 9;
	public static final int FUNC_ID_WALL_PAPER = 10;
	public static final int FUNC_ID_ALARM = 11;
	public static final int FUNC_ID_RINGTONE = 12;
	public static final int FUNC_ID_TETHERING= 13;
	public static final int FUNC_ID_TIMER = 14;
	public static final int FUNC_ID_MAIL_SEND = 15;
	public static final int FUNC_ID_FACEBOOK = 16;
	public static final int FUNC_ID_GOOGLE_PLUS = 17;
	public static final int FUNC_ID_FLICKR = 18;
	public static final int FUNC_ID_INSTAGRAM = 19;
	public static final int FUNC_ID_LINKEDIN = 20;
	public static final int FUNC_ID_FOURSQUARE= 21;
	public static final int FUNC_ID_CALL_APPS = 22;
	public static final int FUNC_ID_CALL_MAPS = 23;
	public static final int FUNC_ID_TTS = 24;
	public static final int FUNC_ID_YOUTUBE = 25;
	public static final int FUNC_ID_NICONICO = 26;
	public static final int FUNC_ID_WEB = 27;
	public static final int FUNC_ID_BLUETOOTH = 28;
	public static final int FUNC_ID_MAP = 29;

	// 全ての機能ID
	public static final int[] FUNCTIONS = {
										  FUNC_ID_TEXT
										, FUNC_ID_WEB
										, FUNC_ID_VOL
										, FUNC_ID_WIFI
										, FUNC_ID_TWITTER
										, FUNC_ID_CALENDER
										, FUNC_ID_SMS
										, FUNC_ID_AIRPLAIN
										, FUNC_ID_CALL
										, FUNC_ID_PHONE_DILECTORY
										, FUNC_ID_WALL_PAPER
										, FUNC_ID_ALARM
										, FUNC_ID_RINGTONE
										, FUNC_ID_TETHERING
										, FUNC_ID_TIMER
										, FUNC_ID_MAIL_SEND
										, FUNC_ID_FACEBOOK
										, FUNC_ID_GOOGLE_PLUS
										, FUNC_ID_FLICKR
										, FUNC_ID_INSTAGRAM
										, FUNC_ID_LINKEDIN
										, FUNC_ID_FOURSQUARE
										, FUNC_ID_CALL_APPS
										, FUNC_ID_CALL_MAPS
										, FUNC_ID_TTS
										, FUNC_ID_YOUTUBE
										, FUNC_ID_NICONICO
										, FUNC_ID_BLUETOOTH
										, FUNC_ID_MAP
										};

	// モード
	public static final String MODE_WIFI = "02";
	/**
	 * Mode codes are two-digit strings and are not consecutive; several numbers in the 02–17 range
	 * are unused.
	 */
	public static final String MODE_AIRPLAIN = "03";
	public static final String MODE_VOLUME = "04";
	public static final String MODE_BLUE_TOOTH = "07";
	public static final String MODE_KABEGAMI = "09";
	public static final String MODE_CALENDER = "10";
	public static final String MODE_SMS = "11";
	public static final String MODE_TWITTER = "12";
	public static final String MODE_CALL = "13";
	public static final String MODE_ADD_CONTACT = "14";
	public static final String MODE_ALARM = "15";
	public static final String MODE_MUSIC = "16";
	public static final String MODE_MEDIA_VOL_CHANGE = "17";

	// 一時保存用プリファレンスキー
	// 着信音
	public static final String TEMP_KEY_RINGER_TOME = "tp_ringer_tone";
	// 機内
	public static final String TEMP_KEY_AIRPLAIN = "tp_airplain";
	// 壁紙
	public static final String TEMP_KEY_WALLPAPER = "tp_wallpaper";
	// アラーム
	public static final String TEMP_KEY_ALARM = "tp_alarm";
	// 電話帳
	public static final String TEMP_KEY_PHONE_DIRECTORY = "tp_phone_directory";
	// メール
	public static final String TEMP_KEY_SMS = "tp_sms";
	// twitter
	public static final String TEMP_KEY_TWITTER = "tp_twitter";
	// volume
	public static final String TEMP_KEY_VOLUME = "tp_volume";
	public static final String TEMP_KEY_CALL = "tp_volume";
	// wifi
	public static final String TEMP_KEY_WIFI = "tp_wifi";
	/**
	 * This path is computed once, when the class is first loaded: the external storage directory's
	 * path followed by the wallpaper subfolder, ending in a slash so that a file name can be
	 * appended.
	 */
	public static final String SD_PATH_WALLPAPER = Environment.getExternalStorageDirectory() + "/brabevo/wallpaper/";
	// RequestCode
	public static final int REQUEST_CODE_CLEAR = 2000;
	/**
	 * Request codes identify which started activity a result belongs to, so each one must stay
	 * distinct from the others.
	 */
	public static final int REQUEST_CODE_CLONE = 3000;

	// マーケットURL（amazon/googleShopping）
	public static final String URL_AMAZON_JP = "http://www.amazon.co.jp/s/ref=nb_sb_ss_i_0_3?field-keywords=nfc+tags";
	/**
	 * Marketplace search addresses in Japanese and English versions, for a store and a shopping
	 * search.
	 */
	public static final String URL_AMAZON_EN = "http://www.amazon.com/s/ref=nb_sb_ss_i_0_3?field-keywords=nfc+tags";
	public static final String URL_GOOGLE_SHOPPING_JP = "https://www.google.co.jp/search?hl=ja&tbm=shop&q=nfc+tags";
	public static final String URL_GOOGLE_SHOPPING_EN = "https://www.google.com/search?tbm=shop&q=nfc+tags";

	public static final int REQ_CD_BIT_LY = 10;
	/**
	 * Request codes for the two link shortening services, kept distinct from each other.
	 */
	public static final int REQ_CD_GOO_GL = 20;

	// XORエンコード用キー
	public static final byte XOR_KEY = (byte)0xFF;

	// tag画面アニメーション定数
	public static final int TAG_ANIM_LEFT_FROM_X = -50;
	/**
	 * Animation offsets come in mirrored pairs: the left pair goes from -50 to 120 and the right
	 * pair from 50 to -120.
	 */
	public static final int TAG_ANIM_LEFT_TO_X = 120;
	public static final int TAG_ANIM_RIGHT_FROM_X = 50;
	public static final int TAG_ANIM_RIGHT_TO_X = -120;

	/** 基本機能ID **/
	/* 電話・通話 */ public static final int BASIC_ID_CALL = 0;
	/* メール */ public static final int BASIC_ID_MAIL = 1;
	/* URL */ public static final int BASIC_ID_URL = 2;
	/* Twitter */ public static final int BASIC_ID_TWITTER = 3;
	/* Facebook */ public static final int BASIC_ID_FACEBOOK = 4;
	/* SMS */ public static final int BASIC_ID_SMS = 5;
	/* Bluetooth */ public static final int BASIC_ID_BLUETOOTH = 6;
	/* Wi-Fi */ public static final int BASIC_ID_WIFI = 7;
	/* スマートポスター */ public static final int BASIC_ID_SMART_POSTER = 8;
	/* URI */ public static final int BASIC_ID_URI = 9;
	/* アプリ */ public static final int BASIC_ID_APP = 10;
	/* 地図 */ public static final int BASIC_ID_MAP = 11;
	/* アドレス */ public static final int BASIC_ID_ADDRESS = 12;
	/* カレンダー */ public static final int BASIC_ID_CALENDER = 13;
	/* マップナビ */ public static final int BASIC_ID_MAP_NAVI = 14;
}
