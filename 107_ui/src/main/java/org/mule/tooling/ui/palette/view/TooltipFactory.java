/*
 * Turns a description into tooltip text by changing paragraph tags into line breaks and wrapping
 * text longer than 55 characters.
 */
package org.mule.tooling.ui.palette.view;

import org.apache.commons.lang.WordUtils;
import org.apache.commons.lang3.StringUtils;

public class TooltipFactory {

	public static final int DEFAULT_MAX_LENGTH = 55;

	public static final String NEWLINE = "\n";

	private TooltipFactory() {
	}

	public static String createTooltip(String originalMessage) {
		if (StringUtils.isBlank(originalMessage)) {
			return "";
		}
		String cleanMessage = cleanOriginalMessage(originalMessage);
		// Wrapping is decided on the original length; for example, "<p>Hi</p>" (9 characters) is
		// not wrapped and becomes "\nHi".
		if (originalMessage.length() > DEFAULT_MAX_LENGTH) {
			// Passing false leaves words longer than 55 characters unbroken.
			return WordUtils.wrap(cleanMessage, DEFAULT_MAX_LENGTH, NEWLINE, false);
		}
		return cleanMessage;
	}

	private static String cleanOriginalMessage(String originalMessage) {
		// Opening or self-closing p tags in either case, with any inner whitespace, become
		// newlines, and closing tags are dropped.
		return originalMessage.replaceAll("<[\\s]*[pP][\\s]*\\/?>", NEWLINE)
				.replaceAll("</[\\s]*[pP][\\s]*>", "");
	}

}
