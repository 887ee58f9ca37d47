package org.mule.tooling.ui.modules.core.widgets;

/**
 * Factories which have to receive parameters implement this interface
 * 
 *
 */
public interface IParametrizableFactory {
	/**
	 * Builds a value from the context, the attribute name and its raw string.
	 */
	public Object getValue(AttributeContext ctx, String atrName, String value);
}
