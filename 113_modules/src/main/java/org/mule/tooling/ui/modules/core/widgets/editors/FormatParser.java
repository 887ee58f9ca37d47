/*
 * Parses text with a SimpleDateFormat into a calendar in the default time zone, returning null
 * unless the pattern matches and consumes the whole string.
 */
package org.mule.tooling.ui.modules.core.widgets.editors;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

class FormatParser extends DateTimeParser {
	
	final SimpleDateFormat format;
	
	FormatParser (String format) {
		this.format = new SimpleDateFormat (format);
	}

	FormatParser (SimpleDateFormat format) {
		this.format = format;
	}
	
	@Override
	Calendar parse (String text) {
		ParsePosition parsePosition = new ParsePosition(0);
		Date date = format.parse (text, parsePosition);	
		if (date == null) return null;
		// Rejects trailing input: "12:30x" with pattern "HH:mm" stops at index 5 of 6.
		if (parsePosition.getIndex() != text.length()) return null;
		GregorianCalendar calendar = new GregorianCalendar ();
		calendar.setTime(date);
		return calendar;
	}
}
