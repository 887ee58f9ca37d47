package org.mule.tooling.ui.modules.core.widgets;

public interface IValueFactory {
	/**
	 * Creates a value from the context alone, unlike IParametrizableFactory, which also receives a
	 * name and a raw value.
	 */
	public Object getValue(AttributeContext ctx);
	
	/**
	 * Get the identifier for this value.
	 * @return
	 * 		the factory name.
	 */
	public String getName();
}
