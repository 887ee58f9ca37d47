/*
 * Holds one JAXBContext bound to Namespace, created lazily through a holder class, and hands out a
 * new marshaller or unmarshaller on each call.
 */
package org.mule.tooling.core;

import jakarta.xml.bind.JAXBContext;
import jakarta.xml.bind.JAXBException;
import jakarta.xml.bind.Marshaller;
import jakarta.xml.bind.Unmarshaller;

import org.mule.tooling.editor.model.Namespace;

/**
 * This class hold always the namespace index. You can use it for each Marshel or Unmarshaller creation.
 */
public class JAXBContextHelper {

  private static class JAXBContextCacheSingleton {

    /**
     * Holder idiom: the instance is built when getInstance first touches this class, and JVM class
     * initialisation makes that creation thread-safe.
     */
    private static final JAXBContextHelper HOLDER = new JAXBContextHelper();
  }

  private final JAXBContext context;

  private JAXBContextHelper() {
    try {
      context = JAXBContext.newInstance(Namespace.class);
    } catch (JAXBException e) {
      throw new RuntimeException("Unexpected error initializing JAXBContext", e);
    }
  }

  public static JAXBContextHelper getInstance() {
    return JAXBContextCacheSingleton.HOLDER;
  }

  /**
   * Marshallers are not thread-safe, so each call creates its own from the shared context.
   */
  public Marshaller getMarshaller() throws JAXBException {
    return context.createMarshaller();
  }

  public Unmarshaller getUnmarshaller() throws JAXBException {
    return context.createUnmarshaller();
  }
}
