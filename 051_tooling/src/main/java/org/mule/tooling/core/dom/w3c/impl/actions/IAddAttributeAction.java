package org.mule.tooling.core.dom.w3c.impl.actions;

/**
 * Sets or removes one attribute and declares its namespace.
 */
public interface IAddAttributeAction {

	/**
	 * @return true if the attribute was set, false otherwise
	 */
	boolean addAttribute();

	/**
	 * Declares the attribute's namespace on the document root element.
	 */
	void addNamespace();

}
