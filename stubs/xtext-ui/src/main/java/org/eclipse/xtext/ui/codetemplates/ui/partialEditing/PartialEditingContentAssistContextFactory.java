// Stand-in for Xtext UI's org.eclipse.xtext.ui.codetemplates.ui.partialEditing.PartialEditingContentAssistContextFactory:
// the contexts of the language's own context factory.
package org.eclipse.xtext.ui.codetemplates.ui.partialEditing;

import org.eclipse.xtext.ui.editor.contentassist.antlr.DelegatingContentAssistContextFactory;

public class PartialEditingContentAssistContextFactory extends DelegatingContentAssistContextFactory
    implements IPartialEditingContentAssistContextFactory {
}
