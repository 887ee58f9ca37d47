/*
 * Reading context for a whole extension point. On top of the object stack and parent link
 * inherited from ObjectReadingContext, it holds the ExtensionPoint annotation. It also builds, on
 * first use, an iterator over the configuration elements registered under the annotation's
 * extension point id.
 */
package org.mule.tooling.utils.extensionpoint.internal;

import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.mule.tooling.utils.extensionpoint.ExtensionPoint;
import org.mule.tooling.utils.extensionpoint.features.ExtensionPointCollectorFeature;
import org.mule.tooling.utils.extensionpoint.features.IExtensionReadingContext;
import org.mule.tooling.utils.extensionpoint.features.ObjectReaderFeature;

public class ExtensionReadingContext<T> extends ObjectReadingContext<T> { 
	
	private final ExtensionPoint extensionPointAnnotation;
	/**
	 * Built once and kept, so every read through this context consumes the same single pass over
	 * the elements.
	 */
	private Iterator<IConfigurationElement> configurationElementsIterator;
	
	public ExtensionReadingContext(IExtensionReadingContext<?> parentContext, Class<T> baseType, ExtensionPoint extensionPointAnnotation) {
		
		super(baseType, parentContext);
		
		this.extensionPointAnnotation = extensionPointAnnotation;
	}

	public ExtensionPoint getExtensionPointAnnotation() {
		return extensionPointAnnotation;
	}

	Iterator<IConfigurationElement> getConfigurationElementsIterator() {

		// The registry is queried only on first access, so elements contributed after that are not
		// seen through this context.
		if (configurationElementsIterator == null) {

			IConfigurationElement[] configurationElementsArray = Platform.getExtensionRegistry()
					.getConfigurationElementsFor(extensionPointAnnotation.extensionPointId());
			// Arrays.asList wraps the array, so elements are visited in the order the registry
			// returned them.
			Collection<IConfigurationElement> configurationElements = Arrays.asList(configurationElementsArray);
			configurationElementsIterator = configurationElements.iterator();
		}

		return configurationElementsIterator;
	}
	
	public List<ExtensionPointCollectorFeature> getCollectorFeatures() {
		
		// Creates new collector instances on each call, in the order the annotation lists them.
		return Arrays.stream(getExtensionPointAnnotation().collectorFeatures())
		.map(ObjectReaderFeature::instantiateType)
		.collect(Collectors.toList());
	}
	



	
}
