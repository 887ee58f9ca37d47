/*
 * Declares a factory that builds a JFace content proposal provider from an AttributeContext and
 * reports an int proposal acceptance style.
 */
package org.mule.tooling.ui.modules.core.widgets;

import org.eclipse.jface.fieldassist.IContentProposalProvider;

public interface IContentProposalProviderFactory {

    public IContentProposalProvider getContentProposalProvider(AttributeContext context);
    public int getProposalAcceptanceStyle();

}
