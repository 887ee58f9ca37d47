/*
 * Escapes runs of dashes inside XML comments as "&#45;" entities and turns such escapes back into
 * dashes in other markup, working on a copy of the editor document. replaceDoubleDashComments
 * copies the document into docJob and walks its structured regions. It hands each comment body, or
 * other multi-part region, to the subclass hook replaceInDocJob, which uses needsReplacement and
 * getReplacement and records documentChanged. After the walk, postReplaceDocument pushes the
 * result to the editor document, and getDocumentSelection and setNewSelection reach the active
 * editor on the UI thread.
 */
package org.mule.tooling.messageflow.editor.comments;

import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.TextSelection;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.wst.sse.core.internal.provisional.text.IStructuredDocument;
import org.eclipse.wst.sse.core.internal.provisional.text.IStructuredDocumentRegion;
import org.eclipse.wst.sse.core.internal.provisional.text.ITextRegion;
import org.eclipse.wst.sse.core.internal.text.JobSafeStructuredDocument;
import org.eclipse.wst.sse.core.internal.undo.IStructuredTextUndoManager;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.utils.ObjectHolder;

public abstract class XmlAnalyzer {
  private static final String SIMPLE_DASH_STRING = "-";
  private static final String DOUBLE_DASH_STRING = "--";
  /**
   * Counted against "--" matches so that comment delimiters alone never trigger a rewrite.
   */
  private static final List<String> START_AND_END_COMMENT = List.of("<!--", "-->");

  private static final String SIMPLE_DASH_REPLACEMENT_STRING = "&#45;";
  private static final String DOUBLE_DASH_REPLACEMENT_STRING =
      SIMPLE_DASH_REPLACEMENT_STRING + SIMPLE_DASH_REPLACEMENT_STRING;
  /**
   * Matches "-" followed by two or more "&#45;", the escaped form of three or more dashes, or
   * exactly "&#45;&#45;".
   */
  private static final String DOUBLE_DASH_REPLACEMENT_PATTERN_STRING = "(" + SIMPLE_DASH_STRING
      + "(" + SIMPLE_DASH_REPLACEMENT_STRING + "){2,}" + "|" + "(" + SIMPLE_DASH_REPLACEMENT_STRING + "){2}" + ")";

  /**
   * Runs of two or more dashes, skipping a run that starts right after "<!".
   */
  private static final Pattern double_dash_except_open_comment_pattern =
      Pattern.compile("(?<!(<!))" + SIMPLE_DASH_STRING + "{2,}");

  private static final Pattern double_dash_replacement_pattern =
      Pattern.compile(DOUBLE_DASH_REPLACEMENT_PATTERN_STRING);

  private boolean documentChanged = false;
  /**
   * Scratch copy that all edits go to. Each run replaces it in createDocJob, so the editor
   * document changes only in postReplaceDocument.
   */
  private IStructuredDocument docJob = new JobSafeStructuredDocument();

  protected XmlAnalyzer() {}

  protected boolean isDocumentChanged() {
    return documentChanged;
  }

  protected void setDocumentChanged(boolean documentChanged) {
    this.documentChanged = documentChanged;
  }

  protected IStructuredDocument getDocJob() {
    return docJob;
  }

  private void createDocJob(IStructuredDocument document) {
    // Using the editor document's parser gives the copy the same region structure, so region
    // offsets point into the copy's text.
    this.docJob = new JobSafeStructuredDocument(document.getParser());
    this.docJob.set(document.get());
  }

  public void replaceDoubleDashComments(IStructuredDocument document) {
    try {
      if (document != null) {
        createDocJob(document);
        for (IStructuredDocumentRegion validationRegion =
            docJob.getFirstStructuredDocumentRegion(); validationRegion != null; validationRegion =
                validationRegion.getNext()) {
          // A comment region needs a text region between its open and close parts, hence more than
          // two sub-regions.
          if (isXmlComment(validationRegion) && validationRegion.getRegions().size() > 2) {
            int openingCommentTagLength =
                validationRegion.getFirstRegion().getLength();
            // Offset just past the "<!--" region, where the comment body starts.
            int commentTextStartIndex =
                validationRegion.getStartOffset() + openingCommentTagLength;
            ITextRegion commentTextRegion =
                validationRegion.getRegionAtCharacterOffset(commentTextStartIndex);
            String commentText = validationRegion.getText(commentTextRegion);
            replaceInDocJob(commentText, commentTextStartIndex, DOUBLE_DASH_STRING,
                START_AND_END_COMMENT, DOUBLE_DASH_REPLACEMENT_STRING,
                double_dash_except_open_comment_pattern, document.getUndoManager());
          } else if (validationRegion.getRegions().size() > 2) {
            // Outside comments the whole region text is scanned, and escaped dashes are turned
            // back into plain dashes.
            int contentTextStartIndex =
                validationRegion.getStartOffset();
            String contentText =
                validationRegion.getText();
            replaceInDocJob(contentText, contentTextStartIndex,
                DOUBLE_DASH_REPLACEMENT_STRING, List.of(), DOUBLE_DASH_STRING,
                double_dash_replacement_pattern, document.getUndoManager());
          }
        }
        // Runs once after all regions have been visited.
        postReplaceDocument(document);
      }
    } catch (Exception e) {
      // A failure during the walk leaves the editor document as it was, since only docJob had been
      // edited.
      MuleCorePlugin.logError("Could not replace comments in xml", e);
    }
  }

  /**
   * Hook for one region: text starts at textStartIndex in docJob, and implementations rewrite it
   * there and set documentChanged.
   */
  protected abstract void replaceInDocJob(String text, int textStartIndex, String textToFind,
      List<String> textsToIgnore,
      String textToReplace, Pattern patternToFind, IStructuredTextUndoManager undoManager)
      throws BadLocationException;

  protected abstract void postReplaceDocument(IStructuredDocument document)
      throws BadLocationException;

  /**
   * Matches are processed left to right; appendReplacement copies the text between matches and
   * appendTail copies the rest after the last one.
   */
  protected String getReplacement(String text, String textToFind, String textToReplace,
      Pattern patternToFind) {
    Matcher matcher = patternToFind.matcher(text);
    StringBuffer sb = new StringBuffer();
    String match = "";
    while (matcher.find()) {
      match = matcher.group();
      String[] replacement;
      if (match.equals(textToFind)) {
        // An exact match takes textToReplace, so "--" becomes "&#45;&#45;".
        matcher.appendReplacement(sb, textToReplace);
      } else {
        // An escaped run is turned back into dashes, the direction used outside comments.
        if (match.matches(DOUBLE_DASH_REPLACEMENT_PATTERN_STRING)) {
          // Splitting with limit -1 keeps trailing empty strings, so pieces number one more than
          // escapes: "-&#45;&#45;" gives 3 pieces, back to "---".
          replacement = new String[match.split(SIMPLE_DASH_REPLACEMENT_STRING, -1).length];
          Arrays.fill(replacement, SIMPLE_DASH_STRING);
        } else {
          // A longer dash run keeps its first dash and escapes the rest: "---" becomes
          // "-&#45;&#45;", which double_dash_replacement_pattern turns back.
          replacement = new String[match.length()];
          Arrays.fill(replacement, SIMPLE_DASH_REPLACEMENT_STRING);
          replacement[0] = SIMPLE_DASH_STRING;
        }
        matcher.appendReplacement(sb, String.join("", replacement));
      }
    }
    matcher.appendTail(sb);
    return sb.toString();
  }

  /**
   * Null when there is no active window, page or editor; callers run it inside Display.syncExec.
   */
  private static IEditorPart getEditor() {
    IWorkbenchWindow activeWorkbenchWindows = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
    if (activeWorkbenchWindows != null && activeWorkbenchWindows.getActivePage() != null
        && activeWorkbenchWindows.getActivePage().getActiveEditor() != null) {
      return activeWorkbenchWindows.getActivePage().getActiveEditor();
    }
    return null;
  }

  protected static TextSelection getDocumentSelection(IStructuredDocument document)
      throws BadLocationException {
    ObjectHolder<TextSelection> selectionHolder = new ObjectHolder<TextSelection>();
    // syncExec blocks until the UI thread has run the lambda, so the holder is filled before it is
    // read.
    Display.getDefault().syncExec(() -> {
      IEditorPart activeEditor = getEditor();
      if (activeEditor != null) {
        ISelection selection = activeEditor.getEditorSite().getSelectionProvider().getSelection();
        // A bare caret (length 0) or a non-text selection yields null, and BlockXmlAnalyzer then
        // skips restoring it.
        if (selection instanceof TextSelection && ((TextSelection) selection).getLength() > 0) {
          int offset = ((TextSelection) selection).getOffset();
          int length = ((TextSelection) selection).getLength();
          selectionHolder.set(new TextSelection(offset, length));
        }
      }
    });
    return selectionHolder.get();
  }

  protected static void setNewSelection(IStructuredDocument document, TextSelection textSelection)
      throws BadLocationException {
    // Like getDocumentSelection, runs on the UI thread and does nothing without an active editor.
    Display.getDefault().syncExec(() -> {
      IEditorPart activeEditor = getEditor();
      if (activeEditor != null) {
        activeEditor.getEditorSite().getSelectionProvider().setSelection(textSelection);
      }
    });
  }

  /**
   * True only for a comment-text region whose first and last sub-regions are the comment open and
   * close tags.
   */
  private static boolean isXmlComment(IStructuredDocumentRegion validationRegion) {
    if (validationRegion.getType().equals("XML_COMMENT_TEXT")
        && validationRegion.getFirstRegion().getType().equals("XML_COMMENT_OPEN")
        && validationRegion.getLastRegion().getType().equals("XML_COMMENT_CLOSE")) {
      return true;
    }
    return false;
  }

  /**
   * A rewrite is needed only when textToFind occurs more often than all ignored texts together.
   * For example, " a -- b " has one "--" and no delimiters, so it returns true, while "<!-- a -->"
   * has two "--" against two delimiters, so it returns false.
   */
  protected static boolean needsReplacement(String text, String textToFind,
      List<String> textsToIgnore) {
    int ignoreAppearances = 0;
    for (String textToIgnore : textsToIgnore) {
      ignoreAppearances += StringUtils.countMatches(text, textToIgnore);
    }
    if (StringUtils.countMatches(text, textToFind) > ignoreAppearances) {
      return true;
    }
    return false;
  }

}
