/*
 * Builds extension point readers, sharing one cached object reader per extension point definition
 * when the ExtensionPoint annotation is marked cacheable. create picks either a fresh
 * ExtensionObjectReader built from the annotation's reader features or a registry entry that wraps
 * such a reader in CachingObjectsReader. It then wraps that choice in a new ExtensionPointReader
 * bound to the caller's context. The registry lives as long as the factory and is keyed by
 * ObjectReaderRegistryKey. Every cacheable request with equal type, element name, extension point
 * id and feature list therefore gets the same reader, and with it the same first read result.
 */
package org.mule.tooling.utils.extensionpoint.internal;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import org.mule.tooling.utils.extensionpoint.ExtensionPoint;
import org.mule.tooling.utils.extensionpoint.IExtensionPointReader;
import org.mule.tooling.utils.extensionpoint.features.IExtensionReadingContext;
import org.mule.tooling.utils.extensionpoint.features.ObjectReaderFeature;

public class CachingExtensionPointReaderFactory implements IExtensionPointReaderFactory {
	
	/**
	 * ConcurrentHashMap, so computeIfAbsent builds at most one caching reader per key even when
	 * create is called from several threads.
	 */
	private final Map<ObjectReaderRegistryKey, IExtensionObjectReader<?>> readersRegistry;
	
	public CachingExtensionPointReaderFactory() {
		this.readersRegistry = new ConcurrentHashMap<>();
	}
	
	@Override
	public <T> IExtensionPointReader<T> create(Class<T> type, ExtensionPoint extensionPointAnnotation, IExtensionReadingContext<?> context) {
		
		IExtensionObjectReader<T> objectsReader;
		
		// Non-cacheable points get a new object reader on every call, so each readAll reads the
		// registry again.
		if (extensionPointAnnotation.cacheable()) {
			objectsReader = getResultCachingReader(type, extensionPointAnnotation, context);
		} else {
			objectsReader = createDefaultObjectsReader(type, extensionPointAnnotation);
		}
		// The ExtensionPointReader is new on each call even when objectsReader is a shared cached
		// one.
		return new ExtensionPointReader<>(type, extensionPointAnnotation, context, objectsReader);
	}
	
	protected <T> IExtensionObjectReader<T> createDefaultObjectsReader(
			Class<T> type,
			ExtensionPoint extensionPointAnnotation) {
		return new ExtensionObjectReader<>(type, getReaderFeatures(extensionPointAnnotation));
	}

	private List<ObjectReaderFeature> getReaderFeatures(ExtensionPoint extensionPointAnnotation) {
		// Each call instantiates new feature objects from the annotation's classes, keeping their
		// declaration order.
		return Arrays.stream(extensionPointAnnotation.readerFeatures())
				.map(ObjectReaderFeature::instantiateType)
				.collect(Collectors.toList());
	}

	@SuppressWarnings("unchecked")
	private <T> IExtensionObjectReader<T> getResultCachingReader(Class<T> type, ExtensionPoint extensionPointAnnotation, IExtensionReadingContext<?> context) {

		// The cast holds because the key includes type, so any entry found under it was created
		// for the same T.
		return (IExtensionObjectReader<T>) readersRegistry.computeIfAbsent(
				ObjectReaderRegistryKey.create(type, extensionPointAnnotation), 
				key -> new CachingObjectsReader<T>(createDefaultObjectsReader(type, extensionPointAnnotation)));
	}
	
	private static class ObjectReaderRegistryKey {
		
		private final Class<?> type;
		private final String elementName;
		private final String extensionPointId;
		/**
		 * Kept as the list from Arrays.asList, whose equals compares order, so features {A, B} and
		 * {B, A} give different keys and different cached readers.
		 */
		private final Collection<Class<? extends ObjectReaderFeature>> features;
		
		private static ObjectReaderRegistryKey create(Class<?> type, ExtensionPoint annotation) {
			return new ObjectReaderRegistryKey(
					type, 
					annotation.elementName(), 
					annotation.extensionPointId(),
					Arrays.asList(annotation.readerFeatures()));
		}
		
		private ObjectReaderRegistryKey(
				Class<?> type, 
				String elementName, 
				String extensionPointId, 
				Collection<Class<? extends ObjectReaderFeature>> features) {
			
			this.type = type;
			this.elementName = elementName;
			this.extensionPointId = extensionPointId;
			this.features = features;
		}

		@Override
		public int hashCode() {
			// Combines the four fields with the usual multiply-by-31 scheme, counting null as 0.
			// It must stay consistent with equals, which compares the same four fields.
			final int prime = 31;
			int result = 1;
			result = prime * result + ((elementName == null) ? 0 : elementName.hashCode());
			result = prime * result + ((extensionPointId == null) ? 0 : extensionPointId.hashCode());
			result = prime * result + ((features == null) ? 0 : features.hashCode());
			result = prime * result + ((type == null) ? 0 : type.hashCode());
			return result;
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			// Exact class comparison rather than instanceof, so only keys of this very class can
			// be equal.
			if (getClass() != obj.getClass())
				return false;
			ObjectReaderRegistryKey other = (ObjectReaderRegistryKey) obj;
			if (elementName == null) {
				if (other.elementName != null)
					return false;
			} else if (!elementName.equals(other.elementName))
				return false;
			if (extensionPointId == null) {
				if (other.extensionPointId != null)
					return false;
			} else if (!extensionPointId.equals(other.extensionPointId))
				return false;
			if (features == null) {
				if (other.features != null)
					return false;
			} else if (!features.equals(other.features))
				return false;
			if (type == null) {
				if (other.type != null)
					return false;
			} else if (!type.equals(other.type))
				return false;
			return true;
		}
		
	}
	
}
