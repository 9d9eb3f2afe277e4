/*
 * Static text helpers: they check for non-empty strings; cut out, remove or replace the text
 * between start and end markers; pad, shorten, split and join strings; read key=value lists;
 * insert thousands separators; turn six hex digits into three integers; and make a millisecond
 * clock string. Many of them first test their input with isString, so a null or empty source takes
 * a fixed fallback instead of throwing. The marker helpers in near_betweenString and
 * near_modificationBetweenString pair the first start with the first end after it, while
 * betweenString, removeBetweenString and modificationBetweenString pair the first start with the
 * last end. There are no fields, so calls share no state and need no order.
 */
package jp.solrirel.pwcamdemo.function;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Hashtable;

public class StringUtility {

	/**
	 * 文字列チェック
	 * 
	 * @param aValue
	 * @return
	 */
	public static boolean isString(String aValue) {
		boolean result = false;

		// True only for a non-null string of at least one character; a string made only of spaces
		// still counts.
		if (aValue != null && aValue.length() != 0)
			result = true;

		return result;
	}
	
	/**
	 * 文字列チェック ( 空白チェック )
	 * 
	 * @param aValue
	 * @return
	 */
	public static boolean isSpace(String aValue) {
		boolean flg = false;

		// Looks only for the plain space character; tabs or full-width spaces do not count, and
		// null or empty input gives false.
		if (isString(aValue) && aValue.indexOf(" ") != -1)
			flg = true;

		return flg;
	}
	
	public static String near_betweenString(String aSource, String aStart,
			String aEnd) {
		return near_betweenString(aSource, aStart, aEnd, 0);
	}

	/**
	 * The search for aStart begins at aSearch, and aEnd is sought only after that match, so
	 * "a[b]c[d]" with "[" and "]" gives "b", or "d" when aSearch is 4. The result is null when the
	 * source is null or empty or either marker is not found.
	 */
	public static String near_betweenString(String aSource, String aStart,
			String aEnd, int aSearch) {
		String betweenstring = null;

		if (isString(aSource)) {

			int findex = aSource.indexOf(aStart, aSearch);
			int eindex = -1;

			if (findex != -1) {
				// Moves past the start marker so that it is not part of the result and the end
				// search cannot match inside it.
				findex += aStart.length();
				eindex = aSource.indexOf(aEnd, findex);
			}

			if (findex != -1 && eindex != -1) {
				betweenstring = aSource.substring(findex, eindex);
			}
		}

		return betweenstring;
	}

	public static String near_removeBetweenString(String aSource,
			String aStart, String aEnd) {
		String betweenstring = null;

		if (isString(aSource)) {

			// Both markers are sought from the beginning on their own. The text from the first
			// aStart through the end of the first aEnd is dropped, so "x<a>y" with "<" and ">"
			// gives "xy"; if either marker is missing the source comes back unchanged.
			int findex = aSource.indexOf(aStart);
			int eindex = aSource.indexOf(aEnd);

			if (findex > -1 && eindex > -1) {
				String start_string = aSource.substring(0, findex);
				String end_string = aSource
						.substring(eindex + aEnd.length(), aSource.length());

				betweenstring = start_string + end_string;
			} else {
				betweenstring = aSource;
			}
		}

		return betweenstring;
	}
	
	public static String betweenString(String aSource, String aStart,
			String aEnd) {
		String betweenstring = null;
		if (isString(aSource)) {

			// Pairs the first aStart with the last aEnd, so repeated markers are taken in:
			// "(a(b)c)" with "(" and ")" gives "a(b)c". The start_index check turns away an aEnd
			// lying before the end of aStart, which would make substring throw, and leaves the
			// result null.
			int findex = aSource.indexOf(aStart);
			int eindex = aSource.lastIndexOf(aEnd);
			int start_index = findex + aStart.length();

			if (findex > -1 && eindex > -1 && start_index <= eindex) {
				betweenstring = aSource.substring(findex + aStart.length(),
						eindex);
			}
		}

		return betweenstring;
	}

	public static String removeString(String aSource, String aRemove) {
		String betweenstring = null;

		if (isString(aSource)) {

			// Only the first occurrence is removed, so removeString("a-b-c", "-") gives "ab-c".
			// When aRemove is absent, findex is -1 and the source is returned as is.
			int findex = aSource.indexOf(aRemove);
			int eindex = findex + aRemove.length();

			if (findex > -1 && eindex > -1) {
				String start_string = aSource.substring(0, findex);
				String end_string = aSource
						.substring(eindex, aSource.length());

				betweenstring = start_string + end_string;
			} else {
				betweenstring = aSource;
			}
		}

		return betweenstring;
	}

	public static String removeBetweenString(String aSource, String aStart,
			String aEnd) {
		String betweenstring = null;

		if (isString(aSource)) {

			int findex = aSource.indexOf(aStart);
			// Drops everything from the first aStart through the end of the last aEnd, so
			// "1[2]3[4]5" with "[" and "]" gives "15".
			int eindex = aSource.lastIndexOf(aEnd);

			if (findex > -1 && eindex > -1) {
				String start_string = aSource.substring(0, findex);
				String end_string = aSource
						.substring(eindex + aEnd.length(), aSource.length());

				betweenstring = start_string + end_string;
			} else {
				betweenstring = aSource;
			}
		}

		return betweenstring;
	}

	public static String near_modificationBetweenString(String aSource,
			String aModification, String aStart, String aEnd, boolean aFlg) {

		return near_modificationBetweenString(aSource, aModification, aStart,
				aEnd, aFlg, true);
	}

	public static String near_modificationBetweenString(String aSource,
			String aModification, String aStart, String aEnd, boolean aFlg,
			boolean aReplace_flg) {

		String betweenstring = null;

		if (isString(aSource)) {

			// With aReplace_flg true, both markers and the text between them give way to
			// aModification; with false, the markers stay. For "k=<1>;" with "<", ">" and "2" that
			// gives "k=2;" or "k=<2>;". With no pair, aFlg chooses between appending aModification
			// and returning the source unchanged, and a null or empty source yields aModification
			// itself.
			int findex = aSource.indexOf(aStart);
			int eindex = -1;

			if (findex > -1) {
				eindex = aSource.indexOf(aEnd, findex + aStart.length());
			}

			if (findex > -1 && eindex > -1) {
				String start_string = null;
				String end_string = null;

				// eindex now points just past aEnd; the branch that keeps the markers subtracts
				// the length back so that it starts at aEnd.
				eindex = eindex + aEnd.length();
				if (aReplace_flg) {
					start_string = aSource.substring(0, findex);
					end_string = aSource.substring(eindex, aSource.length());
				} else {
					start_string = aSource.substring(0,
							findex + aStart.length());
					end_string = aSource.substring(eindex - aEnd.length(),
							aSource.length());
				}

				betweenstring = start_string + aModification + end_string;
			} else if (aFlg) {
				betweenstring = aSource + aModification;
			} else {
				betweenstring = aSource;
			}
		} else {
			betweenstring = aModification;
		}

		return betweenstring;
	}

	public static String modificationBetweenString(String aSource,
			String aModification, String aStart, String aEnd, boolean aFlg) {

		return modificationBetweenString(aSource, aModification, aStart, aEnd,
				aFlg, true);
	}

	public static String modificationBetweenString(String aSource,
			String aModification, String aStart, String aEnd, boolean aFlg,
			boolean aReplace_flg) {

		String betweenstring = null;

		if (isString(aSource)) {

			// Pairs the first aStart with the last aEnd. Both flag branches keep the start marker,
			// and aReplace_flg only decides whether aEnd is dropped: "(a)(b)" with "(", ")" and
			// "x" gives "(x" for true and "(x)" for false.
			int findex = aSource.indexOf(aStart);
			int eindex = aSource.lastIndexOf(aEnd);

			if (findex > -1 && eindex > -1) {
				String start_string = null;
				String end_string = null;

				eindex = eindex + aEnd.length();
				if (aReplace_flg) {
					start_string = aSource.substring(0,
							findex + aStart.length());
					end_string = aSource.substring(eindex, aSource.length());
				} else {
					start_string = aSource.substring(0,
							findex + aStart.length());
					end_string = aSource.substring(eindex - aEnd.length(),
							aSource.length());
				}

				betweenstring = start_string + aModification + end_string;
			} else if (aFlg) {
				betweenstring = aSource + aModification;
			} else {
				betweenstring = aSource;
			}
		} else {
			betweenstring = aModification;
		}

		return betweenstring;
	}

	public static String repeatAddString(String aValue, String aRepeat,
			int aCount) {

		// Left-pads with one copy of aRepeat per missing character, so ("7", "0", 3) gives "007".
		// A value already at aCount characters or longer is cut to its first aCount characters,
		// and a null aValue throws.
		int length = aValue.length();

		if (length < aCount) {
			String value = "";
			int lengthcount = aCount - length;

			for (int count = 0; count < lengthcount; count++) {
				value = value + aRepeat;
			}

			return value + aValue;
		} else {
			return aValue.substring(0, aCount);
		}
	}

	public static Object[] AllTokenCheck(String aValue, String aToken) {
		ArrayList<String> array = new ArrayList<String>();

		// Splits on every aToken and keeps empty pieces at the start, between adjacent tokens and
		// at the end, so "a,,b," with "," gives "a", "", "b", "". A null aValue yields an empty
		// array.
		while (aValue != null) {
			int end = aValue.indexOf(aToken);
			if (end == -1) {
				array.add(aValue.substring(0, aValue.length()));
				break;
			}

			String tokenString = aValue.substring(0, end);
			if (tokenString.length() == 0)
				array.add("");
			else
				array.add(tokenString);

			// Skips the whole of aToken past the match.
			aValue = aValue.substring(end + aToken.length(), aValue.length());
		}

		return array.toArray();
	}

	public static String stringlimit(String aValue, int aLimit) {

		String limitstring = aValue;

		if (isString(aValue)) {

			int len = aValue.length();

			if (len > aLimit) {
				String a_str = null;
				String b_str = null;

				int a = 1;
				int b = 0;
				
				// Half of the room left after the three dots decides how much head to keep. For
				// aLimit 10 and "abcdefghijklmnop", value is 3.5, a is 3 (halves round down) and b
				// is 7, giving "abc...jklmnop". When value is 1 or less, only one head character
				// and no tail are kept.
				double value = (aLimit - 3) / 2.0;
				
				if( value > 1 ){
					a =  new BigDecimal(value).setScale(0, BigDecimal.ROUND_HALF_DOWN).intValue();
					b = aLimit - a;
				}

				a_str = aValue.substring(0, a);
				if (b > 0)
					b_str = aValue.substring(len - b);
				else
					b_str = "";

				limitstring = a_str + "..." + b_str;
			}
		}

		return limitstring;
	}

	public static String stringCut(String aValue, int aLimit, String aAdd_value) {
		String limitstring = aValue;

		// A null or empty suffix becomes five dots, so the two-argument form always marks a cut
		// with ".....".
		if (!isString(aAdd_value))
			aAdd_value = ".....";

		if (isString(limitstring)) {

			int len = limitstring.length();

			// Only values longer than aLimit are cut; the suffix follows the first aLimit
			// characters.
			if (len > aLimit) {
				limitstring = aValue.substring(0, aLimit) + aAdd_value;
			}
		}

		return limitstring;
	}

	public static String stringCut(String aValue, int aLimit) {

		return stringCut(aValue, aLimit, null);
	}

	public static Hashtable<Object, Object> stringValues(String aValue) {

		return stringValues(aValue, ",");
	}

	public static Hashtable<Object, Object> stringValues(String aValue,
			String aPunctuation) {

		// aPunctuation is a regular expression for String.split. Each piece needs text after "="
		// to be stored, so "a=1,b=2" gives a=1 and b=2. For "k=a=b" only "a" is kept, and a
		// repeated key overwrites the earlier one.
		String[] array = aValue.split(aPunctuation);
		Hashtable<Object, Object> valuetable = new Hashtable<Object, Object>();

		for (int count = 0; count < array.length; count++) {
			String value = array[count];
			if (StringUtility.isString(value)) {
				String[] valuearray = value.split("=");

				if (valuearray.length >= 2) {
					String key = valuearray[0];
					String remove_key = key + "=";

					value = value.substring(remove_key.length(),
							value.length());
					valuetable.put(valuearray[0], valuearray[1]);
				}
			}
		}

		return valuetable;
	}

	/**
	 * マネーフォーマット変換
	 * 
	 * @param aValue
	 * @return
	 */
	public static String numberFormat(String aValue) {
		String strNewNum = "";
		boolean blnMinus = false;

		// Null or empty input returns a single space, not an empty string.
		if (aValue == null || aValue.length() == 0)
			return " ";

		if (aValue.substring(0, 1).equals("-")) {
			aValue = aValue.substring(1, aValue.length());
			blnMinus = true;
		}

		// A decimal part is kept aside, so commas go only into the whole part.
		String strFraction = "";
		int point = aValue.indexOf(".");
		if (point != -1) {
			strFraction = aValue.substring(point);
			aValue = aValue.substring(0, point);
		}

		for (int i = 0; i < aValue.length(); i++) {
			// A comma follows a digit when a nonzero multiple of three digits comes after it.
			// "-1234567.89" has the whole part "1234567", which becomes "1,234,567", and the
			// result is "-1,234,567.89".
			if (aValue.length() - i > 1 && (aValue.length() - i) % 3 == 1)
				strNewNum = strNewNum
						+ aValue.substring(i, i + 1) + ",";
			else
				strNewNum = strNewNum + aValue.substring(i, i + 1);
		}
		strNewNum = strNewNum + strFraction;

		if (blnMinus)
			strNewNum = "-" + strNewNum;

		return strNewNum;
	}
	
	/*
	 * 16進数カラーを10進数カラーに変換
	 * ( HEX to Integer )
	 *
	 */
	public static Integer[] HexToInteger( String aValue ){
		// Reads the first six characters as three two-digit hex pairs, so "FF8000" gives 255, 128,
		// 0. A leading "#" is not stripped, and a shorter string throws.
		Integer value1 = Integer.parseInt(aValue.substring(0, 2), 16);
		Integer value2 = Integer.parseInt(aValue.substring(2, 4), 16);
		Integer value3 = Integer.parseInt(aValue.substring(4, 6), 16);
		Integer value[] = { value1, value2, value3 };
		return value;
	}
	
	/* 
	 * 文字列を結合するメソットです。
	 * 純粋に文字型のみ処理されます。
	 * 
	 */
	public static String join( String aSource, String aValue, String aJoinValue ){
		
		String joined;

		// The separator is used only when both parts are non-empty: join("a", "", "/") gives "a",
		// and two empty parts give "".
		if (isString(aSource)) {
			if (isString(aValue))
				joined = aSource + aJoinValue + aValue;
			else
				joined = aSource;
		} else {
			if (isString(aValue))
				joined = aValue;
			else
				joined = "";
		}

		return joined;
	}

	/**
	 * 改行コードで文字列を分割するロジック
	 * 
	 * @param aValue
	 * @return
	 */
	public static String[] splitList(String aValue) {
		String separator = "\n";
		// One separator is chosen for the whole text: CRLF if present, else CR, else LF. Text
		// mixing line ends is split only on the chosen one, and String.split drops trailing empty
		// lines.
		if (aValue.indexOf("\r\n") != -1)
			separator = "\r\n";
		else if (aValue.indexOf("\r") != -1)
			separator = "\r";

		return aValue.split(separator);
	}

	/**
	 * 現在時刻(ミリ秒)から文字列を生成
	 */
	public static String rundom() {

		try {
			// The short sleep makes two calls in a row less likely to read the same millisecond,
			// and an interruption is ignored. The result is the clock value as a decimal string.
			Thread.sleep(1);
		} catch (Exception e) {
		}

		long seed = System.currentTimeMillis();

		return Long.toString(seed);
	}
}
