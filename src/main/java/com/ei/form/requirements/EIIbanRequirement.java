/*
 * Validates an IBAN. After stripping spaces and upper-casing, the first two characters must be a
 * country key in the table and the total length must equal that country's value. The text must
 * contain only letters and digits, and the mod-97 checksum must be 1. The checksum moves the first
 * four characters to the end, turns each letter into a two-digit number, and reduces the digit
 * string in pieces. The same table serves the BIC requirement through getStateCode.
 */
package com.ei.form.requirements;

import com.ei.form.error.EIFormError;
import com.ei.utils.Log;

import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class EIIbanRequirement extends EIRequirement {

	public static final int ERROR_NULL = 1;

	public static final int ERROR_BAD_LENGTH = 2;

	public static final int ERROR_BAD_REMAINDER = 3;
    
    /**
     * Maps two-letter country keys to the exact IBAN length accepted for each. It is wrapped
     * unmodifiable once filled, so callers of getStateCode cannot change it.
     */
    private static Map<String, Integer> stateCode = new HashMap<String, Integer>();
    static
    {
        Map<String, Integer> temp = new HashMap<String, Integer>();
        
        temp.put("AL", 28);
        temp.put("AD", 24);
        temp.put("AT", 20);
        temp.put("AZ", 28);
        temp.put("BH", 22);
        temp.put("BE", 16);
        temp.put("BA", 20);
        temp.put("BR", 29);
        temp.put("BG", 22);
        temp.put("CR", 21);
        temp.put("HR", 21);
        temp.put("CY", 28);
        temp.put("CZ", 24);
        temp.put("DK", 18);
        temp.put("DO", 28);
        temp.put("EE", 20);
        temp.put("FO", 18);
        temp.put("FI", 18);
        temp.put("FR", 27);
        temp.put("GE", 22);
        temp.put("DE", 22);
        temp.put("GI", 23);
        temp.put("GR", 27);
        temp.put("GL", 18);
        temp.put("GT", 28);
        temp.put("HU", 28);
        temp.put("IS", 26);
        temp.put("IE", 22);
        temp.put("IL", 23);
        temp.put("IT", 27);
        temp.put("JO", 30);
        temp.put("KZ", 20);
        temp.put("KW", 30);
        temp.put("LV", 21);
        temp.put("LB", 28);
        temp.put("LI", 21);
        temp.put("LT", 20);
        temp.put("LU", 20);
        temp.put("MK", 19);
        temp.put("MT", 31);
        temp.put("MR", 27);
        temp.put("MU", 30);
        temp.put("MC", 27);
        temp.put("MD", 24);
        temp.put("ME", 22);
        temp.put("NL", 18);
        temp.put("NO", 15);
        temp.put("PK", 24);
        temp.put("PS", 29);
        temp.put("PL", 28);
        temp.put("PT", 25);
        temp.put("QA", 29);
        temp.put("SM", 27);
        temp.put("SA", 24);
        temp.put("RS", 22);
        temp.put("SK", 24);
        temp.put("SI", 19);
        temp.put("ES", 24);
        temp.put("SE", 24);
        temp.put("CH", 21);
        temp.put("TN", 24);
        temp.put("TR", 26);
        temp.put("AE", 23);
        temp.put("GB", 22);
        temp.put("VG", 24);
        
        stateCode =   Collections.unmodifiableMap(temp);
    }
    
    /**
     * Package-private so that other requirements in this package, such as the BIC check, can look
     * up country keys.
     */
    static Map<String, Integer> getStateCode(){
        return stateCode;
    }

	public boolean isObjectValid(final Object object, final EIFormError error) {
		boolean isValid = false;
		if (object == null) {
			error.setRequirementNotMet(this);
			error.getErrorCodes().add(ERROR_NULL);
		} else {
			final String input = object.toString().replace(" ", "").toUpperCase(Locale.getDefault());
			if (!checkLength(input)) {
				error.setRequirementNotMet(this);
				error.getErrorCodes().add(ERROR_BAD_LENGTH);
			} else if (!input.matches("[A-Z0-9]+")) {
				error.setRequirementNotMet(this);
				error.getErrorCodes().add(ERROR_BAD_REMAINDER);
			} else {
				// The rearranged string has at least 15 digits, because the shortest accepted
				// length is 15 and each letter becomes two digits. So the first 9-digit slice
				// below always exists, and the do-while is right to run at least once.
				StringBuilder sb = convertChar(input.toCharArray());
                Log.d("Rearrenged IBAN: " + sb.toString());
                // mod-97 checksum computed piecewise so the numbers fit in a long
                long N = Long.valueOf(sb.substring(0, 9));
                long remainder = N % 97;
                Log.d("N is: "+N+" ; and remainder is: "+remainder);
                int startIndex = 9;
                do{
                    // Each step appends up to 7 more digits to the previous remainder. The
                    // remainder is below 97, so N never exceeds 9 digits. Example: remainder 45
                    // and next digits "1234567" give N = 45 × 10^7 + 1234567 = 451234567. For a
                    // 20-digit string, the first step reads digits 9-15 and the second only the
                    // last 4.
                    int nbOflastChar = Math.min(startIndex + 7, sb.length()) - startIndex;
                    N = (long) Math.pow(10, nbOflastChar) * remainder + Long.valueOf(sb.substring(startIndex, startIndex + nbOflastChar));
                    remainder = N % 97;         
                    Log.d("N is: "+N+" ; and remainder is: "+remainder);
                    startIndex+=7;
                } while(startIndex < sb.length());
                Log.i("last remainder is: "+remainder);
                if(remainder == 1){
                    isValid = true;
                }else{
                    error.setRequirementNotMet(this);
                    error.getErrorCodes().add(ERROR_BAD_REMAINDER);
                }
			}
		}
		return isValid;
	}

	/**
	 * Rejects text shorter than 2 characters, or with an unknown country key, before comparing
	 * lengths; for example, text starting "NO" passes only at exactly 15 characters.
	 */
	private boolean checkLength(final String input) {
        return (input.length() >= 2 && stateCode.containsKey(input.substring(0, 2)))?
                 (input.length() == stateCode.get(input.substring(0, 2))) : false;
	}
    
    /**
     * Emits characters 4 onward, then characters 0-3, so "AB12XYZ" yields "333435" followed by
     * "101112". The initial capacity is only a size hint; the builder grows as letters add digits.
     */
    private StringBuilder convertChar(char[] chars){
        StringBuilder sb = new StringBuilder(chars.length + 2);
        int i;
        for(i = 4; i < chars.length; i++){
            replaceCharByDigit(sb, chars[i]);
        }
        for(i = 0; i < 4; i++){
            replaceCharByDigit(sb, chars[i]);
        }
        return sb;
    }
    
    /**
     * Letters A-Z map to 10-35; any other character, which after the regex check is always a
     * digit, is appended unchanged.
     */
    private void replaceCharByDigit(StringBuilder sb, char c){
        if(c == 'A'){
            sb.append("10");
        }else if(c == 'B'){
            sb.append("11");
        }else if(c == 'C'){
            sb.append("12");
        }else if(c == 'D'){
            sb.append("13");
        }else if(c == 'E'){
            sb.append("14");
        }else if(c == 'F'){
            sb.append("15");
        }else if(c == 'G'){
            sb.append("16");
        }else if(c == 'H'){
            sb.append("17");
        }else if(c == 'I'){
            sb.append("18");
        }else if(c == 'J'){
            sb.append("19");
        }else if(c == 'K'){
            sb.append("20");
        }else if(c == 'L'){
            sb.append("21");
        }else if(c == 'M'){
            sb.append("22");
        }else if(c == 'N'){
            sb.append("23");
        }else if(c == 'O'){
            sb.append("24");
        }else if(c == 'P'){
            sb.append("25");
        }else if(c == 'Q'){
            sb.append("26");
        }else if(c == 'R'){
            sb.append("27");
        }else if(c == 'S'){
            sb.append("28");
        }else if(c == 'T'){
            sb.append("29");
        }else if(c == 'U'){
            sb.append("30");
        }else if(c == 'V'){
            sb.append("31");
        }else if(c == 'W'){
            sb.append("32");
        }else if(c == 'X'){
            sb.append("33");
        }else if(c == 'Y'){
            sb.append("34");
        }else if(c == 'Z'){
            sb.append("35");
        }else{
            sb.append(c);
        }
    }
}
