package org.mule.tooling.client.metadata;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import org.apache.commons.lang3.ClassUtils;
import org.mule.metadata.api.annotation.TypeAnnotation;
import org.mule.metadata.api.model.MetadataType;

/**
 * A type that stands for another and carries annotations of its own (format, origin, content of a custom type...):
 * it answers every call as the type it wraps, except the annotations, where its own come first.
 */
public final class MetadataTypeProxy implements InvocationHandler {

  private final MetadataType target;
  private final Map<Class<? extends TypeAnnotation>, TypeAnnotation> annotations;

  private MetadataTypeProxy(MetadataType target, Map<Class<? extends TypeAnnotation>, TypeAnnotation> annotations) {
    this.target = target;
    this.annotations = new LinkedHashMap<>(annotations);
  }

  /** A proxy of the type with these annotations; a proxy's own annotations are kept under the new ones. */
  public static MetadataType proxying(MetadataType metadataType, Map<Class<? extends TypeAnnotation>, TypeAnnotation> annotations) {
    MetadataType target = metadataType;
    Map<Class<? extends TypeAnnotation>, TypeAnnotation> all = new LinkedHashMap<>();
    MetadataTypeProxy existing = handlerOf(metadataType);
    if (existing != null) {
      target = existing.target;
      all.putAll(existing.annotations);
    }
    all.putAll(annotations);
    Set<Class<?>> interfaces = new LinkedHashSet<>(ClassUtils.getAllInterfaces(target.getClass()));
    return (MetadataType) Proxy.newProxyInstance(MetadataTypeProxy.class.getClassLoader(), interfaces.toArray(new Class<?>[0]),
                                                 new MetadataTypeProxy(target, all));
  }

  /** The type a proxy wraps, or the type itself when it is no proxy. */
  public static MetadataType unwrapIfProxy(MetadataType metadataType) {
    MetadataTypeProxy handler = handlerOf(metadataType);
    return handler != null ? handler.target : metadataType;
  }

  private static MetadataTypeProxy handlerOf(MetadataType metadataType) {
    if (metadataType != null && Proxy.isProxyClass(metadataType.getClass())) {
      InvocationHandler handler = Proxy.getInvocationHandler(metadataType);
      if (handler instanceof MetadataTypeProxy) {
        return (MetadataTypeProxy) handler;
      }
    }
    return null;
  }

  @Override
  public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
    switch (method.getName()) {
      case "getAnnotations":
        if (method.getParameterCount() == 0) {
          Set<TypeAnnotation> all = new LinkedHashSet<>(annotations.values());
          all.addAll(target.getAnnotations());
          return all;
        }
        break;
      case "getAnnotation":
        if (method.getParameterCount() == 1 && annotations.containsKey(args[0])) {
          return Optional.of(annotations.get(args[0]));
        }
        break;
      case "equals":
        if (method.getParameterCount() == 1) {
          return target.equals(unwrapIfProxy(args[0] instanceof MetadataType ? (MetadataType) args[0] : null)) || proxy == args[0];
        }
        break;
      default:
        break;
    }
    try {
      return method.invoke(target, args);
    } catch (InvocationTargetException e) {
      throw e.getCause();
    }
  }
}
