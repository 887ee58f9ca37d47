package org.mule.tooling.model.project;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * An extension (Mule plug-in) a project uses: its display name, its qualifier "groupId:artifactId:version" and
 * the Maven scope it is used in ("compile" unless told otherwise).
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "mule-extension-type")
public class MuleExtension {

  private static final String DEFAULT_SCOPE = "compile";

  @XmlAttribute(name = "name")
  protected String name;

  @XmlAttribute(name = "qualifier", required = true)
  protected String qualifier;

  @XmlAttribute(name = "scope")
  protected String scope = DEFAULT_SCOPE;

  public MuleExtension() {
  }

  public MuleExtension(String name, String qualifier) {
    this(name, qualifier, DEFAULT_SCOPE);
  }

  /**
   * A null scope means the default one.
   */
  public MuleExtension(String name, String qualifier, String scope) {
    this.name = name;
    this.qualifier = qualifier;
    this.scope = scope != null ? scope : DEFAULT_SCOPE;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getQualifier() {
    return qualifier;
  }

  public void setQualifier(String qualifier) {
    this.qualifier = qualifier;
  }

  public String getScope() {
    return scope;
  }

  public void setScope(String scope) {
    this.scope = scope;
  }

  /**
   * Same qualifier and scope.
   */
  public boolean equalsWithScope(MuleExtension other) {
    return other != null && java.util.Objects.equals(qualifier, other.qualifier) && java.util.Objects.equals(scope, other.scope);
  }

  @Override
  public String toString() {
    return qualifier + " (" + scope + ")";
  }
}
