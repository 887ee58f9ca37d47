package org.mule.tooling.model.module.filter;

import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;
import org.mule.tooling.editor.model.element.Stereotype;

/**
 * This factory creates a filter from a filter expression. </br> Supported
 * operators:
 * <ul>
 * <li>cardinality {}</li>
 * <li>not !</li>
 * <li>and &&, AND</li>
 * <li>or ||, OR</li>
 * </ul>
 * A binary expression is split at its first operator outside parentheses; the
 * rest of the expression becomes the right operand.
 * 
 */
public class NodeDefinitionFilterFactory {

	// Expressions building blocks
	private static final String NUMBER = "[0-9]+";
	private static final String WHITESPACE = "\\s*";
	private static final String NON_WHITESPACE = "[^\\s]+";
	private static final String OR = "\\|\\||OR";
	private static final String AND = "&&|AND";
	private static final String NOT = "!";
	private static final String OPENING_PARENTHESIS = "\\(";
	private static final String CLOSING_PARENTHESIS = "\\)";
	private static final String SINGLE_OR_PARENTHESES_EXPRESSION = "([^\\s]+?|\\(.+\\)?)";
	private static final String PARENTHESES_EXPRESSION = OPENING_PARENTHESIS + "(.+)" + CLOSING_PARENTHESIS;

	// Expressions regex
	private static final Pattern REGEX_CATEGORY_PREFIX = Pattern.compile("category:(.+)");
	/**
	 * Greedy: the group runs from the first '(' to the last ')' of the text.
	 */
	private static final Pattern REGEX_PARENTHESES_EXPRESSION = Pattern.compile(PARENTHESES_EXPRESSION);
	private static final Pattern REGEX_NEGATED_EXPRESSION = Pattern.compile(NOT + "(" + NON_WHITESPACE + "|"
			+ REGEX_PARENTHESES_EXPRESSION + ")");
	/**
	 * The lazy left token ends at the first operator, so "A && B || C" splits into A and "B || C",
	 * giving And(A, Or(B, C)).
	 */
	private static final Pattern REGEX_LOGICAL_OPERATORS = Pattern.compile("(" + NON_WHITESPACE + "?)"
			+ WHITESPACE + "(" + AND + "|" + OR + ")" + WHITESPACE + "(.*)");
	private static final Pattern REGEX_REPLACEMENT_TOKEN = Pattern.compile("@" + NUMBER);
	private static final Pattern REGEX_CARDINALITY_EXPRESSION = Pattern.compile(SINGLE_OR_PARENTHESES_EXPRESSION
			+ "\\{(" + NUMBER + ")\\}");
	private static final Pattern REGEX_PROPERTY_EXPRESSION = Pattern.compile("property:(" + NON_WHITESPACE + ")="
			+ "(" + NON_WHITESPACE + ")");

	/**
	 * Create a filter from a filter filterExpression definition. <br/>
	 * An empty or null expression yields the filter that accepts everything.
	 * 
	 * @param filterExpression
	 *            formal definition of a filter to createFilter an
	 *            {@link INodeDefinitionFilter}.
	 * @return the filter
	 * @throws IllegalArgumentException
	 *             if <code>filterExpression</code> isn't properly formed
	 */
	public static INodeDefinitionFilter createFilter(String filterExpression) {

		String trimmedExpression = filterExpression != null ? filterExpression.trim() : "";
		INodeDefinitionFilter categoryFilter;
		if (!StringUtils.isEmpty(trimmedExpression)) {
			// Parentheses are validated on the whole input before any regex runs, so malformed
			// input fails with IllegalArgumentException.
			checkBalancedParentheses(trimmedExpression);
			// Collapses runs of spaces, e.g. "A   &&  B" becomes "A && B".
			trimmedExpression = removeRepitedSpaces(trimmedExpression);
			categoryFilter = parseExpression(trimmedExpression);
		} else {
			categoryFilter = DefaultFilter.getInstance();
		}
		return categoryFilter;
	}

	/**
	 * Parses an expression, first removing parentheses that enclose the whole
	 * expression.
	 * 
	 * @param expression
	 *            The expression to parse.
	 * @return The filter that corresponds to the expression.
	 */
	private static INodeDefinitionFilter parseExpression(String expression) {

		Matcher parenthesisMatcher = getParenthesisMatcher(expression);
		INodeDefinitionFilter filter;
		if (parenthesisMatcher.matches()) {
			// Parenthesis encloses expessions: remove them and parse the whole
			// expression nested inside
			filter = parseExpression(parenthesisMatcher.group(1));
		} else {
			// Parse the expression's operations
			filter = innerParseExpression(expression);
		}
		return filter;
	}

	private static INodeDefinitionFilter innerParseExpression(String expression) {

		String trimmedExpression = expression.trim();

		HashMap<String, String> parenthesesReplacementsMap = new HashMap<String, String>();
		// Hides parenthesized groups and negations behind @n tokens so the operator regex sees
		// only top-level operators, e.g. "!A && (B || C)" becomes "@2 && @1".
		String expressionWithReplacements = performParenthesesReplacements(trimmedExpression, parenthesesReplacementsMap);
		Matcher binaryOperatorsMatcher = getBinaryOperatorsMatcher(expressionWithReplacements);
		INodeDefinitionFilter filter;
		if (binaryOperatorsMatcher.matches()) {
			// Parse expressions for binary logical operators.
			// And, Or
			String leftOperand = retrieveReplacement(binaryOperatorsMatcher.group(1), parenthesesReplacementsMap);
			String rightOperand = retrieveReplacement(binaryOperatorsMatcher.group(3), parenthesesReplacementsMap);

			filter = parseOperationExpression(binaryOperatorsMatcher.group(2), leftOperand, rightOperand);
		} else {
			filter = parseUnaryExpression(trimmedExpression);
		}

		return filter;
	}

	/**
	 * Generate the corresponding filter for an operation that requires two
	 * operands.
	 * 
	 * @param operation
	 * @param leftOperand
	 * @param rightOperand
	 * @return
	 */
	private static INodeDefinitionFilter parseOperationExpression(String operation, String leftOperand, String rightOperand) {

		// String.matches needs the whole operator, and case counts: lowercase and/or are not
		// operators and stay part of a type name.
		if (operation.matches(AND)) {
			return new AndFilter(parseExpression(leftOperand), parseExpression(rightOperand));
		}
		if (operation.matches(OR)) {
			return new OrFilter(parseExpression(leftOperand), parseExpression(rightOperand));
		}
		throw new IllegalArgumentException("Unrecognized operator: " + operation);
	}

	/**
	 * Parse unary operations: negation and cardinality.
	 * 
	 * @param expression
	 * @return
	 */
	private static INodeDefinitionFilter parseUnaryExpression(String expression) {

		Matcher cardinalityMatcher = getCardinalityMatcher(expression);
		INodeDefinitionFilter filter;
		// Cardinality is tried before negation, so "!Set{1}" counts children matching !Set rather
		// than negating Set{1}.
		if (cardinalityMatcher.matches()) {
			// Parse cardinalities
			String repetitions = cardinalityMatcher.group(2);
			// E.g. "Set{2}" gives a DefinedRepetitionsFilter of 2 over a TypeFilter for Set. A
			// count beyond int range throws NumberFormatException, which is an
			// IllegalArgumentException.
			filter = new DefinedRepetitionsFilter(Integer.valueOf(repetitions), parseExpression(cardinalityMatcher.group(1)));

		} else {
			filter = parseNegationExpression(expression);
		}
		return filter;
	}

	/**
	 * Parses negation expressions
	 * 
	 * @param expression
	 * @return
	 */
	private static INodeDefinitionFilter parseNegationExpression(String expression) {
		Matcher negationMatcher = getNegationMatcher(expression);
		INodeDefinitionFilter filter;
		if (negationMatcher.matches()) {
			// Parse negations
			filter = new NotFilter(parseExpression(negationMatcher.group(1)));
		} else {
			// End of recursion for expression parse.
			// We are on a single string. It can represent a type, a category
			// or a property, for example
			// - Set
			// - category:Java
			// - object
			filter = parseFilterStatement(expression);
		}

		return filter;
	}

	/**
	 * Parses filter statements like:
	 * 
	 * <li>category:Java</li>
	 * <li>property:name=value</li>
	 * <li>Set</li>
	 * <li>Data</li>
	 * 
	 * @param expression
	 * @return
	 */
	private static INodeDefinitionFilter parseFilterStatement(String expression) {
		Matcher categoryPrefixMatcher = getCategoryPrefixMatcher(expression);
		Matcher propertyPrefixMatcher = getPropertyMatcher(expression);
		INodeDefinitionFilter filter;
		// Category wins over property; anything else is taken as a type name.
		if (categoryPrefixMatcher.matches()) {
			filter = new CategoryFilter(categoryPrefixMatcher.group(1));
		} else if (propertyPrefixMatcher.matches()) {
			// The name group is greedy: "property:a=b=c" gives name "a=b" and value "c".
			filter = new PropertyFilter(propertyPrefixMatcher.group(1), propertyPrefixMatcher.group(2));
		} else {
			filter = new TypeFilter(expression);
		}
		return filter;
	}

	private static String retrieveReplacement(String expression, HashMap<String, String> parenthesesReplacementsMap) {

		String key = expression.trim();
		if (parenthesesReplacementsMap.containsKey(key)) {
			String replacement = parenthesesReplacementsMap.get(key);
			Matcher replacementsMatcher = getReplacementsMatcher(replacement);
			if (replacementsMatcher.find()) {
				return replacementsMatcher.replaceFirst("(" + retrieveReplacement(replacementsMatcher.group(), parenthesesReplacementsMap)
						+ ")");
			} else {
				return replacement;
			}
		} else {
			return expression;
		}
	}

	private static String performParenthesesReplacements(String expression, HashMap<String, String> parenthesesReplacementsMap) {

		String localExpression = expression;
		// Take out expressions in parenthesis
		Matcher parenthesisMatcher = getParenthesisMatcher(localExpression);
		// One counter for both passes keeps every key unique.
		int keyIndex = 1;
		while (parenthesisMatcher.find()) {
			String parenthesisExpression = parenthesisMatcher.group(1);
			String key = "@" + keyIndex++;
			localExpression = parenthesisMatcher.replaceFirst(key);
			// The old matcher still reads the previous text, so a new one is built on the changed
			// string.
			parenthesisMatcher = getParenthesisMatcher(localExpression);
			// Stored without its parentheses, unlike negations, which keep the '!'.
			parenthesesReplacementsMap.put(key, parenthesisExpression);
		}

		// Take out negated expressions
		Matcher negationMatcher = getNegationMatcher(localExpression);
		while (negationMatcher.find()) {
			String negationExpression = negationMatcher.group();
			String key = "@" + keyIndex++;
			localExpression = negationMatcher.replaceFirst(key);
			negationMatcher = getNegationMatcher(localExpression);
			parenthesesReplacementsMap.put(key, negationExpression);
		}
		return localExpression;
	}

	private static Matcher getCardinalityMatcher(String expression) {
		return REGEX_CARDINALITY_EXPRESSION.matcher(expression);
	}

	private static Matcher getPropertyMatcher(String expression) {
		return REGEX_PROPERTY_EXPRESSION.matcher(expression);
	}

	private static Matcher getParenthesisMatcher(String expression) {
		return REGEX_PARENTHESES_EXPRESSION.matcher(expression);
	}

	private static Matcher getReplacementsMatcher(String expression) {
		return REGEX_REPLACEMENT_TOKEN.matcher(expression);
	}

	private static Matcher getBinaryOperatorsMatcher(String expression) {
		return REGEX_LOGICAL_OPERATORS.matcher(expression);
	}

	private static Matcher getNegationMatcher(String expression) {
		return REGEX_NEGATED_EXPRESSION.matcher(expression);
	}

	private static Matcher getCategoryPrefixMatcher(String expression) {
		return REGEX_CATEGORY_PREFIX.matcher(expression);
	}

	private static void checkBalancedParentheses(String expression) {

		int openingParentheses = StringUtils.countMatches(expression, "(");
		int closingParentheses = StringUtils.countMatches(expression, ")");
		if (openingParentheses != closingParentheses) {
			throw new IllegalArgumentException("Expression has unbalanced parentheses: " + expression);
		}
		// Equal counts are not enough: ")A(" balances yet fails here at index 0.
		checkParenthesesAreClosed(expression);
	}

	private static void checkParenthesesAreClosed(String expression) {
		int openParentheses = 0;
		for (int i = 0; i < expression.length(); i++) {
			switch (expression.charAt(i)) {
				case '(':
					openParentheses++;
					break;
				case ')':
					openParentheses--;
					break;
				default:
					break;
			}

			if (openParentheses < 0) {
				throw new IllegalArgumentException("Expression has an orphan closing parenthesis at index " + i + ". Expression: "
						+ expression);
			}
		}
	}

	private static String removeRepitedSpaces(String input) {
		final StringBuilder ourString = new StringBuilder();
		// Precondition: input is non-empty; the only caller passes a trimmed, non-empty
		// expression.
		ourString.append(input.charAt(0));
		for (int i = 1; i < input.length(); i++) {
			// Only the space character is collapsed; tabs and other whitespace are kept.
			if (input.charAt(i) != ' ' || (input.charAt(i - 1) != input.charAt(i))) {
				ourString.append(input.charAt(i));
			}
		}
		return ourString.toString();
	}

	/**
	 * Takes no expression; the stereotype list goes to StereotypeFilter directly.
	 */
	public static INodeDefinitionFilter createFilter(List<Stereotype> allowedStereotypes) {
		return new StereotypeFilter(allowedStereotypes);
	}

}
