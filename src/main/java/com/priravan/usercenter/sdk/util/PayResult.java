/*
 * Pulls resultStatus and result out of the raw string once, in the constructor; memo is never
 * extracted, and the getters only return the stored values.
 */
package com.priravan.usercenter.sdk.util;

/**
 * The payment client's result string, "resultStatus={..};memo={..};result={..}". A null or
 * malformed string leaves the missing parts null.
 */
public class PayResult {
	private String resultStatus;
	private String result;

	public PayResult(String rawResult) {
		if (rawResult == null) {
			return;
		}
		resultStatus = getValue(rawResult, "resultStatus");
		result = getValue(rawResult, "result");
	}

	/**
	 * The text between "key={" and the "}" that ends the field ("};" or the last "}").
	 */
	private static String getValue(String raw, String key) {
		String prefix = key + "={";
		// Example: in "resultStatus={A};memo={};result={x}", resultStatus ends at the first "};"
		// and gives "A", while result has no "};" after it and ends at the last '}', giving "x".
		int start = raw.indexOf(prefix);
		if (start < 0) {
			return null;
		}
		start += prefix.length();
		// The first "};" after the value ends it, so a value that contains "};" is cut short
		// there.
		int end = raw.indexOf("};", start);
		if (end < 0) {
			end = raw.lastIndexOf('}');
		}
		// With no '}' at all, lastIndexOf gives -1 and the field is null; empty braces give "".
		if (end < start) {
			return null;
		}
		return raw.substring(start, end);
	}

	public String getResultStatus() {
		return resultStatus;
	}

	public String getResult() {
		return result;
	}
}
