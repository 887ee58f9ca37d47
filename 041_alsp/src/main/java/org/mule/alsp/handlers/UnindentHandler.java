/*
 * A command handler that unindents based on the active editor's content type. It takes the current
 * text selection and, when that selection is empty, rebuilds it at the cursor. RAML and YAML go to
 * the YAML action and JSON to the JSON action. Any other type ends the command without edits, and
 * the handler returns null on every path.
 */
package org.mule.alsp.handlers;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.TextSelection;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.handlers.HandlerUtil;
import org.eclipse.ui.texteditor.ITextEditor;
import org.mule.alsp.SupportedContentTypes;
import org.mule.alsp.editor.ActiveEditorListener;
import org.mule.alsp.format.JSONUnindentAction;
import org.mule.alsp.format.UnindentAction;
import org.mule.alsp.format.YAMLUnindentAction;
import org.mule.alsp.helpers.LSUtils;

public class UnindentHandler extends AbstractHandler {

  @Override
  public Object execute(ExecutionEvent event) throws ExecutionException {
    ISelection selection = HandlerUtil.getCurrentSelection(event);

    // Non-text selections, a missing editor or a missing document end the command with no change.
    if (!(selection instanceof TextSelection)) {
      return null;
    }

    final ITextEditor textEditor = ActiveEditorListener.getActiveTextEditor();
    if (textEditor == null) {
      return null;
    }

    final IDocument document = LSUtils.getCurrentDocument(textEditor);
    if (document == null) {
      return null;
    }
    TextSelection ts = (TextSelection)selection;
    // An empty selection is moved to the cursor offset. A negative offset keeps the original
    // selection.
    if(ts.getLength() == 0)
    {
      int cursorOffset = LSUtils.getCurrentCursorOffset(event);
      if(cursorOffset >= 0)
      {
        ts = new TextSelection(document, cursorOffset, 0);
      }
    }
    SupportedContentTypes contentType = LSUtils.getContentType(document, textEditor);

    UnindentAction action = null;

    // RAML falls through to the YAML action, since both share the count-only unindent.
    switch (contentType) {
      case RAML:
      case YAML:
        action=  new YAMLUnindentAction();
        break;
      case JSON:
        action= new JSONUnindentAction();
        break;
      default:
        return null;
    }

    // The action receives the chosen document and selection and performs the edits itself.
    action.execute(document, ts);

    return null;
  }
}
