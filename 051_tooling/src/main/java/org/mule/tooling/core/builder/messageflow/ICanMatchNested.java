/*
 * Decides whether a qualified element name may be nested.
 */
package org.mule.tooling.core.builder.messageflow;

import javax.xml.namespace.QName;

public interface ICanMatchNested
  {
    boolean allowed(QName result);
  }
