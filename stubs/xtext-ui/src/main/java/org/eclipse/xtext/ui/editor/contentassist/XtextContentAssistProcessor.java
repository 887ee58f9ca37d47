// Stand-in for Xtext UI's org.eclipse.xtext.ui.editor.contentassist.XtextContentAssistProcessor: asks the language's
// proposal provider for each context at the offset, on the document's parsed resource, most relevant first.
package org.eclipse.xtext.ui.editor.contentassist;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.contentassist.IContentAssistProcessor;
import org.eclipse.jface.text.contentassist.IContextInformation;
import org.eclipse.jface.text.contentassist.IContextInformationValidator;
import org.eclipse.jface.text.templates.TemplateProposal;
import org.eclipse.xtext.ui.editor.model.IXtextDocument;

import com.google.inject.Inject;
import com.google.inject.name.Named;

public class XtextContentAssistProcessor implements IContentAssistProcessor {

  public static final String COMPLETION_AUTO_ACTIVATION_CHARS =
      "org.eclipse.xtext.ui.editor.XtextContentAssistProcessor.COMPLETION_AUTO_ACTIVATION_CHARS";

  @Inject
  private IContentProposalProvider proposalProvider;

  @Inject
  private ContentAssistContext.Factory contextFactory;

  @Inject(optional = true)
  @Named(COMPLETION_AUTO_ACTIVATION_CHARS)
  private String autoActivationChars = "";

  private String errorMessage;

  @Override
  public ICompletionProposal[] computeCompletionProposals(ITextViewer viewer, int offset) {
    errorMessage = null;
    if (!(viewer.getDocument() instanceof IXtextDocument)) {
      return new ICompletionProposal[0];
    }
    IXtextDocument document = (IXtextDocument) viewer.getDocument();
    List<ICompletionProposal> proposals = new ArrayList<>();
    ICompletionProposalAcceptor acceptor = new ICompletionProposalAcceptor() {

      @Override
      public void accept(ICompletionProposal proposal) {
        if (proposal != null) {
          proposals.add(proposal);
        }
      }

      @Override
      public boolean canAcceptMoreProposals() {
        return true;
      }
    };
    try {
      document.readOnly(resource -> {
        for (ContentAssistContext context : contextFactory.create(viewer, offset, resource)) {
          proposalProvider.createProposals(context, acceptor);
        }
        return null;
      });
    } catch (RuntimeException e) {
      errorMessage = e.getMessage();
    }
    proposals.sort(Comparator.comparingInt(XtextContentAssistProcessor::relevance).reversed());
    return proposals.toArray(new ICompletionProposal[0]);
  }

  private static int relevance(ICompletionProposal proposal) {
    if (proposal instanceof TemplateProposal) {
      return ((TemplateProposal) proposal).getRelevance();
    }
    if (proposal instanceof ConfigurableCompletionProposal) {
      return ((ConfigurableCompletionProposal) proposal).getPriority();
    }
    return 0;
  }

  @Override
  public IContextInformation[] computeContextInformation(ITextViewer viewer, int offset) {
    // Always null in this stub, whereas Xtext's processor computes context information through a
    // context information provider when one is bound.
    return null;
  }

  @Override
  public char[] getCompletionProposalAutoActivationCharacters() {
    return autoActivationChars.toCharArray();
  }

  @Override
  public char[] getContextInformationAutoActivationCharacters() {
    return null;
  }

  @Override
  public String getErrorMessage() {
    return errorMessage;
  }

  @Override
  public IContextInformationValidator getContextInformationValidator() {
    return null;
  }
}
