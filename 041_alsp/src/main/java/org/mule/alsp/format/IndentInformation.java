/*
 * Captures a line's leading run of spaces and tabs, up to an optional column limit, along with its
 * first indent character and trailing line delimiter. The formatter, auto-edit and unindent code
 * read these values to rebuild or remove indentation.
 */
package org.mule.alsp.format;

public class IndentInformation {

  public IndentInformation(String line, int lengthLineLimit)
  {
    this.initialize(line, lengthLineLimit);
  }

  public IndentInformation(String line)
  {
    this.initialize(line, Integer.MAX_VALUE);
  }

  private String line;

  public String getLine() {
    return line;
  }

  private String indent = "";

  public String getIndent() {
    return indent;
  }

  private int numberOfIndentChars;

  public int getNumberOfIndentChars() {
    return numberOfIndentChars;
  }

  private char indentChar;

  public char getIndentChar() {
    return indentChar;
  }

  private String newLine;

  public String getNewLine() {
    return newLine;
  }

  public void setNewLine(String newLine) {
    this.newLine = newLine;
  }

  /**
   * A null line returns early, leaving indent "", a count of 0 and no delimiter.
   */
  private void initialize(String lineToInit, int completionPosition)
  {
    line = lineToInit;
    if(line == null)
    {
      return;
    }

    // An empty line defaults to tab. A line that starts with a non-blank character leaves
    // indentChar at its default char value.
    if(line.isEmpty())
    {
      indentChar = '\t';
    }
    else if (line.charAt(0) == ' ' || line.charAt(0) == '\t')
    {
      indentChar = line.charAt(0);
    }

    int i;
    // The scan stops at the first non-blank character or at the limit. For example, "\t\t  x" with
    // limit 3 gives a count of 3 and indent "\t\t ".
    for (i = 0; i < Math.min(line.length(), completionPosition) && (line.charAt(i) == ' ' || line.charAt(i) == '\t'); i++)
    {
      numberOfIndentChars++;
    }

    indent = line.substring(0, i);

    newLine = SourceFormatter.fixNewLineEnding(line);
  }

}
