/*
 * Converts POI palette colours into strings of six hex digits such as "FF8080". The int overload
 * maps a palette index to a colon-separated string with four hex digits per channel, and the
 * HSSFColor overload uses the colour's getHexString. Both feed the String overload, which keeps
 * two digits per channel, and each of them returns null when nothing can be built.
 */
package com.pritarel.framework.comp.pagetool;

import org.apache.poi.hssf.util.HSSFColor;

public class ExcelColorHelper{
	
	// Each colon-separated component contributes its first two hex digits; one-digit components are zero-padded.
	public static String getHex (String strHex){
		
		// strHex must not be null, because length() is called before anything else.
		if(strHex.length() > 0){
		
			String[] arrayStr = strHex.split(":");
			
			// The input variable is reused as the accumulator. "FFFF:8080:8080" builds "FF" + "80"
			// + "80" = "FF8080", and "0:6666:CCCC" pads "0" to "00" to give "0066CC".
			strHex = "";
			for (int i = 0; i < arrayStr.length; i++){
				// Empty components are skipped, so inputs like "::" or "" leave the result empty
				// and the method returns null.
				if(arrayStr[i].length() > 0){
					if(arrayStr[i].length() < 2){
						strHex = strHex + "0" + arrayStr[i];
					}else{
						// Only the first two digits, the high byte of a four-digit channel, are
						// kept: "C0C0" becomes "C0".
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
		// A null colour becomes "", which the String overload turns into null.
		return getHex(color == null ? "" :color.getHexString());
	}
	
	// Maps an Excel palette index to its colour; unknown indexes yield null.
	public static String getHex (int nColor){
		// The checks below are plain ifs, not else-ifs, so every comparison runs. If two constants
		// ever share an index, the later assignment wins.
		String strHex = "";
		
		// For example, "CCCC:CCCC:FFFF" is reduced by the String overload to "CCCCFF".
		if ( nColor == HSSFColor.LIGHT_CORNFLOWER_BLUE.index )
			strHex = "CCCC:CCCC:FFFF" ;  
		if ( nColor == HSSFColor.ROYAL_BLUE.index )
			strHex = "0:6666:CCCC" ;
		if ( nColor == HSSFColor.CORAL.index )
			strHex = "FFFF:8080:8080" ;
		if ( nColor == HSSFColor.ORCHID.index )
			strHex = "6666:0:6666" ;
		// Both indexes of PLUM map to the same value.
		if ( nColor == HSSFColor.PLUM.index2 )
			strHex = "9999:3333:6666" ;
		if ( nColor == HSSFColor.LEMON_CHIFFON.index )
			strHex = "FFFF:FFFF:CCCC" ;
		if ( nColor == HSSFColor.CORNFLOWER_BLUE.index )
			strHex = "9999:9999:FFFF" ;
		if ( nColor == HSSFColor.WHITE.index )
			strHex = "FFFF:FFFF:FFFF" ;
		if ( nColor == HSSFColor.LAVENDER.index )
			strHex = "CCCC:9999:FFFF" ;
		if ( nColor == HSSFColor.PALE_BLUE.index )
			strHex = "9999:CCCC:FFFF" ;
		if ( nColor == HSSFColor.LIGHT_TURQUOISE.index )
			strHex = "CCCC:FFFF:FFFF" ;
		if ( nColor == HSSFColor.LIGHT_GREEN.index )
			strHex = "CCCC:FFFF:CCCC" ;
		if ( nColor == HSSFColor.LIGHT_YELLOW.index )
			strHex = "FFFF:FFFF:9999" ;
		if ( nColor == HSSFColor.TAN.index )
			strHex = "FFFF:CCCC:9999" ;
		if ( nColor == HSSFColor.ROSE.index )
			strHex = "FFFF:9999:CCCC" ;
		// The grey entries use the same format: "C0C0:C0C0:C0C0" becomes "C0C0C0", and
		// "9696:9696:9696" becomes "969696".
		if ( nColor == HSSFColor.GREY_25_PERCENT.index )
			strHex = "C0C0:C0C0:C0C0" ;
		if ( nColor == HSSFColor.PLUM.index )
			strHex = "9999:3333:6666" ;
		if ( nColor == HSSFColor.SKY_BLUE.index )
			strHex = "0:CCCC:FFFF" ;
		if ( nColor == HSSFColor.TURQUOISE.index )
			strHex = "0:FFFF:FFFF" ;
		if ( nColor == HSSFColor.BRIGHT_GREEN.index )
			strHex = "0:FFFF:0" ;
		if ( nColor == HSSFColor.YELLOW.index )
			strHex = "FFFF:FFFF:0" ; 
		if ( nColor == HSSFColor.GOLD.index )
			strHex = "FFFF:CCCC:0" ; 
		if ( nColor == HSSFColor.PINK.index )
			strHex = "FFFF:0:FFFF" ; 
		if ( nColor == HSSFColor.GREY_40_PERCENT.index )
			strHex = "9696:9696:9696" ; 
		if ( nColor == HSSFColor.VIOLET.index )
			strHex = "8080:0:8080" ; 
		if ( nColor == HSSFColor.LIGHT_BLUE.index )
			strHex = "3333:6666:FFFF" ; 
		if ( nColor == HSSFColor.AQUA.index )
			strHex = "3333:CCCC:CCCC" ; 
		if ( nColor == HSSFColor.SEA_GREEN.index )
			strHex = "3333:9999:6666" ; 
		if ( nColor == HSSFColor.LIME.index )
			strHex = "9999:CCCC:0" ; 
		if ( nColor == HSSFColor.LIGHT_ORANGE.index )
			strHex = "FFFF:9999:0" ; 
		if ( nColor == HSSFColor.RED.index )
			strHex = "FFFF:0:0" ; 
		if ( nColor == HSSFColor.GREY_50_PERCENT.index )
			strHex = "8080:8080:8080" ; 
		if ( nColor == HSSFColor.BLUE_GREY.index )
			strHex = "6666:6666:9999" ; 
		if ( nColor == HSSFColor.BLUE.index )
			strHex = "0:0:FFFF" ; 
		if ( nColor == HSSFColor.TEAL.index )
			strHex = "0:8080:8080" ; 
		if ( nColor == HSSFColor.GREEN.index )
			strHex = "0:8080:0" ; 
		if ( nColor == HSSFColor.DARK_YELLOW.index )
			strHex = "8080:8080:0" ; 
		if ( nColor == HSSFColor.ORANGE.index )
			strHex = "FFFF:6666:0" ; 
		if ( nColor == HSSFColor.DARK_RED.index )
			strHex = "8080:0:0" ; 
		if ( nColor == HSSFColor.GREY_80_PERCENT.index )
			strHex = "3333:3333:3333" ; 
		if ( nColor == HSSFColor.INDIGO.index )
			strHex = "3333:3333:9999" ; 
		if ( nColor == HSSFColor.DARK_BLUE.index )
			strHex = "0:0:8080" ; 
		if ( nColor == HSSFColor.DARK_TEAL.index )
			strHex = "0:3333:6666" ; 
		if ( nColor == HSSFColor.DARK_GREEN.index )
			strHex = "0:3333:0" ; 
		if ( nColor == HSSFColor.BROWN.index )
			strHex = "9999:3333:0" ; 
		if ( nColor == HSSFColor.BLACK.index )
			strHex = "0:0:0" ; 
		
		// RED yields "FF0000" and BLACK yields "000000".
		return getHex(strHex);
	}
}
