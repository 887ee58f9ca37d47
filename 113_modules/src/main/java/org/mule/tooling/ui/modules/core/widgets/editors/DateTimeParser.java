package org.mule.tooling.ui.modules.core.widgets.editors;

import java.util.Calendar;

/**
 * Turns the text of a date/time attribute into a calendar; null when the text is not in this
 * parser's form.
 */
abstract class DateTimeParser {

  abstract Calendar parse(String text);
}
