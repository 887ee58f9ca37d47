/*
 * Describes an Apex type as a name with list and map flags, plus an optional nested Type for
 * generic content. getGenericType walks down the genericTypeName chain to the first non-empty
 * name. getTypeAsString wraps that name as List<...> or Map<String,...>, or leaves it bare.
 * toString catches the exception thrown for a chain that holds no name and returns the text "null"
 * instead.
 */
package org.mule.extension.salesforce.internal.model.service.apex;

import java.io.Serializable;

import org.apache.commons.lang3.StringUtils;
import org.mule.extension.salesforce.internal.error.exception.service.SalesforceException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Type implements Serializable {

  private static final long serialVersionUID = 114229655144076537L;
  private static final Logger logger = LoggerFactory.getLogger(Type.class);
  private boolean isList = false;
  private boolean isMap = false;
  private Type genericTypeName;
  private String name = "";

  /**
   * Copies recursively down the generic chain. A null source keeps the defaults. A source whose
   * generic type is null gets an empty Type there rather than null, so the copy is not identical,
   * but getGenericType still throws for it.
   */
  public Type(Type toClone) {
    if (toClone != null) {
      this.isList = toClone.isList;
      this.isMap = toClone.isMap;
      this.genericTypeName = new Type(toClone.genericTypeName);
      this.name = toClone.name;
    }
  }

  public Type() {

  }

  public Type(String typeName) {
    this.name = typeName;
  }

  /**
   * Sets name to null rather than the empty string the constructors use. StringUtils.isEmpty
   * treats both the same, so getGenericType falls through to the nested type either way.
   */
  public void clear() {
    isList = false;
    isMap = false;
    genericTypeName = null;
    name = null;
  }

  public boolean isList() {
    return isList;
  }

  public void setList(boolean isList) {
    this.isList = isList;
  }

  public boolean isMap() {
    return isMap;
  }

  public void setMap(boolean isMap) {
    this.isMap = isMap;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public Type getGenericTypeName() {
    return genericTypeName;
  }

  public void setGenericTypeName(Type genericTypeName) {
    this.genericTypeName = genericTypeName;
  }

  public String getGenericType() {
    String result;
    if (!StringUtils.isEmpty(this.name)) {
      result = this.name;
    } else {
      result = getGenericType(getGenericTypeName());
    }
    return result;
  }

  /**
   * Recurses until it finds a non-empty name. Reaching a null type ends the walk with
   * SalesforceException. Example: a type with an empty name whose generic is Type("Account")
   * yields "Account".
   */
  private String getGenericType(Type type) {
    if (type == null) {
      throw new SalesforceException("Cannot extract generic type from a null type!");
    }
    String result;
    if (!StringUtils.isEmpty(type.name)) {
      result = type.name;
    } else {
      result = getGenericType(type.getGenericTypeName());
    }
    return result;
  }

  public String getTypeAsString() {
    StringBuilder outputType = new StringBuilder();

    // The list flag is checked first, so a type with both flags set prints as List<...>. Map keys
    // are always written as String, whatever the source type.
    if (isList()) {
      outputType.append("List<");
      outputType.append(getGenericType());
      outputType.append(">");
    } else if (isMap()) {
      outputType.append("Map<String,");
      outputType.append(getGenericType());
      outputType.append(">");
    } else {
      outputType.append(getGenericType());
    }
    return outputType.toString();
  }

  @Override
  public String toString() {
    try {
      return getTypeAsString();
    } catch (SalesforceException e) {
      logger.debug("Failed to get type as String! ", e);
      return "null";
    }
  }
}
