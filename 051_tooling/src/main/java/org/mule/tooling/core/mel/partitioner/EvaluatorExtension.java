/*
 * Describes one pluggable expression language: its name, whether it is the default language, how
 * it splits an expression, and the coloring, validation, completion and hover support it supplies
 * to the editor.
 */
package org.mule.tooling.core.mel.partitioner;

import org.eclipse.jface.text.ITextHover;
import org.eclipse.jface.text.contentassist.IContentAssistProcessor;
import org.eclipse.jface.text.rules.DefaultDamagerRepairer;
import org.mule.tooling.core.utils.IObjectRef;

public interface EvaluatorExtension {

    String getName();

    boolean isDefaultExpressionLanguage();

    EvaluatorResult partition(String expression);

    DefaultDamagerRepairer getDamagerRepairer();

    EvaluatorValidator getValidator(EvaluatorExtensionConfiguration configurationRef);

    IContentAssistProcessor getContentAssistProcessor(IObjectRef<EvaluatorExtensionConfiguration> configurationRef);

    /**
     * Hover is optional; this default returns null.
     */
    default ITextHover createTextHover(IObjectRef<EvaluatorExtensionConfiguration> configurationRef) {
        return null;
    }
}
