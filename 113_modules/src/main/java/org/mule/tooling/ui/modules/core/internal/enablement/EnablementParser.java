package org.mule.tooling.ui.modules.core.internal.enablement;

import java.util.Iterator;

import org.mule.tooling.ui.modules.core.widgets.editors.IEnablementHandler;

/**
 * Parses enablement expressions such as !hasAttr(a) && isExp(b) into a tree of handlers. The
 * supported functions are hasAttr, hasChild and isExp, combined with !, && and ||.
 */
public class EnablementParser {

    private String HAS_ATTRIBUTE = "hasAttr";
    private String IS_EXPRESSION = "isExp";
    private String HAS_CHILD = "hasChild";

    private Tokenizer tokenizer = new Tokenizer();

    public static EnablementParser newIsntance() {
        return new EnablementParser();
    }

    private EnablementParser() {
        // Registered before the name pattern, which would also match these words.
        tokenizer.add(String.format("%s|%s|%s", HAS_ATTRIBUTE, HAS_CHILD, IS_EXPRESSION), TokenType.FUNCTION);
        tokenizer.add("\\!", TokenType.NEGATION);
        tokenizer.add("\\(", TokenType.PARAMETER_OPEN);
        tokenizer.add("\\)", TokenType.PARAMETER_CLOSE);
        tokenizer.add("\\&&", TokenType.AND);
        tokenizer.add("\\|\\|", TokenType.OR);
        tokenizer.add("\\[", TokenType.GROUP_OPEN);
        tokenizer.add("\\]", TokenType.GROUP_CLOSE);

        // Names start with a letter and may contain digits, _, -, :, / and dots. A value like
        // doc:name therefore stays a single token.
        tokenizer.add("[a-zA-Z][a-zA-Z0-9_\\-:/\\.]*", TokenType.PARAMETER_NAME);
    }

    /**
     * Method that returns the condition described by an enablement expression.
     *
     * @param expression- expression to parse.
     * @return the condition built from the expression.
     */
    public IEnablementHandler getCondition(String expression) {
        // If an expression yields no tokens, the first next() in the loop throws
        // NoSuchElementException.
        tokenizer.tokenize(expression);
        Iterator<Tokenizer.Token> iterator = tokenizer.getTokens().iterator();

        return getGroupCondition(null, iterator);
    }

    /**
     * Method that builds an EnablementCondition based on the expression. There are three pieces of relevant information for
     * building an condition. First one is the logical binary operator (&& vs ||). The next one is if we are building a condition
     * with a function or with a negated function. The last one is the name of the set/attribute
     * for that expression.
     *
     * @param leftCondition- Nest the result under this contextual condition.
     * @param iterator        - A token iterator that allows to parse and advance the sequence.
     * @return an EnablementExpression that represents a boolean relation between expressions.
     */
    private IEnablementHandler getGroupCondition(IEnablementHandler leftCondition, Iterator<Tokenizer.Token> iterator) {
        // Flags collect across tokens until a closing parenthesis builds the condition. For
        // example, !hasAttr(x) yields NegateExpression(HasAttribute(x)).
        String currentParameterName = "";

        boolean isAnd = false;
        boolean negate = false;
        boolean isHasAttribute = false;
        boolean isExpression = false;

        IEnablementHandler root = null;
        CompositeEnablementHandler compositeCondition = null;
        do {
            Tokenizer.Token current = iterator.next();

            IEnablementHandler currentCondition;
            switch (current.token) {
                case FUNCTION:
                    // hasChild clears both flags, which later selects HasChild.
                    isHasAttribute = HAS_ATTRIBUTE.equals(current.sequence);
                    if (!isHasAttribute) {
                        isExpression = IS_EXPRESSION.equals(current.sequence);
                    }
                    break;
                case NEGATION:
                    negate = true;
                    break;
                case PARAMETER_OPEN:
                    // The opening parenthesis carries nothing. The name comes from the
                    // PARAMETER_NAME token.
                    break;
                case PARAMETER_CLOSE:
                    currentCondition = buildCurrentCondition(currentParameterName, isHasAttribute, isExpression);

                    if (negate) {
                        currentCondition = new NegateExpression(currentCondition);
                    }
                    // A single condition with nothing before or after it becomes the root
                    // directly. Otherwise it is stored as the left operand or combined with it.
                    if (iterator.hasNext() || leftCondition != null) {
                        if (leftCondition == null) {
                            leftCondition = currentCondition;

                            // The flags are reset here as well, because this break skips the reset
                            // below.
                            isHasAttribute = false;
                            isExpression = false;
                            negate = false;
                            isAnd = false;
                            break;
                        } else {
                            // The composite becomes the new left operand, so a && b && c folds as
                            // ((a && b) && c).
                            compositeCondition = buildCompositeCondition(leftCondition, iterator, isAnd, currentCondition);
                            leftCondition = compositeCondition;
                            root = compositeCondition;
                        }
                    }
                    if (root == null) {
                        root = currentCondition;
                    }
                    isHasAttribute = false;
                    isExpression = false;
                    negate = false;
                    isAnd = false;
                    break;
                case AND:
                    isAnd = true;
                    break;
                case OR:
                    isAnd = false;
                    break;
                case GROUP_OPEN:
                    throw new RuntimeException("Not yet implemented");
                case GROUP_CLOSE:
                    throw new RuntimeException("Not yet implemented");
                case PARAMETER_NAME:
                    currentParameterName = current.sequence;
                    break;
                default:
                    throw new RuntimeException("Unknown token");
            }

        } while (iterator.hasNext());

        // Input with no closing parenthesis, such as a bare name, returns null.
        return root;
    }


    /**
     * It builds a composite condition based on two conditions. For an OR with more tokens left, the rest of the
     * expression is parsed first and grouped with the current condition.
     */
    protected CompositeEnablementHandler buildCompositeCondition(IEnablementHandler leftCondition, Iterator<Tokenizer.Token> iterator, boolean isAnd,
                                                                 IEnablementHandler currentCondition) {
        CompositeEnablementHandler compositeCondition;
        // Only an OR with tokens left recurses. The recursive call drains the iterator, so the
        // caller's loop ends right after it.
        if ((!isAnd) && iterator.hasNext()) {
            IEnablementHandler chain = getGroupCondition(null, iterator);
            CompositeEnablementHandler auxComposite;
            // Gives left || (current || rest), with the rest parsed as its own chain.
            auxComposite = new CompositeEnablementHandler(chain, currentCondition, isAnd);
            compositeCondition = new CompositeEnablementHandler(auxComposite, leftCondition, isAnd);
        } else {
            compositeCondition = new CompositeEnablementHandler(currentCondition, leftCondition, isAnd);
        }
        return compositeCondition;
    }

    /**
     * Method that builds a conditional expression based on the parsed expression.
     */
    protected IEnablementHandler buildCurrentCondition(String currentParameterName, boolean isHasAttribute, boolean isExpression) {
        // Any function other than hasAttr or isExp, and a condition with no function token at all,
        // falls through to HasChild.
        IEnablementHandler currentCondition = null;
        if (isHasAttribute) {
            currentCondition = new HasAttribute(currentParameterName);
        } else {
            if (isExpression) {
                currentCondition = new IsExpression(currentParameterName);
            } else {
                currentCondition = new HasChild(currentParameterName);
            }
        }
        return currentCondition;
    }

}
