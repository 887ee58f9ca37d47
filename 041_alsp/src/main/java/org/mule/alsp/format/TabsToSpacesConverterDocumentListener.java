/*
 * At document setup, attaches a listener that inspects every pending change. Any change whose text
 * contains a tab is reissued as a replace with tabs expanded to the configured width.
 */
package org.mule.alsp.format;

import org.eclipse.core.filebuffers.IDocumentSetupParticipant;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.DocumentEvent;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentListener;
import org.mule.alsp.ALSPlugin;

public class TabsToSpacesConverterDocumentListener implements IDocumentSetupParticipant  {

  @Override
  public void setup(IDocument document) {
    document.addDocumentListener(new IDocumentListener() {
      @Override
      public void documentChanged(DocumentEvent event) {

      }

      @Override
      public void documentAboutToBeChanged(DocumentEvent event) {
        // Deletions carry null text and are skipped.
        String text = event.getText();
        if(text != null && text.contains("\t")) {
          text = SourceFormatter.replaceTabCharacter(text);

          try{
            // The reissued text contains no tab, so the nested change fails the check above and
            // does not recurse. Location errors are logged, not thrown.
            event.getDocument().replace(event.getOffset(), event.getLength(),
                    text);
          } catch (BadLocationException e) {
            ALSPlugin.logError(e);
          }
        }
      }
    });
  }
}
