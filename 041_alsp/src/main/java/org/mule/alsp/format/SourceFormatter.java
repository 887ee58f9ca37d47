/*
 * Static helpers that fit inserted text to the indentation of its target line and turn tabs into
 * spaces. getFirstLineIndentInformation reads the target line's indent and delimiter from the
 * document. fixTextIndent or fixCompletionTextIndent then carry that indent onto the following
 * lines. The tab width comes from the plugin's tab replacement ratio, read at each call.
 */
package org.mule.alsp.format;

import java.io.BufferedReader;
import java.io.StringReader;
import java.util.Iterator;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.lsp4j.TextDocumentPositionParams;
import org.mule.alsp.ALSPlugin;

public class SourceFormatter {
  private SourceFormatter()
  {}


  private final static int SPACE_TO_TAB_RATIO = 2;

  public static IndentInformation getFirstLineIndentInformation(TextDocumentPositionParams methodArgument, IDocument currentDocument)  throws BadLocationException {
    IRegion lineInformation = currentDocument.getLineInformation(methodArgument.getPosition().getLine());
    // The cursor column is the scan limit, so only blanks before the cursor count as indent.
    IndentInformation firstLine = new IndentInformation(currentDocument.get(lineInformation.getOffset(), lineInformation.getLength()), methodArgument.getPosition().getCharacter());
    // The delimiter comes from the document because the line text read here excludes it, so
    // fixNewLineEnding would find none.
    firstLine.setNewLine(currentDocument.getLineDelimiter(methodArgument.getPosition().getLine()));
    return firstLine;
  }

  public static StringBuilder fixTextIndent(String text, IndentInformation firstLine)
  {
    StringBuilder builder = new StringBuilder();
    BufferedReader reader = new BufferedReader(new StringReader(text));
    List<String> lines = reader.lines().collect(Collectors.toList());
    for (Iterator<String> iterator = lines.iterator(); iterator.hasNext();)
    {
      String line =  iterator.next();
      // Rewrites only space-led lines, and only when the target line indents with tabs.
      if(!line.isEmpty() && line.charAt(0) == ' ' && firstLine.getIndentChar() == '\t')
      {
        int i;
        for (i = 0; i < line.length() && line.charAt(i) == ' '; i++);

        // Spaces beyond the target's indent count become tabs at two spaces each. For example, a
        // target with 1 tab and a line with 5 spaces gives (5-1)/2 = 2 tabs.
        int newIndentCount = Math.max(0, i - firstLine.getNumberOfIndentChars())/2;

        String newIndent = "";
        if(newIndentCount > 0) {
          newIndent = StringUtils.repeat(firstLine.getIndentChar(),newIndentCount);
        }

        builder.append(firstLine.getIndent()+newIndent);
        builder.append(line.substring(i));
      }
      else {
        builder.append(line);
      }

      // The delimiter and base indent go between lines, never after the last one.
      if(iterator.hasNext()) {
        builder.append(firstLine.getNewLine() + firstLine.getIndent());
      }
    }

    return builder;
  }

  public static String fixCompletionTextIndent(String text, IndentInformation firstLine)
  {
    String newLine = getNewLineUsed(text);
    if(newLine != null) {
      // Each delimiter gets the target indent appended after it. Text with no line break is
      // returned unchanged. If CRLF is present, only CRLF sequences are matched.
      return text.replaceAll(newLine, newLine + firstLine.getIndent());
    }
    return text;
  }

  public static String fixNewLineEnding(String line) {
    String newLine = null;

    // CRLF is tested first because it also ends with "\n".
    if (line.endsWith("\r\n")) {
      newLine = "\r\n";
    } else if (line.endsWith("\n")) {
      newLine = "\n";
    }

    return newLine;
  }
  public static String getNewLineUsed(String text)
  {
    if(text.contains("\r\n")) {
      return "\r\n";
    }else if (text.contains("\n")){
      return "\n";
    }
    return null;
  }

  public static String convertIndentToSpaces(String line, int tabToSpaceRatio)
  {
    if(line == null) {
      return "";
    }
    int countSpaces = 0;
    int i = 0;
    // Counts indent width up to the first non-blank character. For example, "\t  x" with ratio 2
    // gives 4 spaces. A null line gives "".
    for (i = 0; i < line.length(); i++) {

      if(line.charAt(i) == ' ')
      {
        countSpaces ++;
      }
      else if(line.charAt(i) == '\t')
      {
        countSpaces += tabToSpaceRatio;
      }
      else if (line.charAt(i) != '\t' && line.charAt(i) !=' ')
        break;
    }

    return StringUtils.repeat(' ', countSpaces);
  }

  public static String replaceTabCharacter(String text) {
    return  text.replace("\t", StringUtils.repeat(' ', ALSPlugin.getDefault().getTabReplacementRatio()));
  }

  public static void unindentDocumentText(int offset, int numberOfIndentChars, IDocument document) throws BadLocationException {
    // Removes at most one tab width. With ratio 4 and 6 indent chars, 4 are removed. With a count
    // of 0, nothing is removed.
    int charsToReplace = Math.min(numberOfIndentChars,ALSPlugin.getDefault().getTabReplacementRatio());
    if (charsToReplace > 0)
    {
      document.replace(offset, charsToReplace, "");
    }

  }
}
