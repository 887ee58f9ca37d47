/*
 * Produces editor completion proposals for DFL documents by asking a DataWeaveCompletionService
 * for items at the caret. The Xtext assist context supplies the document, its resource URI and the
 * offset, and each item returned is passed to the acceptor.
 */
package org.mule.tooling.dfl.ui.contentassist;

import java.util.List;

import org.eclipse.emf.common.util.URI;
import org.eclipse.xtext.ui.editor.contentassist.ContentAssistContext;
import org.eclipse.xtext.ui.editor.contentassist.ICompletionProposalAcceptor;
import org.eclipse.xtext.ui.editor.model.IXtextDocument;
import org.mule.tooling.dfl.ui.ls.DataWeaveCompletionItem;
import org.mule.tooling.dfl.ui.ls.DataWeaveCompletionService;

public class DFLProposalProvider extends AbstractDFLProposalProvider {

  public static final String LABEL_DELIMITER = "%TAG_LABEL%";


    private DataWeaveCompletionService dataWeaveCompletionService;

    public DFLProposalProvider(){
        dataWeaveCompletionService = new DataWeaveCompletionService();
    }

    @Override
    public void createProposals(ContentAssistContext context, ICompletionProposalAcceptor acceptor) {
        IXtextDocument document = context.getDocument();
        URI uri = context.getResource().getURI();
        int offset = context.getOffset();
        List<DataWeaveCompletionItem> createProposals = dataWeaveCompletionService.computeCompletionProposals(uri, document, offset);
        for (DataWeaveCompletionItem completionItem : createProposals) {
            acceptor.accept(completionItem);
        }
    }




}
