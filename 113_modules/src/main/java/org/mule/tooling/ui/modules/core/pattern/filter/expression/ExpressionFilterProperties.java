/*
 * Holds the four expression-filter settings on top of the base filter settings and moves them to
 * and from a PropertyCollectionMap under the keys below. loadFrom fills in defaults: text that
 * matches no evaluator, including a missing value read as "", becomes UNKNOWN. The two strings
 * default to "" and the flag defaults to false. saveTo writes the evaluator as its string value,
 * so UNKNOWN is stored as "unknown".
 */
package org.mule.tooling.ui.modules.core.pattern.filter.expression;

import org.mule.tooling.model.messageflow.decorator.PropertyCollectionMap;
import org.mule.tooling.ui.modules.core.pattern.filter.BaseFilterProperties;

/**
 * The properties of an 'expression-filter' element.
 * 
 */
public class ExpressionFilterProperties extends BaseFilterProperties {

	/**
	 * These keys are shared with ExpressionModelGenerator, which fills them from XML attributes.
	 * Renaming one breaks the round trip between the XML, the map and the page.
	 */
	public static final String FILTER_EXPRESSION_EVAL = "filter.expression.eval";
	public static final String FILTER_EXPRESSION_EXP = "filter.expression.exp";
	public static final String FILTER_EXPRESSION_CUSTOM_EVAL = "filter.expression.custom.eval";
	public static final String FILTER_EXPRESSION_NULL_RET_TRUE = "filter.expression.null.returns.true";
	
	// The filter evaluator.
	private Evaluator evaluator;
	
	// The filter expression.
	private String expression;
	
	// The custom filter evaluator.
	private String customEval;
	
	// Flag for null return value.
	private boolean nullReturnsTrue = false;

	// Override.
	public void loadFrom(PropertyCollectionMap props) {
		
		// Load from the super.
		super.loadFrom(props);
		
		// Load this one.
		setEvaluator(Evaluator.getEvaluatorFromString(props.getProperty(FILTER_EXPRESSION_EVAL, "")));
		
		// Another.
		setExpression(props.getProperty(FILTER_EXPRESSION_EXP, ""));
		
		// Another.
		setCustomEval(props.getProperty(FILTER_EXPRESSION_CUSTOM_EVAL, ""));
		
		// The last one.
		setNullReturnsTrue(props.getBooleanProperty(FILTER_EXPRESSION_NULL_RET_TRUE, false));
		
	}

	// Override.
	public void saveTo(PropertyCollectionMap props) {
		
		// Save to the super.
		super.saveTo(props);
		
		// Save this one.
		props.addProperty(FILTER_EXPRESSION_EVAL, getEvaluator().getValue());
		props.addProperty(FILTER_EXPRESSION_EXP, getExpression());
		props.addProperty(FILTER_EXPRESSION_CUSTOM_EVAL, getCustomEval());
		// The flag is stored as the text "true" or "false", which loadFrom reads back with
		// getBooleanProperty.
		props.addProperty(FILTER_EXPRESSION_NULL_RET_TRUE, String.valueOf(getNullReturnsTrue()));
		
	}

	/**
	 * After loadFrom this is never null, because unmatched text maps to UNKNOWN rather than null.
	 */
	public Evaluator getEvaluator() {
		return evaluator;
	}

	public void setEvaluator(Evaluator evaluator) {
		this.evaluator = evaluator;
	}

	public String getExpression() {
		return expression;
	}

	public void setExpression(String expression) {
		this.expression = expression;
	}

	public String getCustomEval() {
		return customEval;
	}

	public void setCustomEval(String customEval) {
		this.customEval = customEval;
	}

	public boolean getNullReturnsTrue() {

		return nullReturnsTrue;
	}

	public void setNullReturnsTrue(boolean nullReturnsTrue) {
		this.nullReturnsTrue = nullReturnsTrue;
	}

}
