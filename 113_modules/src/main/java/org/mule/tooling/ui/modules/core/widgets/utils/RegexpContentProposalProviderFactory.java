/*
 * Supplies regular-expression content assist for attribute fields, using a provider from
 * RegexpCompletionProvider whose accepted proposals are inserted into the field text.
 */
package org.mule.tooling.ui.modules.core.widgets.utils;

import com.onpositive.ide.ui.RegexpCompletionProvider;

import org.eclipse.jface.fieldassist.ContentProposalAdapter;
import org.eclipse.jface.fieldassist.IContentProposalProvider;
import org.mule.tooling.ui.modules.core.widgets.AttributeContext;
import org.mule.tooling.ui.modules.core.widgets.IContentProposalProviderFactory;

public class RegexpContentProposalProviderFactory implements IContentProposalProviderFactory {

	@Override
	public IContentProposalProvider getContentProposalProvider(AttributeContext context) 
	{
		// The attribute context is not consulted, so each field gets the same kind of provider,
		// built with the argument true.
		return RegexpCompletionProvider.getRegexpProvider(true);
	}

	@Override
	public int getProposalAcceptanceStyle() {
		// PROPOSAL_INSERT inserts the chosen proposal at the cursor rather than replacing the
		// field's whole content.
		return ContentProposalAdapter.PROPOSAL_INSERT;
	}

}
