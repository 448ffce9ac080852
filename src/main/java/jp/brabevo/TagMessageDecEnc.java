/*
 * Encodes a pattern's detail list from the database as a tab-separated string and decodes it back,
 * and applies a reversible byte transform tagged with a version byte. The encoded string starts
 * with a bitmask of detail ids, followed by the tags in list order. decodeTagMessage rebuilds
 * forms by walking the set bits from low to high and pairing each one with the next tag.
 * encryption and decryption dispatch on a type, and type 1 inverts every byte.
 */
package jp.brabevo;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import jp.brabevo.db.Dao;
import jp.brabevo.db.DataBaseHelper;
import jp.brabevo.db.PatternForm;

public class TagMessageDecEnc {
	private List<PatternForm> pdFormList = new ArrayList<PatternForm>();
	/**
	 * Reassigned on every encodeTagMessage call, and db is closed before that method returns.
	 */
	public SQLiteDatabase db;
	public Dao dao;
    
    // Format: bitmask of detail ids, then each tag, all separated by tabs
    public String encodeTagMessage(int patternId, Context context,boolean usePs){
		DataBaseHelper helper = new DataBaseHelper(context); 
		this.db = helper.getWritableDatabase(); 
		this.dao = new Dao(db);
		if(usePs){
    			pdFormList = dao.selectPatternDetailListPs(patternId);
		}else{
			pdFormList = dao.selectPatternDetailList(patternId);
		}
    		String retStr = null;
    		String patternStrTmp = "";
			int patternCode = 0;
        for (PatternForm form : pdFormList) {
        	// A null entry ends the list; any entries after it are ignored.
        	if(form == null){
        		break;
        	}
        		int id = form.getPatternDetailId();
        		String tag = form.getPatternDetailTag();
			// Example: details with id 0 and tag A, then id 2 and tag B, give 1|4 = 5 and the
			// result "5\tA\tB\t". Tags must not contain tabs, because decoding splits on them.
			patternCode = patternCode | (1 << id);
			if(patternStrTmp.equals("")){
				patternStrTmp = tag;
	    		}else{
	    			patternStrTmp =  patternStrTmp + "\t" + tag;
	    		}
        }
        // An empty list leaves the mask at 0 and returns null.
        if(patternCode != 0){
            retStr = String.valueOf(patternCode) + "\t" + patternStrTmp + "\t";
        }
        db.close();
    		return retStr;
    }
    
    /**
     * Example: "5\tA\tB\t" splits to ["5","A","B"], and bits 0 and 2 give forms (0, A) and (2, B).
     * Missing tags become "". A null string or a non-numeric mask yields an empty list.
     */
    public List<PatternForm> decodeTagMessage(String str){
    	List<PatternForm> pdFormList = new ArrayList<PatternForm>();
    	try{
    		String[] parts = str.split("\t");
    		int patternCode = Integer.parseInt(parts[0]);
	   	 	if(patternCode == 0){
	   	 		return pdFormList;
	   	 	}
	   	 	int seq = 0;
	   	 	for(int i = 0; i < 32; i++){
	   	 		// Once no higher bits remain, the shifted value is 0 and the loop stops early.
	   	 		int ch = (patternCode >> i) ;
	   	 		if(ch == 0){
	   	 			break;
	   	 		}
	   	 		if((ch & 0x01) != 0x00){
	   	 			seq++;
	   	 			
	   	 			PatternForm form = new PatternForm();
	   	 			form.setPatternDetailId(i);
	   	 			if(seq < parts.length){
	   	 				form.setPatternDetailTag(parts[seq]);
	   	 			}else{
	   	 				form.setPatternDetailTag("");
	   	 			}
	   	 			pdFormList.add(form);
	   	 		}
	   	 	}
    	}catch(Exception e){
    		return new ArrayList<PatternForm>();
    	}
    	return pdFormList;
    }
    
    public byte[] encryption(byte date[],int type){
	   	 // Any type other than 1 returns the same array unchanged.
	   	 byte ret[] = date;
	   	 if(date == null){
	   		 return null;
	   	 }
	   	 switch(type){
	   	 case 1:
	   		ret = encryptionVer1(date);
	   		 break;
	   	 }
	   	 return ret;
    }
    
    // Prefixes the version byte and inverts every data byte
    public static byte[] encryptionVer1(byte date[]){
    	// Example: {0x00, 0x0F} becomes {0x01, 0xFF, 0xF0}.
    	byte dateRet[] = new byte[date.length + 1];
    	int seq = 0;
    	dateRet[seq++] = (byte)1;
    	for(int i = 0 ; i < date.length ; i++){
    		dateRet[seq++] = (byte) ((~date[i]));
    	}
    	return dateRet;
    }
    
    public byte[] decryption(byte date[]){
   	 // The first byte is the version, so the input needs at least one byte; a version other than 1
   	 // returns the input unchanged, version byte included.
   	 int cipherType = date[0];
   	 byte data2[] = date;
	   	 switch(cipherType){
	   	 case 1:
	   		data2 = decryptionVer1(date);
	   		 break;
	   	 }
    		return data2;
    }
    
	/**
	 * Drops the version byte and inverts the rest, so {0x01, 0xFF, 0xF0} gives {0x00, 0x0F}; a
	 * one-byte input returns null.
	 */
	private byte[] decryptionVer1(byte date[]){
		byte dateRet[] = null;
		if(date.length>1){
			dateRet = new byte[date.length - 1];
		}
	    int i = 1;
	    for(; i < date.length; i++){
	    		dateRet[i-1] = (byte) ((~date[i]));
	    }
		return dateRet;
	}
    
}
