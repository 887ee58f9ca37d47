// Stand-in for Xtext UI's org.eclipse.xtext.ui.editor.contentassist.ReplacementTextApplier: an applier that writes
// the text it works out from the proposal and puts the cursor after it.
package org.eclipse.xtext.ui.editor.contentassist;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;

public abstract class ReplacementTextApplier implements ConfigurableCompletionProposal.IReplacementTextApplier {

  @Override
  public void apply(IDocument document, ConfigurableCompletionProposal proposal) throws BadLocationException {
    String replacement = getActualReplacementString(proposal);
    document.replace(proposal.getReplacementOffset(), proposal.getReplacementLength(), replacement);
    proposal.setCursorPosition(replacement.length());
  }

  public abstract String getActualReplacementString(ConfigurableCompletionProposal proposal);
}
