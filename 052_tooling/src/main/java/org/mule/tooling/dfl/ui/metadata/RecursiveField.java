/*
 * Identifies a field on a metadata traversal path by its QName, label and concrete MetadataType
 * class, so RecursionHandler can tell when the same field appears again while descending.
 */
package org.mule.tooling.dfl.ui.metadata;

import javax.xml.namespace.QName;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.mule.metadata.api.model.MetadataType;
import org.mule.metadata.api.model.VoidType;

public class RecursiveField {

  private QName name;
  private String label;
  /**
   * Recorded for isVoid but left out of hashCode and equals.
   */
  private boolean isVoidType;
  private Class<? extends MetadataType> clazzType;

  public RecursiveField(QName name, String label, MetadataType metadataType) {
    this.name = name;
    this.label = label;
    this.isVoidType = metadataType instanceof VoidType;
    this.clazzType = metadataType.getClass();
  }

  public QName getName() {
    return name;
  }

  public boolean isVoid() {
    return isVoidType;
  }

  @Override
  public int hashCode() {
    return new HashCodeBuilder(17, 31).append(name).append(clazzType).append(label).toHashCode();
  }

  /**
   * instanceof rejects null and other classes before the identity check; fields are compared in
   * the same order as in hashCode, which keeps the two methods consistent.
   */
  @Override
  public boolean equals(final Object obj) {
    if (!(obj instanceof RecursiveField)) {
      return false;
    }
    if (obj == this) {
      return true;
    }

    RecursiveField scaffoldingField = (RecursiveField) obj;
    return new EqualsBuilder().append(name, scaffoldingField.name).append(clazzType, scaffoldingField.clazzType)
        .append(label, scaffoldingField.label).isEquals();
  }

  @Override
  public String toString() {
    return "ScaffoldingField [name=" + name + ", label=" + label + ", metadataType=" + clazzType + "]";
  }
}
