/*
 * Lets DataWeave quick-fix actions read and edit an Eclipse IDocument through WeaveTextDocument.
 * Ranges are given as start and end-exclusive offsets and are turned into offset and length. A
 * BadLocationException is swallowed, so an invalid range leaves the document unchanged or, when
 * reading, gives an empty string.
 */
package org.mule.tooling.dfl.ui.quickfix;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.mule.weave.v2.completion.Template;
import org.mule.weave.v2.editor.WeaveTextDocument;

public class WeaveTextDocumentEclipseAdaptor implements WeaveTextDocument {

    IDocument xtextDocument;

    public WeaveTextDocumentEclipseAdaptor(IDocument xtextDocument) {
        this.xtextDocument = xtextDocument;
    }

    public void delete(int startLocation, int endLocation) {
        try {
            // Example: delete(4, 9) replaces the 5 characters starting at offset 4 with nothing.
            xtextDocument.replace(startLocation, endLocation - startLocation, "");
        } catch (BadLocationException e) {
            //NOP
        }

    }

    public void insert(String text, int location) {
        try {
            xtextDocument.replace(location, 0, text);
        } catch (BadLocationException e) {
            //NOP
        }
    }

    @Override
    public void runTemplate(Template weaveTemplate, int location) {
        // The template is inserted as plain literal text at the location, with no interactive
        // editing of its parts.
        insert(weaveTemplate.toLiteralString(), location);
    }

    @Override
    public String text(int startLocation, int endLocation) {
        try {
            return xtextDocument.get(startLocation, endLocation - startLocation);
        } catch (BadLocationException e) {
            //NOP
        }
        return "";
    }
}
