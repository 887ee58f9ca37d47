/*
 * Declares a single setter through which an implementing class receives an IMessageLogger.
 */
package org.mule.tooling.properties.widget;

import org.mule.tooling.ui.widgets.IMessageLogger;

public interface IMessageLoggerAware {

	public void setMessageLogger(IMessageLogger messageLogger);

	
}
