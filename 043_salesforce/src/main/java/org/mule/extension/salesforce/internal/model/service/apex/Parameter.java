package org.mule.extension.salesforce.internal.model.service.apex;

import java.io.Serializable;

/**
 * A parameter, field or return value of an Apex class: its type and, but for a return value, its name.
 */
public class Parameter implements Serializable {

  private static final long serialVersionUID = 1L;

  private Type type;
  private String parameterName;

  public Parameter() {}

  public Parameter(String typeName) {
    this.type = new Type(typeName);
  }

  public Type getType() {
    return type;
  }

  public void setType(Type type) {
    this.type = type;
  }

  public String getParameterName() {
    return parameterName;
  }

  public void setParameterName(String parameterName) {
    this.parameterName = parameterName;
  }

  @Override
  public String toString() {
    return parameterName == null ? String.valueOf(type) : type + " " + parameterName;
  }
}
