package org.mule.tooling.ui.modules.core.pattern.filter.expression;

public enum Evaluator {
	
	XPATH("xpath"),
	JXPATH("jxpath"),
	OGNL("ognl"),
	CUSTOM("custom"),
	UNKNOWN("unknown");
	
	private final String value;
	
	private final static String[] evaluatorsArray;
	
	static {
		// Size and order must match the selectable constants. UNKNOWN is left out so the combo
		// never offers it, and any new constant needs an entry here.
		evaluatorsArray = new String[4];
		evaluatorsArray[0] = XPATH.getValue();
		evaluatorsArray[1] = JXPATH.getValue();
		evaluatorsArray[2] = OGNL.getValue();
		evaluatorsArray[3] = CUSTOM.getValue();
	}
	
	private Evaluator(String value) {
		this.value = value;
	}
	
	/**
	 * @return the string value of the evaluator
	 */
	public String getValue() {
		return value;
	}
	
	/**
	 * @return a string array containing all the supported evaluators except
	 * unknown
	 */
	public static String[] getEvaluatorsArray() {
		return evaluatorsArray;
	}
	
	/**
	 * Check if the String parameter evaluates to a valid Evaluator enum
	 * @param evaluatorString the String to check
	 * @return true if the String value evaluates to an Evaluator enum, false
	 * otherwise
	 */
	public static boolean isValidEvaluatorString(String evaluatorString) {
		boolean retVal = false;
		for (Evaluator eval : values()) {
			// UNKNOWN is skipped, so "unknown" is not valid here even though
			// getEvaluatorFromString maps it.
			if (eval != UNKNOWN) {
				if (eval.getValue().equalsIgnoreCase(evaluatorString)) {
					retVal = true;
					break;
				}
			}
		}
		return retVal;
	}

	/**
	 * Evaluates the String representation of an evaluator to its Evaluator enum
	 * @param stringEvaluator String evaluator to evaluate
	 * @return the Evaluator enum that corresponds to the String evaluator, or
	 * the <code>UNKNOWN</code> enum if the String evaluator does not correspond
	 * to any Evaluator
	 */
	public static Evaluator getEvaluatorFromString(String stringEvaluator) {
		// Matching ignores case, so "XPath" gives XPATH. Null or no match gives UNKNOWN.
		Evaluator retVal = UNKNOWN;
		if (stringEvaluator != null) {
			for (Evaluator evaluator : Evaluator.values()) {
				if (evaluator.getValue().equalsIgnoreCase(stringEvaluator)) {
					retVal = evaluator;
					break;
				}
			}
		}
		return retVal;
	}

}
