// Stand-in for Xtext UI's org.eclipse.xtext.ui.editor.contentassist.IContentAssistantFactory: makes the viewer's
// content assistant around a processor.
package org.eclipse.xtext.ui.editor.contentassist;

import org.eclipse.jface.text.contentassist.IContentAssistProcessor;
import org.eclipse.jface.text.contentassist.IContentAssistant;

public interface IContentAssistantFactory {

  IContentAssistant createConfiguredAssistant(IContentAssistProcessor processor);
}
