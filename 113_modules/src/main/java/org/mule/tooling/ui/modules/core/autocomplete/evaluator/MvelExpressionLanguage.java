package org.mule.tooling.ui.modules.core.autocomplete.evaluator;

import java.util.ArrayList;

import org.apache.commons.lang.StringUtils;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.contentassist.IContentAssistProcessor;
import org.eclipse.jface.text.hyperlink.IHyperlinkDetector;
import org.mule.mvel2.CompileException;
import org.mule.mvel2.compiler.ExpressionCompiler;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.classloader.MuleClassLoader;
import org.mule.tooling.core.classloader.MuleClassLoaderUtils;
import org.mule.tooling.core.mel.partitioner.DefaultEvaluatorResult;
import org.mule.tooling.core.mel.partitioner.EvaluatorExtensionConfiguration;
import org.mule.tooling.core.mel.partitioner.EvaluatorResult;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.core.utils.IObjectRef;
import org.mule.tooling.metadata.utils.MetadataUtils;
import org.mule.tooling.ui.modules.core.autocomplete.mel.MELCompletionProcessor;
import org.mule.tooling.ui.modules.core.widgets.AttributeContext;
import org.mule.tooling.ui.modules.core.widgets.IValidator;
import org.mule.tooling.ui.modules.core.widgets.expressions.IExpressionLanguage;
import org.mule.tooling.ui.modules.core.widgets.expressions.ISyntaxColorer;
import org.mule.tooling.ui.modules.core.widgets.meta.AttributeHelper;

/**
 * MEL expression language for attribute widgets. Partitioning matches MvelEvaluatorExtension. This
 * class adds no completion proposals, hyperlink detector or syntax colorer.
 */
public class MvelExpressionLanguage implements IExpressionLanguage {

    public static final char EXPRESSION_TERMINATION_CHAR = ']';

    /**
     * Returns the text up to the first ']' that does not close a '[' opened earlier in the text,
     * and excludes that ']'. E.g. "[1, 2]] rest" gives "[1, 2]". With no such ']' the whole text
     * is returned.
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
                    bracketLevel--;
                }
            }
        }
        String expressionStr = expression.toString();
        return new DefaultEvaluatorResult(expressionStr);
    }

    public IContentAssistProcessor getContentAssistProcessor(final IObjectRef<EvaluatorExtensionConfiguration> configurationRef) {
        return new MELCompletionProcessor(configurationRef);
    }

    @Override
    public boolean computeCompletionProposals(ArrayList<ICompletionProposal> proposals, int i, String documentSoFar, String partition, String parsed, int startPosition,
            int endPosition, boolean dd, int lastIndexOfSharp, AttributeContext context, ITextViewer viewer) {
        // Adds nothing to proposals and always reports false.
        return false;
    }

    @Override
    public IValidator getExpressionValidator() {
        // The validator returns null for a valid expression and an error message otherwise.
        return new IValidator() {

            @Override
            public String validate(Object value, AttributeContext ctx, AttributeHelper helper) {
                ClassLoader contextClassLoader = Thread.currentThread().getContextClassLoader();
                MuleClassLoader cl = null;
                try {
                    // The project comes from the current design context, not from ctx or helper.
                    IMuleProject muleProject = MuleCorePlugin.getDesignContext().getMuleProject();
                    // A value that is not a String throws here and ends as "Unexpected Error".
                    String script = (String) value;
                    cl = MetadataUtils.createMuleClassLoader(muleProject);
                    // The project class loader is installed only for the compile. The finally
                    // block restores the caller's loader and disposes this one, even when a
                    // message is returned.
                    Thread.currentThread().setContextClassLoader(cl);
                    ExpressionCompiler compiler = new ExpressionCompiler(script);
                    compiler.compile();
                    return null;
                } catch (CompileException compileError) {
                    return StringUtils.capitalize(compileError.getMessage());
                } catch (Exception e) {
                    // Any other failure is reported with the generic message below
                } finally {
                    Thread.currentThread().setContextClassLoader(contextClassLoader);
                    MuleClassLoaderUtils.dispose(cl);
                }
                // Reached only after an exception other than CompileException.
                return "Unexpected Error";
            }
        };
    }

    @Override
    public IHyperlinkDetector getHyperlinkDetector() {
        return null;
    }

    @Override
    public ISyntaxColorer getSyntaxHighlighter() {
        return null;
    }

}
