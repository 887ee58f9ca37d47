/*
 * Returns true only when the vars map is non-null and its "connector-name" entry equals "source".
 */
package org.mule.tooling.core.module.templates;

import java.util.Map;

public class IsSourceConditionEvaluator implements TemplateConditionEvaluator {


	@Override
	public boolean evaluate(Map<String, String> vars) {
		if(vars != null){
			String connectorName = vars.get("connector-name");
			return "source".equals(connectorName);
		}
		return false;
	}

}
