package org.mule.alsp.format;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;

public class JSONUnindentAction extends UnindentAction {

  @Override
  protected void processLine(int offset, IndentInformation indentInfo, IDocument document) throws BadLocationException {
    //JSON never use mixed indentation chars, so unindent will based on ALSP configuration
    if (indentInfo.getNumberOfIndentChars() > 0)
    {
      // A tab indent loses one char. A space indent loses up to its count, capped by the tab
      // replacement ratio.
      if(indentInfo.getIndentChar() == '\t') {
        SourceFormatter.unindentDocumentText(offset, 1, document);
      }else {
        SourceFormatter.unindentDocumentText(offset, indentInfo.getNumberOfIndentChars(), document);
      }
    }
  }
}
