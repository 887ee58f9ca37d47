/*
 * Formats a region of an Xtext document in two phases. First it computes a text edit inside a
 * priority read-only unit of work, then it applies that edit with the document partitioners
 * detached. Any failure while applying is rethrown unchecked, and the partitioners are reattached
 * either way.
 */
package org.mule.tooling.dfl.formatting;

import java.util.Map;

import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentPartitioner;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.TextUtilities;
import org.eclipse.text.edits.TextEdit;
import org.eclipse.xtext.ui.editor.formatting2.ContentFormatter;
import org.eclipse.xtext.ui.editor.model.IXtextDocument;

public class DFLContentFormat extends ContentFormatter
{

    @Override
    public void format(IDocument document, IRegion region)
    {
        IXtextDocument doc = (IXtextDocument) document;
        TextEdit edit = (TextEdit) doc.priorityReadOnly(new FormattingUnitOfWork(doc, region));
        // A null edit means there is nothing to apply, so the partitioners are left untouched.
        if (edit == null)
        {
            return;
        }
        // The removed partitioners are kept in a map keyed by partitioning, so the finally block
        // can reattach exactly these, even when apply throws.
        final Map<String, IDocumentPartitioner> partitioners = TextUtilities.removeDocumentPartitioners(document);
        try
        {
            edit.apply(document);
        }
        catch (Throwable e)
        {
            propagate(e);
        }
        finally
        {
            TextUtilities.addDocumentPartitioners(document, partitioners);
        }
    }

    /**
     * Runtime exceptions and errors are rethrown unchanged. Any other throwable is wrapped, for
     * example a checked BadLocationException from apply.
     */
    private void propagate(Throwable e)
    {
        if (e instanceof RuntimeException)
        {
            throw (RuntimeException) e;
        }
        if (e instanceof Error)
        {
            throw (Error) e;
        }
        throw new RuntimeException(e);
    }

}
