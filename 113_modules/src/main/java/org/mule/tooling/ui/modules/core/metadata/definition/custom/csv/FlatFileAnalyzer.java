/*
 * Reads the header row of a delimited text file and splits it into a list of field names. analyze
 * opens the file and skips the requested number of leading lines. It then calls retrieveHeaderRow,
 * which reads characters up to the first line break that lies outside quotes, and passes that text
 * to analyzeDelimited. That method cuts the text on the delimiter string with parseDelimited,
 * ignoring delimiters inside quotes. Quote handling is active only when the constructor's quoted
 * flag is set, and each of the two steps builds its own QuotingDecoder from quoteChar.
 */
package org.mule.tooling.ui.modules.core.metadata.definition.custom.csv;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.core.utils.CoreUtils;

/**
 * Analyze the provided CSV file, and extract the field names from it.
 */
public class FlatFileAnalyzer {

	/**
	 * Number of characters fetched per read call while scanning for the end of the header row.
	 */
	private static final int INTERNAL_BUFFER_LENGTH = 8 * 1024;

	private final File file;

	private final String delimiter;

	/**
	 * Count of whole lines skipped before the header; a negative value skips nothing, because the
	 * skip loop never runs.
	 */
	private final int rowsToIgnore;

	private final boolean quotedStrings;

	private final char quoteChar;

	public FlatFileAnalyzer(final String file, final int rowsToIgnore,
			final boolean quoted, final char quote, final String delimiter,
			final IMuleProject muleProject) {
		this.file = CoreUtils.pathToFile(file, muleProject);
		this.rowsToIgnore = rowsToIgnore;
		this.quotedStrings = quoted;
		this.quoteChar = quote;
		this.delimiter = delimiter;
	}

	/**
	 * Returns the fields of the first line after the skipped rows; the reader is closed by
	 * try-with-resources whether parsing succeeds or throws.
	 */
	public List<String> analyze() throws IOException {
		try (BufferedReader reader = new BufferedReader(
				new FileReader(this.file))) {
			// Each skipped row must exist, so asking to skip 3 rows of a 2-line file throws
			// instead of parsing an empty header.
			for (int i = 0; i < this.rowsToIgnore; i++) {
				if (reader.readLine() == null) {
					throw new IllegalArgumentException(
							"Ignored rows exceed file length");
				}
			}
			final StringBuffer line = retrieveHeaderRow(reader);
			return analyzeDelimited(line);
		}
	}

	/**
	 * Collects characters until a '\n' or '\r' is met outside a quoted section, so a quoted field
	 * may span lines; the terminator itself is not appended.
	 */
	private StringBuffer retrieveHeaderRow(final BufferedReader reader)
			throws IOException {
		QuotingDecoder quote1 = null;
		if (this.quotedStrings) {
			quote1 = new QuotingDecoder();
			quote1.setQuoteChar(this.quoteChar);
		}
		final char buf[] = new char[INTERNAL_BUFFER_LENGTH];
		final StringBuffer line = new StringBuffer();
		boolean quote = false;
		boolean eoh = false;

		while (!eoh) {

			final int charsRead = reader.read(buf);
			if (charsRead != -1) {
				int index = 0;
				while (index < charsRead && !eoh) {
					final char c = buf[index];
					if (quote1 != null) {
						if (quote) {
							line.append(c);
							if (quote1.isEndQuote(c)) {
								// Two end quotes in a row are kept as literal text and the quoted
								// section stays open; a single end quote closes it.
								if (index + 1 < charsRead
										&& quote1.isEndQuote(buf[index + 1])) {
									line.append(buf[index + 1]);
									index++;
								} else {
									quote = false;
								}
							}
							index++;
							continue;
						}
						if (quote1.isStartQuote(c)) {
							line.append(c);
							quote = true;
							index++;
							continue;
						}
					}
					switch (c) {
					// Setting eoh without advancing index is enough here, because both loops test
					// eoh and stop.
					case '\n':
					case '\r':
						eoh = true;
						continue;
					default:
						line.append(c);
						index++;
						continue;
					}
				}
			} else {
				// End of file also ends the header, so a last line without a trailing newline is
				// still returned, and an empty file remainder yields an empty buffer.
				break;
			}
		}

		return line;
	}

	private List<String> analyzeDelimited(final StringBuffer inputLine) {
		QuotingDecoder quote1 = null;
		if (this.quotedStrings) {
			quote1 = new QuotingDecoder();
			quote1.setQuoteChar(this.quoteChar);
		}
		CharSequence[] parsedLine = parseDelimited(inputLine.toString(), quote1);

		final List<String> fields = new ArrayList<>();
		for (int i = 0; i < parsedLine.length; i++) {
			fields.add(parsedLine[i].toString());
		}
		return fields;
	}

	/**
	 * Scans left to right for the delimiter, skipping any match that falls inside quotes, and
	 * returns the text between delimiters, passed through the decoder when quoting is on.
	 */
	private CharSequence[] parseDelimited(final String lineToParse,
			final QuotingDecoder quoteDecoder) {
		final List<CharSequence> output = new ArrayList<>();
		// With no delimiter the whole line becomes the single field.
		if (StringUtils.isEmpty(this.delimiter)) {
			final String[] retval = { lineToParse };
			return retval;
		}
		int indexAfterLastDelimiter = 0;
		boolean quote = false;
		// The bound stops i where a full delimiter still fits, e.g. length 5 with ";;" gives a
		// last start of 3.
		for (int i = 0; i <= lineToParse.length() - this.delimiter.length(); i++) {
			if (quoteDecoder != null) {
				if (quote) {
					if (quoteDecoder.isEndQuote(lineToParse.charAt(i))) {
						if ((i + 1 < lineToParse.length())
								&& quoteDecoder
										.isEndQuote(lineToParse.charAt(i + 1))) {
							i++; // This advances to the second quote
									// (increase i, then loop also increases i)
						} else {
							quote = false;
						}
					}
					continue;
				} else if (quoteDecoder.isStartQuote(lineToParse.charAt(i))) {
					quote = true;
					continue;
				}
			}
			if (this.delimiter.equals(lineToParse.substring(i, i
					+ this.delimiter.length()))) {
				CharSequence s = lineToParse.substring(indexAfterLastDelimiter,
						i);
				if (quoteDecoder != null) {
					s = quoteDecoder.decode(s);
				}
				output.add(s);
				// Skips the remaining delimiter characters so that "a;;b" with ";;" yields "a" and
				// "b" and no empty field between them.
				i += this.delimiter.length() - 1; // Advance to last delimiter
													// char
				indexAfterLastDelimiter = i + 1; // Prepare for next cycle (which
													// will probably increase i)
			}
		}
		// indexAfterLastDelimiter never exceeds the length, so the trailing field is always added:
		// "a,b," gives "a", "b", "" and an empty line gives one empty field.
		if (indexAfterLastDelimiter < lineToParse.length() + 1) {
			CharSequence s = lineToParse.substring(indexAfterLastDelimiter,
					lineToParse.length());
			if (quoteDecoder != null) {
				s = quoteDecoder.decode(s);
			}
			output.add(s);
		}

		return output.toArray(new CharSequence[] {});
	}

}
