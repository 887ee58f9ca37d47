/*
 * Applies double-dash rewriting in one batch. Each qualifying region is rewritten in the shared
 * copy from XmlAnalyzer, and after the walk the whole editor document is replaced with that copy
 * while the editor's selection is carried over.
 */
package org.mule.tooling.messageflow.editor.comments;

import java.util.List;
import java.util.regex.Pattern;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.TextSelection;
import org.eclipse.wst.sse.core.internal.provisional.text.IStructuredDocument;
import org.eclipse.wst.sse.core.internal.undo.IStructuredTextUndoManager;

public class BlockXmlAnalyzer extends XmlAnalyzer {
  @Override
  protected void replaceInDocJob(String text, int textStartIndex, String textToFind, List<String> textsToIgnore,
      String textToReplace,
      Pattern patternToFind,
      IStructuredTextUndoManager undoManager) throws BadLocationException {
    if (needsReplacement(text, textToFind, textsToIgnore)) {
      String toReplaceComment = getReplacement(text, textToFind, textToReplace, patternToFind);
      getDocJob().replace(textStartIndex, text.length(), toReplaceComment);
      setDocumentChanged(true);
    }
  }

  @Override
  protected void postReplaceDocument(final IStructuredDocument document) throws BadLocationException {
    if (isDocumentChanged()) {
      // The selection is read before set() is called. Its length then grows or shrinks by the
      // document's size change: for example, a length of 10 with one "--" escaped to "&#45;&#45;"
      // (+8 chars) becomes 18.
      TextSelection selection = getDocumentSelection(document);
      int docSize = document.getLength();
      document.set(getDocJob().get());
      if (selection != null) {
        setNewSelection(document,
            new TextSelection(document, selection.getOffset(), selection.getLength() + document.getLength() - docSize));
      }
    }
  }
}
