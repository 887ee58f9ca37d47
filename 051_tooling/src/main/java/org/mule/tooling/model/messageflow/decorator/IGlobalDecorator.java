/*
 * Lets a global put its own element into, or take it out of, a configuration.
 */
package org.mule.tooling.model.messageflow.decorator;

public interface IGlobalDecorator {
	void addElementToConfiguration(MuleConfigurationDecorator muleConfigurationDecorator);
	void removeElementFromConfiguration(MuleConfigurationDecorator muleConfigurationDecorator);

}
