/*
 * Tidies XML in two independent passes. removeWhitespaceNodes prunes whitespace-only text nodes
 * from a DOM tree. postProcess rewrites a file on disk line by line: it builds a chain of
 * XmlFormatProcessor steps from the editor preferences and runs each line through them in order. A
 * line is copied as it is when a CDATAState says the line lies inside a CDATA block. The output is
 * buffered in memory and written back as UTF-8 only at the end, and errors are logged through
 * MuleCorePlugin instead of being thrown.
 */
package org.mule.tooling.core.xml.format;

import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.eclipse.core.runtime.Platform;
import org.mule.tooling.core.MuleCorePlugin;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XmlFormatter {

  private static final String WST_XML_CORE_PLUGIN_ID = "org.eclipse.wst.xml.core";
  @SuppressWarnings("javadoc")
  private static final String TAB = "tab";
  @SuppressWarnings("javadoc")
  private static final String INDENTATION_CHAR = "indentationChar";
  @SuppressWarnings("javadoc")
  private static final String PLATFORM_TEXT_PLUGIN_ID = "org.eclipse.ui.editors";
  @SuppressWarnings("javadoc")
  private static final String INDENTATION_DISPLAY_WIDTH = "tabWidth";
  /**
   * Selects every text node in the subtree whose content is only whitespace. It is compiled once,
   * and buildNormalizeSpaceXpathExpression returns null if compilation fails.
   */
  private static XPathExpression NORMALIZE_SPACE_XPATH_EXPRESSION = buildNormalizeSpaceXpathExpression();
  /**
   * Matches text that starts with two or more newlines, and group 1 keeps all of them but the
   * first. For example, three newlines become two.
   */
  private static java.util.regex.Pattern EXTRA_NEWLINES_PATTERN = java.util.regex.Pattern.compile("^\\n(\\n+)");

  private static XPathExpression buildNormalizeSpaceXpathExpression() {
    XPathFactory xpathFactory = XPathFactory.newInstance();
    try {
      return xpathFactory.newXPath().compile("//text()[normalize-space(.) = '']");
    } catch (XPathExpressionException e) {
      return null;
    }
  }

  @SuppressWarnings("restriction")
  public static int getIndentationSize() {
    // Reads the editor tab width, and falls back to 4 when the preference is not set.
    return Platform.getPreferencesService().getInt(PLATFORM_TEXT_PLUGIN_ID, INDENTATION_DISPLAY_WIDTH, 4, null);
  }

  @SuppressWarnings("restriction")
  public static String getIndentationChar() {
    // Returns the XML indentation character preference, or "tab" when it is not set.
    // buildXmlProcessors only compares this value with TAB.
    return Platform.getPreferencesService().getString(WST_XML_CORE_PLUGIN_ID, INDENTATION_CHAR, TAB, null);
  }

  @SuppressWarnings("javadoc")
  public static void removeWhitespaceNodes(final Node node) {
    try {
      NodeList emptyTextNodes = (NodeList) NORMALIZE_SPACE_XPATH_EXPRESSION.evaluate(node, XPathConstants.NODESET);
      for (int i = 0; i < emptyTextNodes.getLength(); i++) {
        Node emptyTextNode = emptyTextNodes.item(i);
        // A node such as "\n\n\n    " keeps "\n\n", so blank lines between elements survive one
        // fewer, and trailing spaces are dropped. A node such as "\n    " or "  \n\n" does not
        // match and is removed.
        final Matcher matcher = EXTRA_NEWLINES_PATTERN.matcher(emptyTextNode.getTextContent());
        if (matcher.lookingAt()) {
          emptyTextNode.setNodeValue(matcher.group(1));
        } else {
          emptyTextNode.getParentNode().removeChild(emptyTextNode);
        }
      }
    } catch (XPathExpressionException e) {

    }
  }

  /**
   * Rewrites the file line by line through the processors built from the editor preferences, leaving lines inside CDATA
   * blocks untouched.
   */
  public static void postProcess(File file) {
    XmlFormatProcessor[] processors = buildXmlProcessors();
    postProcess(file, processors);
  }

  @SuppressWarnings("restriction")
  public static void postProcess(File file, XmlFormatProcessor[] processors) {
    // Lines are joined again with the platform separator, whatever line endings the file had
    // before.
    final String newLine = System.lineSeparator();
    try {
      // The result is held in memory because the same file is still being read through the lines
      // stream. Writing waits until the stream has been closed.
      StringWriter output = new StringWriter();
      try (BufferedWriter writer = new BufferedWriter(output);
          Stream<String> lines = Files.lines(Paths.get(file.toURI()))) {

        // One state object carries the CDATA flag from one line to the next, which is why the
        // lines must be handled in order with forEachOrdered.
        CDATAState state = new CDATAState();
        lines.forEachOrdered(line -> {
          try {
            state.updateState(line);
            if (state.mustPassthrough()) {
              writer.write(line);
            } else {
              writer.write(processLine(line, processors));
            }
            writer.write(newLine);
          } catch (IOException e) {
            MuleCorePlugin.logError("Error while post-processing XML file: " + file.getAbsolutePath(), e);
          }
        });
      }
      try {
        // Runs after the try-with-resources has flushed the BufferedWriter into output and closed
        // the input. Files.lines reads UTF-8, and this call writes UTF-8 back.
        Files.writeString(file.toPath(), output.toString(), StandardCharsets.UTF_8);
      } catch (Exception e) {
        MuleCorePlugin.logError("Error writing the post-processed XML file: " + file.getAbsolutePath(), e);
      } finally {
        output.close();
      }
    } catch (IOException e) {
      MuleCorePlugin.logError("Error post-processing XML file: " + file.getAbsolutePath(), e);
    }
  }

  /**
   * Trimming is always applied. Tab conversion is added only when the indentation preference is
   * "tab", and it treats the editor tab width as the number of spaces per tab.
   */
  private static XmlFormatProcessor[] buildXmlProcessors() {
    final String indentationChar = getIndentationChar();
    if (TAB.equals(indentationChar)) {
      final int indentationSize = getIndentationSize();
      return new XmlFormatProcessor[] {new XmlLineTrimmer(), new XmlIndentWithTabs(indentationSize)};
    } else {
      return new XmlFormatProcessor[] {new XmlLineTrimmer()};
    }
  }

  /**
   * Each processor receives the output of the one before it, so the order of the array matters:
   * blank lines are emptied before the indentation is converted.
   */
  private static String processLine(String line, XmlFormatProcessor[] processors) throws IOException {
    String processedLine = line;
    for (final XmlFormatProcessor processor : processors) {
      processedLine = processor.process(processedLine);
    }
    return processedLine;
  }

  /**
   * Tracks, from line to line, whether the current line lies inside a CDATA section that spans
   * several lines.
   */
  private static class CDATAState {

    private static final String CDATA_START_TOKEN = "<![CDATA[";
    private static final String CDATA_END_TOKEN = "]]>";

    private boolean containsCDATAStart;
    private boolean containsCDATAEnd;
    private boolean passthrough;

    /**
     * The end token is checked second, so a line holding both tokens, such as a one-line CDATA,
     * leaves passthrough cleared.
     */
    void updateState(String line) {
      this.containsCDATAStart = line.contains(CDATA_START_TOKEN);
      this.containsCDATAEnd = line.contains(CDATA_END_TOKEN);
      if (this.containsCDATAStart) {
        setPassthrough();
      }
      if (this.containsCDATAEnd) {
        clearPassthrough();
      }
    }

    void setPassthrough() {
      passthrough = true;
    }

    void clearPassthrough() {
      passthrough = false;
    }

    /**
     * The opening line is still processed because it contains the start token, and the closing
     * line is processed because updateState has already cleared the flag. For the lines
     * "<a><![CDATA[", "  x" and "]]></a>", only "  x" is copied unchanged.
     */
    boolean mustPassthrough() {
      if (!containsCDATAStart && passthrough) {
        return true;
      }
      return false;
    }
  }

}
