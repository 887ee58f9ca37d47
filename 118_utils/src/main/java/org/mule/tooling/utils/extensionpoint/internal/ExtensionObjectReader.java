/*
 * Reads extension objects of one base type from configuration elements, running an ordered list of
 * reader features on each new object. The feature list is fixed in the constructor from the fields
 * the base type declares. Built-in features are added only when matching annotated fields exist,
 * caller-supplied features follow, and initialisation always runs last. readExtensionObjects
 * drains the reading context's element iterator, and read skips elements whose name does not match
 * the extension point's element name. readObject instantiates the object, pushes its context so
 * features can reach it, runs the features, then pops it.
 */
package org.mule.tooling.utils.extensionpoint.internal;

import jakarta.inject.Inject;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.eclipse.core.runtime.IConfigurationElement;
import org.mule.tooling.utils.extensionpoint.DefaultExtensionContext;
import org.mule.tooling.utils.extensionpoint.ExtensionAttribute;
import org.mule.tooling.utils.extensionpoint.ExtensionChildElement;
import org.mule.tooling.utils.extensionpoint.ExtensionPoint;
import org.mule.tooling.utils.extensionpoint.IFaultReporter;
import org.mule.tooling.utils.extensionpoint.features.ObjectReaderFeature;
import org.mule.tooling.utils.extensionpoint.features.internal.Initialize;
import org.mule.tooling.utils.extensionpoint.features.internal.InjectBundle;
import org.mule.tooling.utils.extensionpoint.features.internal.JoinExtensionPoints;
import org.mule.tooling.utils.extensionpoint.features.internal.ReadAttributes;
import org.mule.tooling.utils.extensionpoint.features.internal.ReadCollections;
import org.mule.tooling.utils.extensionpoint.features.internal.ReadMaps;
import org.mule.tooling.utils.reflect.ReflectionUtils;
import org.osgi.framework.Bundle;

public class ExtensionObjectReader<T> implements IExtensionObjectReader<T> {
	
	/**
	 * Built-in feature instances are static and shared by every reader of every type.
	 */
	private static final ReadMaps READ_MAPS_FEATURE = new ReadMaps();
	private static final Initialize INITIALIZE_FEATURE = new Initialize();
	private static final InjectBundle INJECT_BUNDLE_FEATURE = new InjectBundle();
	private static final ReadCollections READ_COLLECTIONS = new ReadCollections();
	private static final ReadAttributes READ_ATTRIBUTES_FEATURE = new ReadAttributes();
	private static final JoinExtensionPoints JOIN_EXTENSION_POINTS = new JoinExtensionPoints();
	private final Class<T> baseType;
	private final List<ObjectReaderFeature> features;
	
	public ExtensionObjectReader(Class<T> baseType, List<ObjectReaderFeature> baseFeatures) {
		
		this.baseType = baseType;
		// Computed once per reader, since it depends only on baseType and the given features.
		this.features = getFeatures(baseFeatures, baseType);
	}
	
	public ExtensionObjectReader(Class<T> baseType) {
		this(baseType, Collections.emptyList());
	}
	
	@Override
	public List<DefaultExtensionContext<T>> readExtensionObjects(ExtensionReadingContext<T> readingContext, IFaultReporter faultReporter) {

		List<DefaultExtensionContext<T>> rootContexts = new ArrayList<>();
		// The iterator lives in the reading context and is created once, so this loop consumes it.
		// A second call on the same context finds it exhausted and returns an empty list.
		while (readingContext.getConfigurationElementsIterator().hasNext()) {
			DefaultExtensionContext<T> rootContext = read(readingContext, faultReporter);
			// read returns null only when no remaining element matched the name. By then the
			// iterator is exhausted and the loop ends.
			if (rootContext != null) {
				rootContexts.add(rootContext);
			}
		}

		return rootContexts;
	}

	private DefaultExtensionContext<T> read(
			ExtensionReadingContext<T> readingContext, 
			IFaultReporter faultReporter) {
		
		DefaultExtensionContext<T> result = null;
		Iterator<IConfigurationElement> iterator = readingContext.getConfigurationElementsIterator();
		ExtensionPoint extensionPointAnnotation = readingContext.getExtensionPointAnnotation();
		String elementName = extensionPointAnnotation.elementName();

		// Stops at the first element that produced a result, leaving the rest of the iterator for
		// the next call.
		while (iterator.hasNext() && result == null) {

			IConfigurationElement configurationElement = iterator.next();
			// A blank elementName accepts every element. Otherwise, with elementName "editor", an
			// element named "view" is skipped.
			if (!StringUtils.isBlank(elementName) && !elementName.equals(configurationElement.getName())) { 
				continue;
			}
			
			result = readObject(readingContext, configurationElement, faultReporter);
		}

		return result;
	}

	@Override
	public DefaultExtensionContext<T> readObject(
			ObjectReadingContext<T> readingContext, 
			IConfigurationElement configurationElement, 
			IFaultReporter faultReporter) {
		
		T extensionObject = ObjectReaderFeature.instantiateType(baseType);
		DefaultExtensionContext<T> extensionContext = DefaultExtensionContext.create(configurationElement, extensionObject, baseType);
		
		// Pushed before the features run so they see this object as the current context.
		// popExtensionContext then throws if a feature left a different context on top.
		readingContext.pushExtensionContext(extensionContext);
		for (ObjectReaderFeature feature : features) {
			feature.readObject(readingContext, faultReporter);
		}

		readingContext.popExtensionContext(extensionContext);
		
		return extensionContext;
	}

	private List<ObjectReaderFeature> getFeatures(List<ObjectReaderFeature> baseFeatures, Class<?> type) {
		
		List<ObjectReaderFeature> features = new ArrayList<>();
		// Order matters: bundle injection comes first, then attributes, maps, collections and
		// joined extension points, then caller features. Initialize goes last so it sees every
		// populated field.
		if (hasAnnotatedFieldsOfType(type, Inject.class, Bundle.class)) {
			features.add(INJECT_BUNDLE_FEATURE);
		}
		
		// Object matches any field type, so a single ExtensionAttribute field of any type enables
		// attribute reading.
		if (hasAnnotatedFieldsOfType(type, ExtensionAttribute.class, Object.class)) { 
			features.add(READ_ATTRIBUTES_FEATURE);
		}
		
		if (hasAnnotatedFieldsOfType(type, ExtensionChildElement.class, Map.class)) {
			features.add(READ_MAPS_FEATURE);
		}
		
		if (hasAnnotatedFieldsOfType(type, ExtensionChildElement.class, Collection.class)) {
			features.add(READ_COLLECTIONS);
		}
		
		if (hasAnnotatedFieldsOfType(type, ExtensionPoint.class, Collection.class)) {
			features.add(JOIN_EXTENSION_POINTS);
		}
		
		// contains uses equals, so a caller feature equal to a built-in one already in the list is
		// not added twice.
		baseFeatures.stream()
			.filter(feature -> !features.contains(feature))
			.forEach(features::add);
		
		features.add(INITIALIZE_FEATURE);

		return features;
	}
	
	private boolean hasAnnotatedFieldsOfType(Class<?> type, Class<? extends Annotation> annotation, Class<?> fieldType) {
		
		List<Field> annotatedFields = ReflectionUtils.getAnnotatedFields(type, annotation);
		return annotatedFields.stream()
				.anyMatch(field -> fieldType.isAssignableFrom(field.getType()));
	}

}
