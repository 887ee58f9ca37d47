/*
 * Keeps the default auto-activation settings for content assist but sets the delay to zero, so
 * proposals appear at once.
 */
package org.mule.tooling.dfl.ui.contentassist;

import org.eclipse.jface.text.contentassist.ContentAssistant;
import org.eclipse.xtext.ui.editor.contentassist.DefaultContentAssistantFactory;

public class DFLContentAssistantFactory extends DefaultContentAssistantFactory {

    @Override
    protected void setAutoActivation(ContentAssistant assistant) {
        super.setAutoActivation(assistant);
        assistant.setAutoActivationDelay(0);
    }

}
