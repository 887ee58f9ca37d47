package org.mule.tooling.client.internal.serialization;

import com.thoughtworks.xstream.XStream;

/**
 * The XStream form of the exchange on the tooling client side (the older form some services still answer in): values
 * cross as XML, read with the tooling client's classes.
 */
public final class XStreamServerSerializer {

  private static final ThreadLocal<XStream> XSTREAM = ThreadLocal.withInitial(() -> {
    XStream xStream = XStreamFactory.createXStream();
    xStream.setClassLoader(XStreamServerSerializer.class.getClassLoader());
    return xStream;
  });

  private XStreamServerSerializer() {}

  public static String serialize(Object object) {
    return XSTREAM.get().toXML(object);
  }

  public static <T> T deserialize(String content) {
    return (T) XSTREAM.get().fromXML(content);
  }
}
