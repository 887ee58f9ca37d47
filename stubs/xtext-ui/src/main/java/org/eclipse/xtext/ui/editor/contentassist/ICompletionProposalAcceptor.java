// Stand-in for Xtext UI's org.eclipse.xtext.ui.editor.contentassist.ICompletionProposalAcceptor: collects the
// proposals a proposal provider makes.
package org.eclipse.xtext.ui.editor.contentassist;

import org.eclipse.jface.text.contentassist.ICompletionProposal;

public interface ICompletionProposalAcceptor {

  void accept(ICompletionProposal proposal);

  boolean canAcceptMoreProposals();
}
