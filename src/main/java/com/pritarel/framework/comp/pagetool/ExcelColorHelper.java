package com.pritarel.framework.comp.pagetool;

import org.apache.poi.hssf.util.HSSFColor;

public class ExcelColorHelper{
	
	// Each colon-separated component contributes its first two hex digits; one-digit components are zero-padded.
	public static String getHex (String strHex){
		
		// Null input throws NullPointerException, and empty input returns null.
		if(strHex.length() > 0){
		
			String[] arrayStr = strHex.split(":");
			
			strHex = "";
			for (int i = 0; i < arrayStr.length; i++){
				// Empty components, such as those from "::", are skipped and add nothing.
				if(arrayStr[i].length() > 0){
					if(arrayStr[i].length() < 2){
						strHex = strHex + "0" + arrayStr[i];
					}else{
						// Keeps the high byte of each four-digit channel: "0:6666:CCCC" becomes
						// "0066CC", and "C0C0:C0C0:C0C0" becomes "C0C0C0".
						strHex = strHex + arrayStr[i].substring(0,2);
					}
				}
			}
		}
		if (strHex.length() > 0){
			return strHex;
		}else{
			return null;
		}
	}
	
	public static String getHex (HSSFColor color){
		// A null colour goes through the empty-string path and yields null.
		return getHex(color == null ? "" :color.getHexString());
	}
	
	// Maps an Excel palette index to its colour; unknown indexes yield null.
	public static String getHex (int nColor){
		String strHex = "";
		
		if ( nColor == 31 )
			strHex = "CCCC:CCCC:FFFF" ;  
		if ( nColor == 30 )
			strHex = "0:6666:CCCC" ;
		if ( nColor == 29 )
			strHex = "FFFF:8080:8080" ;
		if ( nColor == 28 )
			strHex = "6666:0:6666" ;
		// Indexes 25 and 61 map to the same value.
		if ( nColor == 25 )
			strHex = "9999:3333:6666" ;
		if ( nColor == 26 )
			strHex = "FFFF:FFFF:CCCC" ;
		if ( nColor == 24 )
			strHex = "9999:9999:FFFF" ;
		if ( nColor == 9 )
			strHex = "FFFF:FFFF:FFFF" ;
		if ( nColor == 46 )
			strHex = "CCCC:9999:FFFF" ;
		if ( nColor == 44 )
			strHex = "9999:CCCC:FFFF" ;
		if ( nColor == 41 )
			strHex = "CCCC:FFFF:FFFF" ;
		if ( nColor == 42 )
			strHex = "CCCC:FFFF:CCCC" ;
		if ( nColor == 43 )
			strHex = "FFFF:FFFF:9999" ;
		if ( nColor == 47 )
			strHex = "FFFF:CCCC:9999" ;
		if ( nColor == 45 )
			strHex = "FFFF:9999:CCCC" ;
		if ( nColor == 22 )
			strHex = "C0C0:C0C0:C0C0" ;
		if ( nColor == 61 )
			strHex = "9999:3333:6666" ;
		if ( nColor == 40 )
			strHex = "0:CCCC:FFFF" ;
		if ( nColor == 15 )
			strHex = "0:FFFF:FFFF" ;
		if ( nColor == 11 )
			strHex = "0:FFFF:0" ;
		if ( nColor == 13 )
			strHex = "FFFF:FFFF:0" ; 
		if ( nColor == 51 )
			strHex = "FFFF:CCCC:0" ; 
		if ( nColor == 14 )
			strHex = "FFFF:0:FFFF" ; 
		if ( nColor == 55 )
			strHex = "9696:9696:9696" ; 
		if ( nColor == 20 )
			strHex = "8080:0:8080" ; 
		if ( nColor == 48 )
			strHex = "3333:6666:FFFF" ; 
		if ( nColor == 49 )
			strHex = "3333:CCCC:CCCC" ; 
		if ( nColor == 57 )
			strHex = "3333:9999:6666" ; 
		if ( nColor == 50 )
			strHex = "9999:CCCC:0" ; 
		if ( nColor == 52 )
			strHex = "FFFF:9999:0" ; 
		if ( nColor == 10 )
			strHex = "FFFF:0:0" ; 
		if ( nColor == 23 )
			strHex = "8080:8080:8080" ; 
		if ( nColor == 54 )
			strHex = "6666:6666:9999" ; 
		if ( nColor == 12 )
			strHex = "0:0:FFFF" ; 
		if ( nColor == 21 )
			strHex = "0:8080:8080" ; 
		if ( nColor == 17 )
			strHex = "0:8080:0" ; 
		if ( nColor == 19 )
			strHex = "8080:8080:0" ; 
		if ( nColor == 53 )
			strHex = "FFFF:6666:0" ; 
		if ( nColor == 16 )
			strHex = "8080:0:0" ; 
		if ( nColor == 63 )
			strHex = "3333:3333:3333" ; 
		if ( nColor == 62 )
			strHex = "3333:3333:9999" ; 
		if ( nColor == 18 )
			strHex = "0:0:8080" ; 
		if ( nColor == 56 )
			strHex = "0:3333:6666" ; 
		if ( nColor == 58 )
			strHex = "0:3333:0" ; 
		if ( nColor == 60 )
			strHex = "9999:3333:0" ; 
		if ( nColor == 8 )
			strHex = "0:0:0" ; 
		
		// Index 10 yields "FF0000" and index 8 yields "000000".
		return getHex(strHex);
	}
}
