// Stand-in for outside code (the DataMapper plug-in, the studio host of 072 and 076): com.garletia.mule.datamapper.ui.editor.metadata.model.XPath, with the members its callers use.
package com.garletia.mule.datamapper.ui.editor.metadata.model;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

import javax.xml.namespace.QName;

/**
 * The place of a field in a mapping's metadata: one step (an element, an attribute or a function such as text()) and
 * the path of its parent; the namespaces declared at the step, by URI, each to its prefix.
 */
public class XPath {

  private final XPath parentPath;
  private final QName name;
  private final String prefix;
  private final boolean attribute;
  private final Map<String, String> namespaces = new LinkedHashMap<String, String>();

  public XPath() {
    this(null, null, null, false);
  }

  public XPath(QName name, String prefix) {
    this(null, name, prefix, false);
  }

  public XPath(XPath parentPath, QName name, String prefix) {
    this(parentPath, name, prefix, false);
  }

  public XPath(XPath parentPath, QName name, String prefix, boolean attribute) {
    this.parentPath = parentPath;
    this.name = name;
    this.prefix = prefix != null && !prefix.isEmpty() ? prefix : name != null && !name.getPrefix().isEmpty() ? name.getPrefix() : null;
    this.attribute = attribute;
  }

  /** The path of a relative XPath such as {@code a/ns:b/@c}: one step a name, {@code @} marking an attribute. */
  public static XPath fromString(String path) {
    XPath result = null;
    for (String step : path.split("/")) {
      if (step.isEmpty()) {
        continue;
      }
      boolean isAttribute = step.startsWith("@");
      String name = isAttribute ? step.substring(1) : step;
      int colon = name.indexOf(':');
      String stepPrefix = colon > 0 ? name.substring(0, colon) : null;
      String localPart = colon > 0 ? name.substring(colon + 1) : name;
      result = new XPath(result, stepPrefix != null ? new QName("", localPart, stepPrefix) : new QName(localPart), stepPrefix, isAttribute);
    }
    return result;
  }

  public XPath getParentPath() {
    return parentPath;
  }

  public QName getName() {
    return name;
  }

  /** The step's name, carrying its prefix. */
  public QName getNameWithPrefix() {
    if (name == null) {
      return null;
    }
    return prefix == null ? name : new QName(name.getNamespaceURI(), name.getLocalPart(), prefix);
  }

  public boolean isAttribute() {
    return attribute;
  }

  /** A step such as text() selects no element. */
  public boolean isFunction() {
    return name != null && name.getLocalPart().endsWith("()");
  }

  /** The namespaces declared at this step, by URI, each to its prefix. */
  public Map<String, String> getNamespaces() {
    return namespaces;
  }

  @Override
  public boolean equals(Object other) {
    if (!(other instanceof XPath)) {
      return false;
    }
    XPath path = (XPath) other;
    return attribute == path.attribute && Objects.equals(getNameWithPrefix(), path.getNameWithPrefix())
        && Objects.equals(prefix, path.prefix) && Objects.equals(parentPath, path.parentPath);
  }

  @Override
  public int hashCode() {
    return Objects.hash(parentPath, name, prefix, attribute);
  }

  @Override
  public String toString() {
    String step = name == null ? "" : (attribute ? "@" : "") + (prefix != null && !prefix.isEmpty() ? prefix + ":" : "") + name.getLocalPart();
    return parentPath == null ? step : parentPath + "/" + step;
  }
}
