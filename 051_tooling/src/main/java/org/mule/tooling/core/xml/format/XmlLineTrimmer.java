package org.mule.tooling.core.xml.format;

/**
 * It processes each line from an XML replacing the whole line by an empty string if the line is blank.
 */
public class XmlLineTrimmer implements XmlFormatProcessor {

  @Override
  public String process(String line) {
    // trim() is only used to test for blankness; non-blank lines keep their leading and trailing
    // whitespace.
    return line.trim().isEmpty() ? "" : line;
  }
}
