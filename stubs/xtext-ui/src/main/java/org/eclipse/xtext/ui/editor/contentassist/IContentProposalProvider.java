// Stand-in for Xtext UI's org.eclipse.xtext.ui.editor.contentassist.IContentProposalProvider: makes the proposals
// for one content assist context.
package org.eclipse.xtext.ui.editor.contentassist;

public interface IContentProposalProvider {

  void createProposals(ContentAssistContext context, ICompletionProposalAcceptor acceptor);
}
