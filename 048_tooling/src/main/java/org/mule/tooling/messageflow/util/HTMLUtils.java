package org.mule.tooling.messageflow.util;

import java.io.StringReader;

import javax.swing.text.MutableAttributeSet;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.parser.ParserDelegator;

public class HTMLUtils {

  private HTMLUtils() {}

  /**
   * Removes HTML tags from the given {@link String}. Also, if the tag is <code>p</code> or <code>br</code>, it will
   * generate a new line.
   * <p>
   * If the given {@link String} cannot be parsed, it will return the original {@link String}.
   * 
   * @param htmlString
   */
  public static String removeHtmlTags(String htmlString) {
    StringReader stringReader = new StringReader(htmlString);
    final StringBuilder textResult = new StringBuilder();
    ParserDelegator parserDelegator = new ParserDelegator();
    HTMLEditorKit.ParserCallback parserCallback = new HTMLEditorKit.ParserCallback() {
      @Override
      public void handleText(char[] data, int pos) {
        // Text chunks are appended with no separator between them.
        textResult.append(data);
      }

      @Override
      public void handleStartTag(HTML.Tag tag, MutableAttributeSet attribute, int pos) {
        // Only opening p and br tags add a line break, and closing tags add nothing. For example,
        // "<p>a</p><p>b</p>" becomes "\na\nb".
        addNewLineOnBreakOrParagraph(textResult, tag);
      }

      @Override
      public void handleEndTag(HTML.Tag t, int pos) {}

      @Override
      public void handleSimpleTag(HTML.Tag tag, MutableAttributeSet a, int pos) {
        addNewLineOnBreakOrParagraph(textResult, tag);
      }

      @Override
      public void handleComment(char[] data, int pos) {}

      // Parser errors are ignored so that malformed markup still yields text; only an exception
      // from parse makes the original string come back.
      @Override
      public void handleError(String errMsg, int pos) {}

      private void addNewLineOnBreakOrParagraph(final StringBuilder textResult, HTML.Tag tag) {
        if (HTML.Tag.BR.equals(tag) || HTML.Tag.P.equals(tag)) {
          textResult.append("\n");
        }
      }
    };
    try {
      // The third argument tells the parser to ignore any charset directive in the markup.
      parserDelegator.parse(stringReader, parserCallback, true);
      return textResult.toString();
    } catch (Exception e) {
      // If parsing fails, the returned string will be the same as the original one.
    }
    // Reached only when parse throws; any text collected before the failure is discarded.
    return htmlString;
  }
}
