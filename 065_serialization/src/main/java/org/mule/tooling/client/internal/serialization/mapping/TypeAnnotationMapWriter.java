package org.mule.tooling.client.internal.serialization.mapping;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.mule.metadata.api.annotation.TypeAnnotation;

/**
 * Prepares a map of type annotations for the tooling client's class loader: entries whose annotation class that loader
 * does not know are left out, so that an older client can read the rest. Classes found unknown are remembered in the
 * given list and not looked up again.
 */
public class TypeAnnotationMapWriter {

  private final ClassLoader targetClassLoader;
  private final List<Class> typeAnnotationsNotSupportedByToolingRuntimeClient;

  public TypeAnnotationMapWriter(ClassLoader targetClassLoader, List<Class> typeAnnotationsNotSupportedByToolingRuntimeClient) {
    this.targetClassLoader = targetClassLoader;
    this.typeAnnotationsNotSupportedByToolingRuntimeClient = typeAnnotationsNotSupportedByToolingRuntimeClient;
  }

  public Map write(Map source) {
    Map<Object, Object> filtered = new LinkedHashMap<>();
    for (Object entryObject : source.entrySet()) {
      Map.Entry entry = (Map.Entry) entryObject;
      if (!(entry.getKey() instanceof Class) || isSupported((Class) entry.getKey())) {
        filtered.put(entry.getKey(), entry.getValue());
      }
    }
    return filtered;
  }

  private boolean isSupported(Class annotationClass) {
    if (!TypeAnnotation.class.isAssignableFrom(annotationClass) || targetClassLoader == null) {
      return true;
    }
    if (typeAnnotationsNotSupportedByToolingRuntimeClient.contains(annotationClass)) {
      return false;
    }
    try {
      Class.forName(annotationClass.getName(), false, targetClassLoader);
      return true;
    } catch (ClassNotFoundException | LinkageError e) {
      typeAnnotationsNotSupportedByToolingRuntimeClient.add(annotationClass);
      return false;
    }
  }
}
