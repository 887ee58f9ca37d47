/*
 * Mutable holder for the parsed FROM object and its optional alias; two instances are equal when
 * both name and alias match, with null matching null.
 */
package org.mule.extension.salesforce.internal.model.service.antlr.nativequery;

import java.util.Objects;

/**
 * The object of a SOQL FROM clause and its alias, if any.
 */
public class SoqlFrom {

  private String tableName;
  private String alias;

  public String getTableName() {
    return tableName;
  }

  public void setTableName(String tableName) {
    this.tableName = tableName;
  }

  public String getAlias() {
    return alias;
  }

  public void setAlias(String alias) {
    this.alias = alias;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    SoqlFrom that = (SoqlFrom) o;
    // A missing alias differs from any set alias, so "Account" and "Account a" are unequal; the
    // name comparison here is case-sensitive.
    return Objects.equals(tableName, that.tableName) && Objects.equals(alias, that.alias);
  }

  @Override
  public int hashCode() {
    return Objects.hash(tableName, alias);
  }

  @Override
  public String toString() {
    return "SoqlFrom{tableName=" + tableName + ", alias=" + alias + '}';
  }
}
