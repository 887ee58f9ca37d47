// Stand-in for Xtext UI's org.eclipse.xtext.ui.editor.contentassist.DefaultContentAssistantFactory: the platform's
// content assistant with the processor on every partition, auto-activated on the processor's characters.
package org.eclipse.xtext.ui.editor.contentassist;

import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.contentassist.ContentAssistant;
import org.eclipse.jface.text.contentassist.IContentAssistProcessor;
import org.eclipse.jface.text.contentassist.IContentAssistant;

public class DefaultContentAssistantFactory implements IContentAssistantFactory {

  @Override
  public IContentAssistant createConfiguredAssistant(IContentAssistProcessor processor) {
    ContentAssistant assistant = new ContentAssistant();
    assistant.setContentAssistProcessor(processor, IDocument.DEFAULT_CONTENT_TYPE);
    assistant.setProposalPopupOrientation(IContentAssistant.PROPOSAL_OVERLAY);
    assistant.setContextInformationPopupOrientation(IContentAssistant.CONTEXT_INFO_ABOVE);
    assistant.setStatusLineVisible(false);
    setAutoActivation(assistant);
    return assistant;
  }

  protected void setAutoActivation(ContentAssistant assistant) {
    assistant.enableAutoActivation(true);
    assistant.setAutoActivationDelay(500);
  }
}
