/*
 * Runs MetadataCache calls against a cache object whose classes come from another class loader,
 * using reflection throughout. Each interface method unpacks its key info and passes it to invoke.
 * invoke rebuilds the key info with the target's class loader, copies the MDC context into that
 * loader's MDC, and wraps the resolver. The wrapper runs the resolver here, then moves its result
 * across loaders by writing it as XML with a local XStream and reading it back with an XStream
 * from the target's loader. Both XStream instances are built once in the constructor.
 */
package org.mule.tooling.client.internal;

import com.thoughtworks.xstream.XStream;

import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.Callable;

import org.mule.tooling.client.api.datasense.ImmutableMetadataCacheKeyInfo;
import org.mule.tooling.client.api.datasense.MetadataCache;
import org.mule.tooling.client.api.exception.ToolingException;
import org.mule.tooling.client.internal.serialization.XStreamFactory;
import org.slf4j.MDC;

public class MetadataCacheProxy implements MetadataCache {

  private Object proxyTarget;
  private XStream xStream;
  /**
   * Held as Object because its XStream class comes from the target's loader, so it can only be
   * used through reflection.
   */
  private Object proxyXstream;

  public MetadataCacheProxy(Object proxyTarget) {
    Objects.requireNonNull(proxyTarget, "proxyTarget cannot be null");
    this.proxyTarget = proxyTarget;
    this.xStream = XStreamFactory.createXStream();
    xStream.ignoreUnknownElements();
    try {
      // Calls the static createXStream of the XStreamFactory loaded by the target's loader, so
      // objects it reads back are instances of that loader's classes; any failure aborts
      // construction.
      proxyXstream = proxyTarget.getClass().getClassLoader().loadClass(XStreamFactory.class.getName()).getMethod("createXStream").invoke(null);
      proxyXstream.getClass().getMethod("ignoreUnknownElements").invoke(proxyXstream);
    } catch (Exception e) {
      throw new RuntimeException("Error while creating proxy for XStream with clients class loader", e);
    }
  }

  public Serializable invoke(String methodName, String componentId, String location, Long timestamp, Map<String, String> toolingArtifactProperties, Callable callable) {
    try {
      // The lookup uses the key info type as loaded by the target's loader; a missing method or
      // class surfaces as ToolingException.
      Method method = proxyTarget.getClass().getMethod(methodName, proxyTarget.getClass().getClassLoader().loadClass(MetadataCacheKeyInfo.class.getName()), Callable.class);
      method.setAccessible(true);
      Callable proxyCallable = new CallableProxy(callable);
      // A result that is not Serializable fails the cast and is also reported as ToolingException.
      return (Serializable) method.invoke(proxyTarget, createMetadataCacheKeyInfo(componentId, location, timestamp, toolingArtifactProperties), proxyCallable);
    } catch (Exception e) {
      throw new ToolingException("Error while calling proxy method on client code", e);
    }
  }

  private class CallableProxy implements Callable {

    private Callable proxyTarget;

    public CallableProxy(Callable proxyTarget) {
      this.proxyTarget = proxyTarget;
    }

    @Override
    public Object call() throws Exception {
      Object result = proxyTarget.call();
      // Serializing with the local XStream and reading back with the target's one turns the result
      // into objects of the target's classes.
      String xml = xStream.toXML(result);
      return proxyXstream.getClass().getMethod("fromXML", String.class).invoke(proxyXstream, xml);
    }
  }

  
  private Object createMetadataCacheKeyInfo(String componentId, String location, Long timestamp,
          Map<String, String> toolingArtifactProperties)
          throws ClassNotFoundException, NoSuchMethodException, IllegalAccessException, InvocationTargetException,
          InstantiationException {
    ClassLoader classLoader = proxyTarget.getClass().getClassLoader();
    // Copy the current MDC context into the MDC loaded by the client's class loader.
    classLoader.loadClass(MDC.class.getName()).getMethod("setContextMap", Map.class).invoke(null,
                                                                                           MDC.getCopyOfContextMap());

    // Built through the target's loader so the reflected method accepts it as its parameter type.
    return classLoader.loadClass(ImmutableMetadataCacheKeyInfo.class.getName())
            .getConstructor(String.class, String.class, Long.class, Map.class)
            .newInstance(componentId, location, timestamp, toolingArtifactProperties);
  }

  @Override
  public Serializable getOperationMetadata(MetadataCacheKeyInfo metadataCacheKeyInfo, Callable resolver) {
    // The other two interface methods forward in the same way, differing only in the target method
    // name.
    return invoke("getOperationMetadata", metadataCacheKeyInfo.getComponentId(), metadataCacheKeyInfo.getLocation(),
                  metadataCacheKeyInfo.getTimestamp(), metadataCacheKeyInfo.getToolingArtifactProperties(), resolver);
  }

  @Override
  public Serializable getSourceMetadata(MetadataCacheKeyInfo metadataCacheKeyInfo, Callable resolver) {
    return invoke("getSourceMetadata", metadataCacheKeyInfo.getComponentId(), metadataCacheKeyInfo.getLocation(),
                  metadataCacheKeyInfo.getTimestamp(), metadataCacheKeyInfo.getToolingArtifactProperties(), resolver);
  }

  @Override
  public Serializable getMetadataKeys(MetadataCacheKeyInfo metadataCacheKeyInfo, Callable resolver) {
    return invoke("getMetadataKeys", metadataCacheKeyInfo.getComponentId(), metadataCacheKeyInfo.getLocation(),
                  metadataCacheKeyInfo.getTimestamp(), metadataCacheKeyInfo.getToolingArtifactProperties(), resolver);
  }
}
