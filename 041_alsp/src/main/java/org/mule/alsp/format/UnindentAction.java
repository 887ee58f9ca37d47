package org.mule.alsp.format;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextSelection;
import org.mule.alsp.ALSPlugin;

/**
 * Unindents every line the selection touches, last line first so earlier offsets stay valid. How
 * much a line loses is up to the subclass.
 */
public abstract class UnindentAction {

  public void execute(IDocument document, ITextSelection selection) {
    try {
      int firstLine = document.getLineOfOffset(selection.getOffset());
      int lastLine = document.getLineOfOffset(selection.getOffset() + selection.getLength());
      for (int line = lastLine; line >= firstLine; line--) {
        int offset = document.getLineOffset(line);
        String text = document.get(offset, document.getLineLength(line));
        processLine(offset, new IndentInformation(text), document);
      }
    } catch (BadLocationException e) {
      ALSPlugin.logError(e);
    }
  }

  protected abstract void processLine(int offset, IndentInformation indentInfo, IDocument document) throws BadLocationException;
}
