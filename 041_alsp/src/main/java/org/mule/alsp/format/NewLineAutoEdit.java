package org.mule.alsp.format;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.DocumentCommand;
import org.eclipse.jface.text.IAutoEditStrategy;
import org.eclipse.jface.text.IDocument;
import org.eclipse.lsp4e.LSPEclipseUtils;
import org.eclipse.lsp4j.Position;
import org.mule.alsp.ALSPlugin;
import org.mule.alsp.SupportedContentTypes;
import org.mule.alsp.editor.ActiveEditorListener;
import org.mule.alsp.helpers.LSUtils;

/**
 * Carries the current line's indent onto the new line when Enter is pressed.
 */
public class NewLineAutoEdit implements IAutoEditStrategy {

  @Override
  public void customizeDocumentCommand(IDocument document, DocumentCommand command) {
    try{
      if(document == null || command == null || command.text == null)
        return;

      // Only a bare line break is handled, so pasted text with other content is left unchanged.
      if (!command.text.contentEquals("\r\n") && !command.text.contentEquals("\n")) {
        return;
      }

      Position position = LSPEclipseUtils.toPosition(command.offset, document);

      // Counts indent only up to the cursor column, so breaking inside the indent copies just what
      // precedes the cursor.
      IndentInformation indentInfo = new IndentInformation(LSUtils.getLine(document, position.getLine()), position.getCharacter());

      SupportedContentTypes contentType = LSUtils.getContentType(document, ActiveEditorListener.getActiveTextEditor());
      String indent = null;

      if(contentType == SupportedContentTypes.JSON)
      {
        //JSON doesn't accept indent characters mixed, so when is pressed Enter keep current indent
        indent = indentInfo.getIndent();
      }
      else
      {
        //YAML and RAML ends with mixed indent chars when code is pasted into the document,
        //so generate a new line with same indent but normalized in spaces
        indent = SourceFormatter.convertIndentToSpaces(indentInfo.getLine(),ALSPlugin.getDefault().getTabReplacementRatio());
      }

      // The indent goes after the break so it starts the new line.
      command.text = command.text + indent;

    }catch (BadLocationException e)
    {
      ALSPlugin.logError(e);
    }
  }
}
