// Stand-in for Xtext UI's org.eclipse.xtext.ui.editor.contentassist.IProposalConflictHelper: whether a proposal
// would merge with the text before it.
package org.eclipse.xtext.ui.editor.contentassist;

public interface IProposalConflictHelper {

  boolean existsConflict(String proposal, ContentAssistContext context);
}
