package org.mule.tooling.ui.modules.core.metadata.definition.custom.csv;

/**
 * Reads the quoting of a delimited field: a field may stand between quote characters, inside which a doubled
 * quote stands for one quote. With quote char '"', the field "say ""hi""" decodes to say "hi".
 */
public class QuotingDecoder {

	private char quoteChar = '"';

	public void setQuoteChar(char quoteChar) {
		this.quoteChar = quoteChar;
	}

	public boolean isStartQuote(char c) {
		return c == quoteChar;
	}

	public boolean isEndQuote(char c) {
		return c == quoteChar;
	}

	/**
	 * Drops the surrounding quotes of a quoted field (blanks around them included) and undoubles the quotes
	 * inside; a field that is not quoted is returned as it is.
	 */
	public CharSequence decode(CharSequence field) {
		String text = field.toString();
		String trimmed = text.trim();
		if (trimmed.length() < 2 || !isStartQuote(trimmed.charAt(0)) || !isEndQuote(trimmed.charAt(trimmed.length() - 1))) {
			return text;
		}
		String quote = String.valueOf(quoteChar);
		return trimmed.substring(1, trimmed.length() - 1).replace(quote + quote, quote);
	}
}
