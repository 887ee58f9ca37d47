// Stand-in for Xtext UI's org.eclipse.xtext.ui.codetemplates.ui.partialEditing.IPartialEditingContentAssistContextFactory:
// content assist contexts inside a template's variable.
package org.eclipse.xtext.ui.codetemplates.ui.partialEditing;

import org.eclipse.xtext.ui.editor.contentassist.ContentAssistContext;

public interface IPartialEditingContentAssistContextFactory extends ContentAssistContext.Factory {
}
