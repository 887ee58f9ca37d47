package org.mule.tooling.client.internal.serialization;

import com.thoughtworks.xstream.XStream;

/**
 * Creates the XStream instances used to exchange the tooling API's objects.
 */
public final class XStreamFactory {

  private XStreamFactory() {}

  public static XStream createXStream() {
    XStream xStream = new XStream();
    // The exchanged objects are the API's own types and the JDK's collections and values.
    xStream.allowTypesByWildcard(new String[] {"org.mule.**", "java.**"});
    xStream.registerConverter(new DefaultArrayTypeConverter(xStream.getMapper()));
    return xStream;
  }
}
