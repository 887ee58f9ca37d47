/*
 * Contract for deciding a template condition from a map of string variables.
 */
package org.mule.tooling.core.module.templates;

import java.util.Map;

public interface TemplateConditionEvaluator {

	boolean evaluate(Map<String, String> vars);

}
