/*
 * Converts between the field values of each basic tag form and the single URI string written to a
 * tag or read back from it: tel:, sms:, mailto:, map and route URLs, and Facebook or Twitter
 * profile URLs. Each writeConvert method takes the fields in a fixed order and returns "" when
 * every field is empty or no field is passed. Each readConvert method strips the fixed prefix and
 * splits on the separators its matching writer inserts, returning the fields in that same order.
 */
package jp.brabevo;

public class BasicTagConverter {
	//Call
	public static String writeConvertCall(String... p){
		// Example: writeConvertCall("") finds no non-empty value and returns "". A call with no
		// arguments also returns "" because the loop never runs.
		boolean flg = false;
		for(int i=0;i<p.length;i++){
			if(!"".equals(p[i])){
				flg = true;
				break;
			}
		}

		if(!flg){
			return "";
		}

		String s = "tel:";
		// Only p[0] is used; any later values only affect the empty check above.
		s = s + p[0];
		return s;
	}

	public static String[] readConvertCall(String data){
		String[] s2 = new String[1];
		// replace removes every "tel:" in the string, not only the leading one.
		s2[0] = data.replace("tel:", "");

		return s2;
	}

	public static String writeConvertSms(String... p){
		boolean flg = false;
		for(int i=0;i<p.length;i++){
			if(!"".equals(p[i])){
				flg = true;
				break;
			}
		}

		if(!flg){
			return "";
		}

		// Example: ("090", "hi") gives "sms:090?body=hi".
		String s = "sms:";
		s = s + p[0];
		s = s + "?";
		s = s + "body=";
		s = s + p[1];
		return s;
	}

	public static String[] readConvertSms(String data){
		// Example: "sms:090?body=hi" splits into "sms:090" and "body=hi", and the result is
		// {"090", "hi"}.
		String[] s1 = data.split("\\?");//sms:?body=
		String[] s2 = new String[2];
		
		s2[0] = s1[0];
		s2[0] = s2[0].replace("sms:", "");
		s2[1] = s1[1];
		s2[1] = s2[1].replace("body=", "");

		return s2;
	}

	//Map
	public static String writeConvertMap(String... p){
		boolean flg = false;
		for(int i=0;i<p.length;i++){
			if(!"".equals(p[i])){
				flg = true;
				break;
			}
		}

		if(!flg){
			return "";
		}

		String s = "";
		String place = p[0];
		String lat = p[1];
		String lng = p[2];

		// Example: ("Tokyo", "35.6", "139.7") gives "...?q=Tokyo&ll=35.6,139.7", and ("", "35.6",
		// "139.7") gives "...?q=35.6,139.7". An empty place with only one coordinate returns ""
		// even though the empty check passed.
		if(!"".equals(place)){
			s = "http://maps.google.co.jp/maps?q=";
			s = s + place;
			if(!"".equals(lat)&&!"".equals(lng)){
				s = s + "&ll=";
				s = s + lat;
				s = s + ",";
				s = s + lng;
			}
		}else{
			if(!"".equals(lat)&&!"".equals(lng)){
				s = "http://maps.google.co.jp/maps?q=";
				s = s + lat;
				s = s + ",";
				s = s + lng;
			}
		}
		return s;
	}

	public static String[] readConvertMap(String data){

		String[] dataText = {"", "", ""};

		// Without "&ll=", a comma marks coordinates: "35.6,139.7" gives {"", "35.6", "139.7"}, and
		// anything else becomes the place. With "&ll=", the left part is the place and the right
		// part is split into latitude and longitude.
		data = data.replace("http://maps.google.co.jp/maps?q=", "");

		String[] d = data.split("&ll=");

		if(d.length==1){
			String[] ds = d[0].split(",");

			if(ds.length ==1){
				dataText[0] = ds[0];
			}else{
				dataText[1] = ds[0];
				dataText[2] = ds[1];
			}
		}else{
			dataText[0] = d[0];
			String[] ds = d[1].split(",");
			dataText[1] = ds[0];
			dataText[2] = ds[1];
		}
		return dataText;
	}

	//MapNavi
	public static String writeConvertMapNavi(String... p){
		boolean flg = false;
		for(int i=0;i<p.length;i++){
			if(!"".equals(p[i])){
				flg = true;
				break;
			}
		}

		if(!flg){
			return "";
		}

		// The form readConvertMapNavi reads. Example: {"1","2","3","4","r"} gives
		// "...?saddr=1,2&daddr=3,4&dirflg=r".
		String s = "http://maps.google.co.jp/maps?saddr=";
		s = s + p[0];
		s = s + ",";
		s = s + p[1];
		s = s + "&daddr=" + p[2] + "," + p[3];
		// The dirflg parameter is added only when p[4] is non-empty; the reader returns "" in that
		// slot when it is absent.
		s = s + ("".equals(p[4]) ? "" : "&dirflg=" + p[4]);
		return s;
	}

	public static String[] readConvertMapNavi(String data){

		String[] dataText = {"", "", "", "", ""};
		data = data.replace("http://maps.google.co.jp/maps?saddr=", "");

		// Example: after the prefix is removed, "1,2&daddr=3,4&dirflg=r" gives mainData {"1,2",
		// "3,4&dirflg=r"}, subData2 {"3", "4&dirflg=r"} and subData3 {"4", "r"}. The result is
		// {"1", "2", "3", "4", "r"}.
		String[] mainData = data.split("&daddr=");
		String[] subData1 = mainData[0].split(",");
		String[] subData2 = mainData[1].split(",");
		String[] subData3 = subData2[1].split("&dirflg=");

		dataText[0] = subData1[0];
		dataText[1] = subData1[1];
		dataText[2] = subData2[0];

		if(subData3.length ==1){
			dataText[3] = subData3[0];
		}else{
			dataText[3] = subData3[0];
			dataText[4] = subData3[1];
		}
		return dataText;
	}

	//Facebook
	public static String writeConvertFb(String... p){
		boolean flg = false;
		for(int i=0;i<p.length;i++){
			if(!"".equals(p[i])){
				flg = true;
				break;
			}
		}

		if(!flg){
			return "";
		}

		String s = "http://facebook.com/";
		s = s + p[0];
		return s;
	}

	public static String[] readConvertFb(String data){

		// Everything after the prefix is returned as the single field.
		data = data.replace("http://facebook.com/", "");
		String[] dataText = new String[1];
		dataText[0] = data;

		return dataText;
	}
	
	//Twitter
	public static String writeConvertTwt(String... p){
		boolean flg = false;
		for(int i=0;i<p.length;i++){
			if(!"".equals(p[i])){
				flg = true;
				break;
			}
		}

		if(!flg){
			return "";
		}

		String s = "http://twitter.com/";
		s = s + p[0];
		return s;
	}

	public static String[] readConvertTwt(String data){

		data = data.replace("http://twitter.com/", "");
		String[] dataText = new String[1];
		dataText[0] = data;

		return dataText;
	}

	//Mail
	public static String writeConvertMail(String... p){
		boolean flg = false;
		for(int i=0;i<p.length;i++){
			if(!"".equals(p[i])){
				flg = true;
				break;
			}
		}

		if(!flg){
			return "";
		}

		// All four query keys are always written, even when empty, so readConvertMail can find
		// them by position. Example: ("a@x", "", "", "Hi", "Yo") gives
		// "mailto:a@x?cc=&bcc=&subject=Hi&body=Yo".
		String s = "mailto:";
		s = s + p[0];
		s = s + "?";
		s = s + "cc=";
		s = s + p[1];
		s = s + "&";
		s = s + "bcc=";
		s = s + p[2];
		s = s + "&";
		s = s + "subject=";
		s = s + p[3];
		s = s + "&";
		s = s + "body=";
		s = s + p[4];
		return s;
	}

	public static String[] readConvertMail(String data){

		data = data.replace("mailto:", "");
		String[] subData = data.split("\\?");

		// The parts are read by position in the writer's order: cc, bcc, subject, body.
		// replaceFirst then drops each key name.
		String[] mailData = subData[1].split("&");
		
		String info  = subData[0];
		String cc 	  = mailData[0].replaceFirst("cc=","");
		String bcc 	  = mailData[1].replaceFirst("bcc=","");
		String title = mailData[2].replaceFirst("subject=","");
		String body = mailData[3].replaceFirst("body=","");

		String[] dataText = new String[5];
		dataText[0] = info;
		dataText[1] = cc;
		dataText[2] = bcc;
		dataText[3] = title;
		dataText[4] = body;

		return dataText;
	}
}
