package org.mule.tooling.utils.extensionpoint.internal;

import java.util.List;

import org.eclipse.core.runtime.IConfigurationElement;
import org.mule.tooling.utils.extensionpoint.DefaultExtensionContext;
import org.mule.tooling.utils.extensionpoint.IFaultReporter;

/**
 * Decorator that reads the extension objects once and returns that same list on every later call.
 */
public class CachingObjectsReader<T> implements IExtensionObjectReader<T> {
	
	private final IExtensionObjectReader<T> decorated;
	private List<DefaultExtensionContext<T>> result;

	public CachingObjectsReader(IExtensionObjectReader<T> decorated) {
		this.decorated = decorated;
	}
	
	@Override
	public List<DefaultExtensionContext<T>> readExtensionObjects(ExtensionReadingContext<T> readingContext, IFaultReporter faultReporter) {
		// Later calls ignore their reading context and fault reporter, so faults are reported only
		// on the first read.
		if (result == null) {
			result = decorated.readExtensionObjects(readingContext, faultReporter);
		}
		
		return result;
	}
	
	@Override
	public DefaultExtensionContext<T> readObject(
			ObjectReadingContext<T> readingContext, 
			IConfigurationElement configurationElement,
			IFaultReporter faultReporter) {
		
		// Single-object reads are not cached.
		return decorated.readObject(readingContext, configurationElement, faultReporter);
	}
	

}
