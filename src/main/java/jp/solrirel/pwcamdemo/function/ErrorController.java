/*
 * Collects error messages in order. add keeps only values that StringUtility.isString accepts,
 * with an optional prefix, isError reports whether any were kept, reset starts a new empty list,
 * and toString renders each message on its own line.
 */
package jp.solrirel.pwcamdemo.function;

import java.util.ArrayList;

public class ErrorController {

	private ArrayList<String> objects = null;

	public ErrorController() {

		objects = new ArrayList<String>();

	}

	public void reset() {

		objects = new ArrayList<String>();

	}

	public boolean isError() {

		return !(objects == null || objects.size() == 0);

	}

	public void add(String aValue) {

		if (StringUtility.isString(aValue)) {

			objects.add(aValue);

		}

	}

	public void add(String aAppend, String aValue) {

		if (StringUtility.isString(aValue)) {

			objects.add(aAppend + aValue);

		}

	}

	public String toString() {

		String value = "";
		String data = null;

		for (int count = 0; count < objects.size(); count++) {

			data = objects.get(count);
			// Each message becomes a line starting with "☆ " and ending with a newline; an empty
			// list gives "".
			value += "☆ "+data + "\n";

		}

		return value;

	}

}
