package org.mule.tooling.ui.modules.core.autocomplete.evaluator;

import org.apache.commons.lang.StringUtils;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.text.contentassist.IContentAssistProcessor;
import org.eclipse.jface.text.rules.DefaultDamagerRepairer;
import org.mule.mvel2.CompileException;
import org.mule.mvel2.compiler.ExpressionCompiler;
import org.mule.tooling.core.classloader.MuleClassLoader;
import org.mule.tooling.core.classloader.MuleClassLoaderUtils;
import org.mule.tooling.core.mel.partitioner.DefaultEvaluatorResult;
import org.mule.tooling.core.mel.partitioner.EvaluatorExtension;
import org.mule.tooling.core.mel.partitioner.EvaluatorExtensionConfiguration;
import org.mule.tooling.core.mel.partitioner.EvaluatorResult;
import org.mule.tooling.core.mel.partitioner.EvaluatorValidator;
import org.mule.tooling.core.utils.IObjectRef;
import org.mule.tooling.metadata.utils.MetadataUtils;
import org.mule.tooling.ui.modules.core.autocomplete.mel.MELCompletionProcessor;
import org.mule.tooling.ui.modules.core.autocomplete.mel.scanner.MELScanner;

/**
 * Evaluator extension registered under the name "mel". It supplies partitioning, completion,
 * validation and a scanner-based damager-repairer.
 */
public class MvelEvaluatorExtension implements EvaluatorExtension {

    public static final char EXPRESSION_TERMINATION_CHAR = ']';

    public String getName() {
        return "mel";
    }

    /**
     * Returns the text up to the first ']' that is not closing a '[' opened earlier in the text,
     * and excludes that ']'. E.g. "map['k'] == 1] tail" gives "map['k'] == 1". With no such ']'
     * the whole text is returned.
     */
    public EvaluatorResult partition(String text) {
        // Get all the characters as a char array
        char[] charArray = text.toCharArray();

        // Keep track of if we're inside a single quoted string.. in mvel this means that anything is allowed.
        boolean inSingleQuote = false;

        // Keep track of our bracket level.. the ']' terminates the expression, but MEL allows brackets
        // for maps and lists, so we need to disregard a 'termination' if we haven't closed off the brackets.
        int bracketLevel = 0;

        StringBuilder expression = new StringBuilder();

        // Start looping through the characters in the string.
        for (int i = 0, length = charArray.length; i < length; i++) {

            final char c = charArray[i];

            // If we've encountered the expression termination char, and the bracket level is 0,
            // then we know we've reached the end of the expression.
            if (c == EXPRESSION_TERMINATION_CHAR && bracketLevel == 0) {
                break;
            } else {
                // We process the character we got
                expression.append(c);
            }

            // If the character is a quote.
            if (c == '\'') {
                // Then we're either going inside or outside single quote.
                inSingleQuote = !inSingleQuote;
            }
            // If we're not inside a single quote group, then we can do some additional processing
            else if (!inSingleQuote) {

                // Again, MEL allows for '[]' maps and lists to be embedded in the expression so we need
                // to keep track of this, so we don't terminate prematurely.
                if (c == '[') {
                    bracketLevel++;
                } else if (c == EXPRESSION_TERMINATION_CHAR && bracketLevel > 0) {
                    // Reached only with a level above 0, because a ']' at level 0 already ended
                    // the loop.
                    bracketLevel--;
                }
            }
        }
        String expressionStr = expression.toString();
        return new DefaultEvaluatorResult(expressionStr);
    }

    @Override
    public IContentAssistProcessor getContentAssistProcessor(final IObjectRef<EvaluatorExtensionConfiguration> configurationRef) {
        return new MELCompletionProcessor(configurationRef);
    }

    public EvaluatorValidator getValidator(final EvaluatorExtensionConfiguration configuration) {
        return new EvaluatorValidator() {

            public IStatus validate(String script) {
                // The expression is compiled under the project's class loader so that project
                // classes resolve. The finally block restores the caller's loader and disposes the
                // new one on every return and exception.
                ClassLoader contextClassLoader = Thread.currentThread().getContextClassLoader();
                MuleClassLoader cl = null;
                try {
                    cl = MetadataUtils.createMuleClassLoader(configuration.getProject());
                    Thread.currentThread().setContextClassLoader(cl);
                    ExpressionCompiler compiler = new ExpressionCompiler(script);
                    compiler.compile();
                    return Status.OK_STATUS;
                } catch (CompileException compileError) {
                    // Compile errors become the status message, capitalised. Any other failure is
                    // reported as "Unexpected Error" with the exception attached.
                    return new Status(IStatus.ERROR, "org.mule.tooling.ui.modules.core.autocomplete.mel.MELValidator", StringUtils.capitalize(compileError.getMessage()), compileError);
                } catch (Exception e) {
                    return new Status(IStatus.ERROR, "org.mule.tooling.ui.modules.core.autocomplete.mel.MELValidator", "Unexpected Error", e);
                } finally {
                    Thread.currentThread().setContextClassLoader(contextClassLoader);
                    MuleClassLoaderUtils.dispose(cl);
                }

            }
        };
    }

    @Override
    public DefaultDamagerRepairer getDamagerRepairer() {
        return new DefaultDamagerRepairer(new MELScanner());
    }

    public boolean isDefaultExpressionLanguage() {
        return false;
    }

}
