/*
 * Holds one NdefMessage in a process-wide singleton so the read screen can pass the captured
 * message to the write screen.
 */
package jp.brabevo;

import android.nfc.NdefMessage;

public class TagGlobalData {
	private static TagGlobalData instance = new TagGlobalData();
	NdefMessage msg = null;
	private TagGlobalData(){
		
	}
	public static TagGlobalData getInstance(){
		return instance;
	}
    public void setNdefMessage(NdefMessage msg){
    	this.msg =  msg;
    }
    public NdefMessage getNdefMessage(){
    	return msg;
    }
}
