/*
 * Copies the evaluator, expression, customEvaluator and nullReturnsTrue attributes of an
 * expression-filter element into the property map, after the base generator has done its work. The
 * keys are the ones ExpressionFilterProperties.loadFrom reads. The values are passed as dom4j
 * Attribute objects, not their text.
 */
package org.mule.tooling.ui.modules.core.pattern.filter.expression;

import org.dom4j.Attribute;
import org.dom4j.Element;
import org.mule.tooling.model.messageflow.decorator.PropertyCollectionMap;
import org.mule.tooling.ui.modules.core.pattern.filter.BaseFilterModelGenerator;

/**
 * The model generator of a 'expression-filter' element.
 * 
 */
public class ExpressionModelGenerator extends BaseFilterModelGenerator {

	// Override.
	protected void generateWith(Element muleModel, PropertyCollectionMap props) {
		
		// Let the super do the base one.
		super.generateWith(muleModel, props);
		
		// Add the attributes.
		Attribute evaluator = muleModel.attribute("evaluator");
		// dom4j's attribute(String) returns null when the element lacks that attribute.
		props.addProperty(ExpressionFilterProperties.FILTER_EXPRESSION_EVAL, evaluator);
		Attribute expression = muleModel.attribute("expression");
		props.addProperty(ExpressionFilterProperties.FILTER_EXPRESSION_EXP, expression);
		Attribute customEvaluator = muleModel.attribute("customEvaluator");
		props.addProperty(ExpressionFilterProperties.FILTER_EXPRESSION_CUSTOM_EVAL, customEvaluator);
		// When this is absent or not boolean text, loadFrom falls back to false.
		Attribute nullReturnsTrue = muleModel.attribute("nullReturnsTrue");
		props.addProperty(ExpressionFilterProperties.FILTER_EXPRESSION_NULL_RET_TRUE, nullReturnsTrue);
		
	}

}
