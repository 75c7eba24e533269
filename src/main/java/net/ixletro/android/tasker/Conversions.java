/*
 * Converts a text value by a numbered function: byte and unit scaling, date and epoch-second
 * conversions, HTML to text, URL and Base64 coding, base 2 and 16, MD5 and SHA-1 hex digests, and
 * case changes. Decimal results pass through number and epoch inputs through seconds; parse errors
 * are not caught here and reach the caller of convert.
 */
package net.ixletro.android.tasker;

import android.text.Html;
import android.util.Base64;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The conversions of a value that ActionSpecs.conversionFunctions names, by their index there.
 * Dates are local: yyyy-MM-dd HH:mm:ss, and the medium and long forms of the locale.
 */
final class Conversions
{
	private static final String DATETIME = "yyyy-MM-dd HH:mm:ss";

	/**
	 * Null for an index that the list does not hold.
	 */
	static String convert (String value, int function) throws Exception
	{
		switch (function)
		{
			// 1536 bytes gives 1536 / 1024 = 1.5.
			case 0: return number (Double.parseDouble (value) / 1024);
			case 1: return number (Double.parseDouble (value) / (1024 * 1024));
			// The int product is 1073741824, within int range, so it does not overflow.
			case 2: return number (Double.parseDouble (value) / (1024 * 1024 * 1024));
			// Parses the date-time in the default time zone and gives epoch seconds, milliseconds
			// dropped by the integer division.
			case 3: return String.valueOf (new SimpleDateFormat (DATETIME, Locale.US).parse (value).getTime () / 1000);
			case 4: return new SimpleDateFormat (DATETIME, Locale.US).format (seconds (value));
			case 5: return DateFormat.getDateTimeInstance (DateFormat.MEDIUM, DateFormat.MEDIUM).format (seconds (value));
			case 6: return DateFormat.getDateTimeInstance (DateFormat.LONG, DateFormat.LONG).format (seconds (value));
			case 7: return Html.fromHtml (value, Html.FROM_HTML_MODE_LEGACY).toString ().trim ();
			// Celsius to Fahrenheit: 100 gives 100 * 9 / 5 + 32 = 212.
			case 8: return number (Double.parseDouble (value) * 9 / 5 + 32);
			case 9: return number ((Double.parseDouble (value) - 32) * 5 / 9);
			case 10: return number (Double.parseDouble (value) / 2.54);
			case 11: return number (Double.parseDouble (value) * 2.54);
			case 12: return number (Double.parseDouble (value) / 0.3048);
			case 13: return number (Double.parseDouble (value) * 0.3048);
			case 14: return number (Double.parseDouble (value) / 0.45359237);
			case 15: return number (Double.parseDouble (value) * 0.45359237);
			case 16: return number (Double.parseDouble (value) / 1.609344);
			case 17: return number (Double.parseDouble (value) * 1.609344);
			case 18: return URLDecoder.decode (value, "UTF-8");
			case 19: return URLEncoder.encode (value, "UTF-8");
			// Binary to decimal: 101 gives 5; other digits throw NumberFormatException.
			case 20: return String.valueOf (Long.parseLong (value, 2));
			case 21: return Long.toBinaryString (Long.parseLong (value));
			case 22: return String.valueOf (Long.parseLong (value, 16));
			// Negative values come out in two's complement: -1 gives ffffffffffffffff.
			case 23: return Long.toHexString (Long.parseLong (value));
			case 24: return Base64.encodeToString (value.getBytes (StandardCharsets.UTF_8), Base64.NO_WRAP);
			case 25: return new String (Base64.decode (value, Base64.DEFAULT), StandardCharsets.UTF_8);
			case 26: return digest ("MD5", value);
			case 27: return digest ("SHA-1", value);
			case 28: return value.toLowerCase ();
			case 29: return value.toUpperCase ();
			// Only the first char is raised; an empty value is returned as is, since substring (0,
			// 1) on it would throw.
			case 30: return value.isEmpty () ? value : value.substring (0, 1).toUpperCase () + value.substring (1);
			default: return null;
		}
	}

	private static Date seconds (String value)
	{
		// Epoch seconds to milliseconds for Date: 60 gives 60000.
		return new Date (Long.parseLong (value) * 1000);
	}

	/**
	 * At most two decimals, without trailing zeros.
	 */
	private static String number (double value)
	{
		// BigDecimal takes the exact binary value before rounding half up to two decimals, so
		// 1.005, stored just below it, gives 1; 2.50 strips to 2.5, and toPlainString writes 212
		// rather than 2.12E+2.
		return new BigDecimal (value).setScale (2, RoundingMode.HALF_UP).stripTrailingZeros ().toPlainString ();
	}

	private static String digest (String algorithm, String value) throws Exception
	{
		StringBuilder hex = new StringBuilder ();
		for (byte b : MessageDigest.getInstance (algorithm).digest (value.getBytes (StandardCharsets.UTF_8)))
			hex.append (String.format ("%02x", b));
		return hex.toString ();
	}
}
