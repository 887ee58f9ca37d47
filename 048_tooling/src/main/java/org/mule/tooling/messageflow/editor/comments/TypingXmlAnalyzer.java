/*
 * Rewrites double dashes like the batch variant, but first compares each planned replacement with
 * the last text command on the editor's undo stack. When that command already inserted exactly the
 * planned text, the edit is skipped and undoAction is raised, and postReplaceDocument then undoes
 * that command instead of replacing the document. The flag holds the result of the most recent
 * such check.
 */
package org.mule.tooling.messageflow.editor.comments;

import java.util.List;
import java.util.regex.Pattern;

import org.eclipse.emf.common.command.CommandStack;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.wst.sse.core.internal.provisional.text.IStructuredDocument;
import org.eclipse.wst.sse.core.internal.undo.IStructuredTextUndoManager;
import org.eclipse.wst.sse.core.internal.undo.StructuredTextCommandImpl;

public class TypingXmlAnalyzer extends XmlAnalyzer {
  private boolean undoAction = false;

  protected boolean isUndoAction() {
    return undoAction;
  }

  protected void setUndoAction(boolean undoAction) {
    this.undoAction = undoAction;
  }

  /**
   * True only if the replacement ends exactly at the end of the inserted text and matches it
   * there. For example, start 5 and "&#45;&#45;" (10 chars) needs inserted text of length 15 whose
   * chars 5 to 15 equal it.
   */
  private static boolean isUndoAction(int textStartIndex, String textToReplace, StructuredTextCommandImpl commandImp) {
    int textSize = textStartIndex + textToReplace.length();
    if (textSize == commandImp.getTextInserted().length()) {
      String textInserted =
          commandImp.getTextInserted().substring(textStartIndex, textStartIndex + textToReplace.length());
      return textInserted.equals(textToReplace);
    }
    return false;
  }

  @Override
  protected void replaceInDocJob(String text, int textStartIndex, String textToFind, List<String> textsToIgnore,
      String textToReplace,
      Pattern patternToFind,
      IStructuredTextUndoManager undoManager) throws BadLocationException {
    if (needsReplacement(text, textToFind, textsToIgnore)) {
      String toReplaceComment = getReplacement(text, textToFind, textToReplace, patternToFind);
      CommandStack comStack = undoManager.getCommandStack();
      if (comStack.getMostRecentCommand() instanceof StructuredTextCommandImpl) {
        StructuredTextCommandImpl commandImp = (StructuredTextCommandImpl) comStack.getMostRecentCommand();
        setUndoAction(isUndoAction(textStartIndex, toReplaceComment, commandImp));
        if (!isUndoAction()) {
          getDocJob().replace(textStartIndex, text.length(), toReplaceComment);
          setDocumentChanged(true);
        }
      } else {
        getDocJob().replace(textStartIndex, text.length(), toReplaceComment);
        setDocumentChanged(true);
      }
    }
  }

  @Override
  protected void postReplaceDocument(IStructuredDocument document) throws BadLocationException {
    if (isUndoAction()) {
      document.getUndoManager().undo();
    } else if (isDocumentChanged()) {
      document.set(getDocJob().get());
    }
  }

}
