/*
 * Adapts a serializer object created by the tooling class loader to the caller's serializer
 * interfaces by calling its `serialize` and `deserialize` through reflection. Both methods are
 * resolved once at construction, and each call forwards its arguments unchanged. Reflective
 * failures, including exceptions thrown by the target, are wrapped in `ToolingException`.
 */
package org.mule.tooling.client.bootstrap.internal.wrapper;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.mule.tooling.client.api.cache.CacheStorageSerializer;
import org.mule.tooling.client.api.datasense.storage.MetadataCacheStorageSerializer;
import org.mule.tooling.client.api.exception.ToolingException;

public class CacheStorageSerializerProxy implements MetadataCacheStorageSerializer {

  private Object proxyTarget;
  private Method serializeMethod;
  private Method deserializeMethod;

  /**
   * Instantiates `DefaultCacheStorageSerializer` from the tooling loader through its public
   * no-argument constructor. Any failure becomes a `ToolingException`.
   */
  public static CacheStorageSerializer withDefaultTarget(ClassLoader toolingClassLoader) {
    try {
      Class<?> defaultCacheStorageSerializerClass =
          toolingClassLoader.loadClass("org.mule.tooling.client.internal.cache.DefaultCacheStorageSerializer");
      Object cacheSerializer = defaultCacheStorageSerializerClass.getConstructor().newInstance();
      return new CacheStorageSerializerProxy(cacheSerializer);
    } catch (Exception e) {
      throw new ToolingException("Couldn't create proxy for MetadataCacheFactory", e);
    }
  }

  public CacheStorageSerializerProxy(Object proxyTarget) {
    this.proxyTarget = proxyTarget;
    try {
      // `getDeclaredMethod` searches only the target's own class, not its superclasses, and needs
      // these exact parameter types.
      this.serializeMethod = proxyTarget.getClass().getDeclaredMethod("serialize", OutputStream.class, Object.class);
      this.deserializeMethod = proxyTarget.getClass().getDeclaredMethod("deserialize", InputStream.class);
    } catch (NoSuchMethodException e) {
      throw new ToolingException("Could not create cache serializer proxy", e);
    }
  }

  @Override
  public void serialize(OutputStream outputStream, Object object) {
    try {
      // An exception thrown by the target arrives as an `InvocationTargetException` and ends up as
      // the cause of the cause of the `ToolingException`.
      this.serializeMethod.invoke(proxyTarget, outputStream, object);
    } catch (IllegalAccessException | InvocationTargetException e) {
      throw new ToolingException("Could not execute serialize method via reflection", e);
    }
  }

  @Override
  public <T> T deserialize(InputStream serialized) {
    try {
      // Unchecked cast. A type mismatch shows up as a `ClassCastException` where the caller
      // assigns the result.
      return (T) this.deserializeMethod.invoke(proxyTarget, serialized);
    } catch (IllegalAccessException | InvocationTargetException e) {
      throw new ToolingException("Could not execute deserialize method via reflection", e);
    }
  }
}
