/*
 * Reads all objects of one extension point and post-processes the resulting list. Each reader owns
 * a fresh reading context tied to the parent context and the annotation. readAll asks the object
 * reader for root contexts and extracts their objects. It then passes the list through each
 * collector feature named by the annotation, in order, giving each the previous output plus the
 * root contexts.
 */
package org.mule.tooling.utils.extensionpoint.internal;

import java.util.List;
import java.util.stream.Collectors;

import org.mule.tooling.utils.extensionpoint.DefaultExtensionContext;
import org.mule.tooling.utils.extensionpoint.ExtensionPoint;
import org.mule.tooling.utils.extensionpoint.IExtensionPointReader;
import org.mule.tooling.utils.extensionpoint.IFaultReporter;
import org.mule.tooling.utils.extensionpoint.features.ExtensionPointCollectorFeature;
import org.mule.tooling.utils.extensionpoint.features.IExtensionReadingContext;

public class ExtensionPointReader<T> implements IExtensionPointReader<T> {

	private final ExtensionReadingContext<T> readingContext;
	private final IExtensionObjectReader<T> extensionObjectReader;

	public ExtensionPointReader(
			Class<T> type, 
			ExtensionPoint extensionPointAnnotation, 
			IExtensionReadingContext<?> parentContext, 
			IExtensionObjectReader<T> objectsReader) {

		this.readingContext = new ExtensionReadingContext<>(parentContext, type, extensionPointAnnotation);
		this.extensionObjectReader = objectsReader;
	}

	@Override
	public List<T> readAll(IFaultReporter faultReporter) {
		
		// With a shared caching reader, this may return a list read earlier through a different
		// reading context.
		List<DefaultExtensionContext<T>> rootContexts = extensionObjectReader.readExtensionObjects(readingContext, faultReporter);
		List<ExtensionPointCollectorFeature> extensionPointFeatures = readingContext.getCollectorFeatures();
		List<T> transformed = rootContexts.stream()
				.map(context -> context.getExtensionObject())
				.collect(Collectors.toList());
		
		for (ExtensionPointCollectorFeature feature : extensionPointFeatures) {
			// Each feature may replace the list. The last feature's output is returned, or the
			// plain object list when no collectors are declared.
			transformed = feature.collect(transformed, readingContext, rootContexts);
		}
		
		return transformed;
		
	}

	
}
