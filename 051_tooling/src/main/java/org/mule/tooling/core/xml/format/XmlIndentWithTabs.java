package org.mule.tooling.core.xml.format;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

/**
 * {@link XmlFormatProcessor} to transform the indentation in an XML line, from whitespace to tabs. It replaces every
 * whitespace sequence with a multiple of the quantity of whitespace characters equal to the quantity of whitespace characters
 * the original indentation had.
 *
 */
public class XmlIndentWithTabs implements XmlFormatProcessor {

  /**
   * Matched with lookingAt, so only a leading run of plain spaces counts; a tab ends it.
   */
  private static final java.util.regex.Pattern INITIAL_SPACES_PATTERN = java.util.regex.Pattern.compile("([ ]+)");
  private static final String TAB = "\t";

  private int quantitySpaces;

  /**
   * Instantiates a new {@link XmlIndentWithTabs} to replace indent whitespace characters with tabs.
   * 
   * @param quantitySpaces The quantity of whitespace characters for one indentation. Other Blank characters are ignored.
   */
  public XmlIndentWithTabs(int quantitySpaces) {
    this.quantitySpaces = quantitySpaces;
  }

  @Override
  public String process(String line) {
    final Matcher matcher = INITIAL_SPACES_PATTERN.matcher(line);
    // Lines without leading spaces are returned unchanged.
    if (!matcher.lookingAt()) {
      return line;
    }
    final String spaces = matcher.group(1);
    // Only whole indent units become tabs; leftover spaces stay. With quantitySpaces 4, ten spaces
    // give two tabs and two spaces. quantitySpaces must be above zero; zero throws
    // ArithmeticException.
    int quantity = spaces.length() / quantitySpaces;
    final String newLine = StringUtils.repeat(TAB, quantity) + line.substring(quantity*quantitySpaces);
    return newLine;
  }
}
