package org.mule.tooling.ui.modules.core.autocomplete.proposal;

import org.eclipse.jface.text.contentassist.ICompletionProposal;

/**
 * A ICompletionProposal that can be compared with another ICompletionProposal.
 * 
 */
public interface ComparableCompletionProposal extends ICompletionProposal, Comparable<ICompletionProposal> {

}
