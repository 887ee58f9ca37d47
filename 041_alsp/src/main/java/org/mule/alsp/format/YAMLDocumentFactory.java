/*
 * Creates documents whose replace expands tabs to spaces whenever the new text begins with a tab.
 */
package org.mule.alsp.format;

import org.eclipse.core.filebuffers.IDocumentFactory;
import org.eclipse.core.internal.filebuffers.SynchronizableDocument;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;

public class YAMLDocumentFactory implements IDocumentFactory {
  @Override
  public IDocument createDocument() {
    return new SynchronizableDocument() {
      @Override
      public void replace(int offset, int length, String text, long modificationStamp) throws BadLocationException {
        String newText = text;
        // Only a leading tab triggers the conversion. When it does, every tab in the text is
        // expanded, while "a\tb" is kept as is.
        if(text != null && text.startsWith("\t")) {
          newText = SourceFormatter.replaceTabCharacter(text);
        }
        super.replace(offset, length, newText, modificationStamp);
      }
    };
  }
}
