/*
 * Contract for turning configuration elements into extension contexts. One method reads every
 * element of an extension point from its reading context; the other reads a single given element
 * within an existing reading context.
 */
package org.mule.tooling.utils.extensionpoint.internal;

import java.util.List;

import org.eclipse.core.runtime.IConfigurationElement;
import org.mule.tooling.utils.extensionpoint.DefaultExtensionContext;
import org.mule.tooling.utils.extensionpoint.IFaultReporter;

public interface IExtensionObjectReader<T> {

	public List<DefaultExtensionContext<T>> readExtensionObjects(
			ExtensionReadingContext<T> readingContext, 
			IFaultReporter faultReporter);
	
	public DefaultExtensionContext<T> readObject(
			ObjectReadingContext<T> readingContext, 
			IConfigurationElement configurationElement,
			IFaultReporter faultReporter);
}
