// Stand-in for Xtext UI's org.eclipse.xtext.ui.editor.contentassist.AbstractContentProposalProvider: the base of a
// language's proposal provider.
package org.eclipse.xtext.ui.editor.contentassist;

public abstract class AbstractContentProposalProvider implements IContentProposalProvider {
}
