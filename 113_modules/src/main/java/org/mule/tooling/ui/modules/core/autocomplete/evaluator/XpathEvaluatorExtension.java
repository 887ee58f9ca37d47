/*
 * Gives the "xpath" evaluator a way to cut the text after its opening down to the expression
 * itself. Content assist, validation and damage/repair are not supplied; their methods return
 * null.
 */
package org.mule.tooling.ui.modules.core.autocomplete.evaluator;

import org.eclipse.jface.text.contentassist.IContentAssistProcessor;
import org.eclipse.jface.text.rules.DefaultDamagerRepairer;
import org.mule.tooling.core.mel.partitioner.DefaultEvaluatorResult;
import org.mule.tooling.core.mel.partitioner.EvaluatorExtension;
import org.mule.tooling.core.mel.partitioner.EvaluatorExtensionConfiguration;
import org.mule.tooling.core.mel.partitioner.EvaluatorResult;
import org.mule.tooling.core.mel.partitioner.EvaluatorValidator;
import org.mule.tooling.core.utils.IObjectRef;

public class XpathEvaluatorExtension implements EvaluatorExtension {

    public static final char EXPRESSION_TERMINATION_CHAR = ']';

    public String getName() {
        return "xpath";
    }

    /**
     * Copies characters until a ']' at bracket depth 0, e.g. "a[1]]rest" gives "a[1]". The first
     * '[' raises the depth and the inner ']' lowers it again, so the second ']' stops the scan.
     * With no such ']' the whole text is returned.
     */
    public EvaluatorResult partition(String text) {
        char[] charArray = text.toCharArray();
        int length = charArray.length;
        int bracketLevel = 0;
        boolean insideString = false;
        StringBuilder expressionBuilder = new StringBuilder();
        for (int i = 0; i < length; i++) {
            final char character = charArray[i];
            // This test comes before the quote check, so at depth 0 a ']' inside quotes still ends
            // the expression: "'a]b'" gives "'a".
            if (character == EXPRESSION_TERMINATION_CHAR && bracketLevel == 0) {
                break;
            }
            expressionBuilder.append(character);
            // Each single quote toggles the string state. While inside a string, '[' and ']' do
            // not change the depth.
            if (character == '\'') {
                insideString = !insideString;
            } else if (!insideString) {
                if (character == '[') {
                    bracketLevel++;
                } else if (character == EXPRESSION_TERMINATION_CHAR && bracketLevel > 0) {
                    bracketLevel--;
                }
            }
        }
        String expression = expressionBuilder.toString();
        return new DefaultEvaluatorResult(expression);
    }

    @Override
    public IContentAssistProcessor getContentAssistProcessor(final IObjectRef<EvaluatorExtensionConfiguration> configurationRef) {
        return null;
    }

    public EvaluatorValidator getValidator(final EvaluatorExtensionConfiguration configuration) {
        return null;
    }

    @Override
    public DefaultDamagerRepairer getDamagerRepairer() {
        return null;
    }

    public boolean isDefaultExpressionLanguage() {
        return false;
    }

}
