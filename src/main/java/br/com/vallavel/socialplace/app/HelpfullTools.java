/*
 * Stateless static helpers used across the app: e-mail validation, trimming of edge spaces, R$
 * price formatting, SHA-256 hex hashing, an installed-package check, an input filter that limits
 * decimal digits, and a card-brand guess from the first digit. No method calls another or keeps
 * state.
 */
package br.com.vallavel.socialplace.app;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.Patterns;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HelpfullTools {

	public HelpfullTools() {}
	
	/**
	 * Validate an Email with its formatation.
	 * 
	 * @param target
	 *            can be an email in CharSequence format.
	 * 
	 * @return true if valid
	 */
	public static boolean isValidEmail(CharSequence target) {
		// A null target returns false instead of reaching the matcher.
		if (target == null) {
			return false;
		}
		return Patterns.EMAIL_ADDRESS.matcher(target).matches();
	}

	/**
	 * Eliminate the edge empty spaces caused by the soft keyboard
	 * 
	 * @param string
	 *            string that can be editted
	 */
	public static String eliminateEdgeEmptySpaces(String string) {
		// Only the space character counts as blank; tabs and newlines are kept. For example, "  ab
		// " gives start 2 and end 3, so the result is "ab".
		int start = 0, end = 0;

		for (int i = 0; i < string.length(); i++) {
			if (string.charAt(i) != ' ') {
				start = i;
				break;
			}
		}

		for (int i = string.length() - 1; i >= 0; i--) {
			if (string.charAt(i) != ' ') {
				end = i;
				break;
			}
		}

		// start equals end for empty input, a single character and all-space input, because both
		// loops then leave 0: "   " returns "", "" returns "", and "x" returns "x".
		if (start == end) {
			// found a case where, if user input only white spaces, when
			// compared with length(), will yield the wrong concatenated string
			return (string.length() > 0 && string.charAt(start) == ' ') ? "" : string.substring(start, end + (string.length() > 0 ? 1 : 0));
		}

		return string.substring(start, end + 1);
	}

	public static String getFormatedStringToCurrencyStandard(double price) {

		// Formatting uses the default locale; where that already gives a comma, no '.' is found
		// and the loop changes nothing. For example, 12.5 becomes "12.50" and then "R$ 12,50".
		String _number = String.format("%.2f", price);
		
		char[] _number_chars = _number.toCharArray();
		
		for(int j = 0; j < _number_chars.length; j++) {
			char _chars = _number_chars[j];
			
			switch (_chars) {
			case '.':
				_number_chars[j] = ',';
				break;
			
			default:
				break;
			}
		}
		
		_number = String.valueOf(_number_chars);
		
		
		return "R$ " + _number;
	}
	
	public static String computeSha256(String input) throws NoSuchAlgorithmException, UnsupportedEncodingException {
        MessageDigest mDigest = MessageDigest.getInstance("SHA-256");
        mDigest.reset();
        byte[] result = mDigest.digest(input.getBytes("UTF-8"));

        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < result.length; i++) {
            // Adding 0x100 forces three hex digits, and substring(1) drops the leading 1, which
            // zero-pads each byte: 0x0a becomes 266, then "10a", then "0a". The result is 64
            // lowercase hex characters.
            sb.append(Integer.toString((result[i] & 0xff) + 0x100, 16).substring(1));
        }

        return sb.toString();
    }

	public static boolean isPackageInstalled(String packagename, Context context) {
	    PackageManager pm = context.getPackageManager();
	    try {
	        pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
	        return true;
	    } catch (PackageManager.NameNotFoundException e) {
	        // A package that is not found is reported as not installed rather than raising an
	        // error.
	        return false;
	    }
	}
	
	public static class DecimalDigitsInputFilter implements InputFilter {
		    Pattern mPattern;
		    public DecimalDigitsInputFilter(int digitsBeforeZero,int digitsAfterZero) {
		        // A comma, not a dot, is the decimal separator the pattern accepts.
		        mPattern=Pattern.compile("[0-9]{0,"+digitsBeforeZero+"}+((\\,[0-9]{0,"+digitsAfterZero+"})?)||(\\,)?");
		    }
		    @Override
		    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
		    // Builds the text the field would hold after the edit; returning "" rejects the edit
		    // and null accepts it unchanged. With (5,2), "123,4" passes but "123,456" is refused.
		    String result = dest.subSequence(0, dstart).toString() + source.subSequence(start, end) + dest.subSequence(dend, dest.length());
		    Matcher matcher=mPattern.matcher(result);
		        if(!matcher.matches())
		            return "";
		        return null;
		    }
		}
	
	public static String creditCardBrandDetector(String number) {
		// Only the first character is checked: 4 gives VISA, 5 gives MASTERCARD, and anything
		// else, including empty input, gives "".
		if(number.length() == 0) return "";
		//VISA / MASTERCARD
		if(number.charAt(0) == '4') return "VISA";
		if(number.charAt(0) == '5') return "MASTERCARD";
		
		return "";
	}
	
}
