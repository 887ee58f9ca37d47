/*
 * Supplies auto-completion for Java type names: each request builds a new
 * TypeContentProposalProvider bound to the Eclipse project behind the attribute context.
 */
package org.mule.tooling.ui.modules.core.widgets.utils;

import com.onpositive.ide.ui.TypeContentProposalProvider;

import org.eclipse.jface.fieldassist.ContentProposalAdapter;
import org.eclipse.jface.fieldassist.IContentProposalProvider;
import org.mule.tooling.ui.modules.core.widgets.AttributeContext;
import org.mule.tooling.ui.modules.core.widgets.IContentProposalProviderFactory;

public class JavaContentProposalProvierFactory implements IContentProposalProviderFactory {
	String mustImplement;
	String mustExtend;

	public JavaContentProposalProvierFactory(String attribute, String mustExtend) {
		mustImplement = attribute;
		this.mustExtend = mustExtend;
	}

	@Override
	public IContentProposalProvider getContentProposalProvider(
			AttributeContext context) {
		return new TypeContentProposalProvider(context.getProject().getProject(), 256);
	}

	/**
	 * Accepting a proposal replaces the whole field text instead of inserting at the cursor, so
	 * the field ends up holding just the chosen type name.
	 */
	@Override
	public int getProposalAcceptanceStyle(){
		return ContentProposalAdapter.PROPOSAL_REPLACE;
	}
}
