// Stand-in for outside code: builds the java.util.regex pattern of a search string.
package com.onpositive.ide.ui;

import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public final class PatternConstructor {

	private PatternConstructor() {
	}

	/**
	 * The pattern of text: a regular expression when isRegex (PatternSyntaxException when it is not
	 * one), else the literal text.
	 */
	public static Pattern createPattern(String text, boolean isRegex, boolean isCaseSensitive) throws PatternSyntaxException {
		int flags = isCaseSensitive ? 0 : Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE;
		return Pattern.compile(isRegex ? text : Pattern.quote(text), flags | Pattern.MULTILINE);
	}
}
