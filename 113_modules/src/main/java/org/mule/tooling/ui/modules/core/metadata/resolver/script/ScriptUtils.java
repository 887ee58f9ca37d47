/*
 * Helpers for the "#[" ... "]" wrapping of script expressions: testing for the wrapper, adding it,
 * stripping it, and checking whether an expression is just payload.
 */
package org.mule.tooling.ui.modules.core.metadata.resolver.script;

public class ScriptUtils {

	public static final String SUFIX = "]";
	public static final String PREFIX = "#[";

	public static boolean isScript(String target) {
		if (target != null && target.startsWith(PREFIX) && target.endsWith(SUFIX))
			return true;
		return false;
	}

	public static String toScript(String expression) {
		if (!isScript(expression)) {
			// Wraps only when the expression is not already wrapped, so calling this twice gives
			// the same result. A null argument gives "#[null]", because StringBuilder appends
			// "null".
			return new StringBuilder(PREFIX).append(expression).append(SUFIX).toString();
		}
		return expression;
	}

	public static String getScriptContent(String expression) {
		if (isScript(expression)) {
			// Cuts two characters from the start and one from the end, e.g. "#[payload]" becomes
			// "payload". Returns null for unwrapped input, so callers must check.
			return expression.substring(PREFIX.length(), expression.length() - SUFIX.length());
		}
		return null;
	}
	
	public static boolean isPayloadScript(String script){
		if (isScript(script)) {
			script = getScriptContent(script);
		}
		// Both "#[payload]" and "payload" give true, while "#[ payload ]" gives false because
		// spaces are kept. Null gives false.
		return "payload".equals(script);
	}

}
