package org.mule.alsp.format;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;

/**
 * Removes the leading indent chars, capped by the tab replacement ratio.
 */
public class YAMLUnindentAction extends UnindentAction {

  @Override
  protected void processLine(int offset, IndentInformation indentInfo, IDocument document) throws BadLocationException {
    //YAML and RAML mix indent chars when text is pasted, so it is not necessary to know which char is used
    //to unindent, only the number of indent chars
    SourceFormatter.unindentDocumentText(offset, indentInfo.getNumberOfIndentChars(), document);
  }
}
