// Stand-in helper for the game server stand-in: a tiny JSON reader and writer on the plain JDK (objects keep their key order).
package standin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Json {
	private final String mText;
	private int mPos;

	private Json(String pText) {
		mText = pText;
	}

	// Objects become LinkedHashMap, arrays ArrayList, numbers Long or Double.
	static Object parse(String pText) {
		Json json = new Json(pText);
		Object value = json.value();
		if (json.skip() != -1) {
			throw json.error();
		}
		return value;
	}

	static String write(Object pValue) {
		StringBuilder out = new StringBuilder();
		write(pValue, out);
		return out.toString();
	}

	private static void write(Object pValue, StringBuilder pOut) {
		if (pValue instanceof Map) {
			pOut.append('{');
			String separator = "";
			for (Map.Entry<?, ?> entry : ((Map<?, ?>) pValue).entrySet()) {
				pOut.append(separator);
				write(String.valueOf(entry.getKey()), pOut);
				pOut.append(':');
				write(entry.getValue(), pOut);
				separator = ",";
			}
			pOut.append('}');
		} else if (pValue instanceof List) {
			pOut.append('[');
			String separator = "";
			for (Object item : (List<?>) pValue) {
				pOut.append(separator);
				write(item, pOut);
				separator = ",";
			}
			pOut.append(']');
		} else if (pValue instanceof String) {
			pOut.append('"');
			for (char c : ((String) pValue).toCharArray()) {
				if (c == '"' || c == '\\') {
					pOut.append('\\').append(c);
				} else if (c < 0x20) {
					pOut.append(String.format("\\u%04x", (int) c));
				} else {
					pOut.append(c);
				}
			}
			pOut.append('"');
		} else {
			pOut.append(String.valueOf(pValue));
		}
	}

	// Skips white space and returns the next character, or -1 at the end.
	private int skip() {
		while (mPos < mText.length() && Character.isWhitespace(mText.charAt(mPos))) {
			mPos++;
		}
		return (mPos < mText.length()) ? mText.charAt(mPos) : -1;
	}

	private IllegalArgumentException error() {
		return new IllegalArgumentException("bad JSON at " + mPos);
	}

	private void expect(char pChar) {
		if (skip() != pChar) {
			throw error();
		}
		mPos++;
	}

	private Object value() {
		int c = skip();
		if (c == '{') {
			mPos++;
			Map<String, Object> map = new LinkedHashMap<String, Object>();
			if (skip() == '}') {
				mPos++;
				return map;
			}
			do {
				skip();
				String key = string();
				expect(':');
				map.put(key, value());
			} while (next(','));
			expect('}');
			return map;
		} else if (c == '[') {
			mPos++;
			List<Object> list = new ArrayList<Object>();
			if (skip() == ']') {
				mPos++;
				return list;
			}
			do {
				list.add(value());
			} while (next(','));
			expect(']');
			return list;
		} else if (c == '"') {
			return string();
		}
		for (String word : new String[] { "true", "false", "null" }) {
			if (mText.startsWith(word, mPos)) {
				mPos += word.length();
				return word.equals("null") ? null : Boolean.valueOf(word);
			}
		}
		int start = mPos;
		while (mPos < mText.length() && "+-0123456789.eE".indexOf(mText.charAt(mPos)) >= 0) {
			mPos++;
		}
		String number = mText.substring(start, mPos);
		try {
			return number.matches("-?\\d+") ? (Object) Long.valueOf(number) : (Object) Double.valueOf(number);
		} catch (NumberFormatException e) {
			throw error();
		}
	}

	private boolean next(char pChar) {
		if (skip() == pChar) {
			mPos++;
			return true;
		}
		return false;
	}

	private String string() {
		if (mPos >= mText.length() || mText.charAt(mPos) != '"') {
			throw error();
		}
		StringBuilder out = new StringBuilder();
		mPos++;
		while (mPos < mText.length()) {
			char c = mText.charAt(mPos++);
			if (c == '"') {
				return out.toString();
			} else if (c != '\\') {
				out.append(c);
			} else if (mPos < mText.length()) {
				char e = mText.charAt(mPos++);
				if (e == 'u' && mPos + 4 <= mText.length()) {
					out.append((char) Integer.parseInt(mText.substring(mPos, mPos + 4), 16));
					mPos += 4;
				} else {
					int i = "bfnrt".indexOf(e);
					out.append(i >= 0 ? "\b\f\n\r\t".charAt(i) : e);
				}
			}
		}
		throw error();
	}
}
