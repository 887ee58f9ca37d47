package org.mule.tooling.dfl.ui.contentassist;

import org.eclipse.xtext.ui.editor.contentassist.AbstractContentProposalProvider;

/**
 * Base of the DataWeave proposal provider; the grammar's rules add no proposals of their own, the DataWeave
 * completion service makes them all.
 */
public abstract class AbstractDFLProposalProvider extends AbstractContentProposalProvider {
}
