/*
 * Holds the settings of a custom query control on top of what CustomControlHelper keeps: which
 * query features the control may offer, and the name of an attribute.
 */
package org.mule.tooling.ui.modules.core.widgets.meta;

import org.mule.tooling.core.module.Artifact;

public class QueryControlHelper extends CustomControlHelper {
  
  /**
   * Every allows flag starts true, so a query feature stays available unless its setter turns it
   * off.
   */
  private boolean allowsNativeQuery = true;
  private boolean allowsAndOperator = true;
  private boolean allowsOrOperator = true;
  private boolean allowsOrderBy = true;
  private boolean allowsOffset = true;
  private boolean allowsLimit = true;
  /**
   * Starts as the empty string rather than null, so callers reading it before any set get "" back.
   */
  private String attributeName =  "";

  public String getAttributeName()
  {
    return attributeName;
  }
  
  public void setAttributeName(String attributeName)
  {
    this.attributeName = attributeName;
  }

  /**
   * Passes the id, the control class name and the artifact to CustomControlHelper unchanged; all
   * feature flags keep their defaults of true.
   */
  public QueryControlHelper(String id, String controlClassName, Artifact muleArtifact) {
    super(id, controlClassName, muleArtifact);
  }

  public boolean allowsNativeQuery() {
    return allowsNativeQuery;
  }

  public void setAllowsNativeQuery(boolean allowsNativeQuery) {
    this.allowsNativeQuery = allowsNativeQuery;
  }

  public boolean allowsAndOperator() {
    return allowsAndOperator;
  }

  public void setAllowsAndOperator(boolean allowsAndOperator) {
    this.allowsAndOperator = allowsAndOperator;
  }

  public boolean allowsOrOperator() {
    return allowsOrOperator;
  }

  public void setAllowsOrOperator(boolean allowsOrOperator) {
    this.allowsOrOperator = allowsOrOperator;
  }

  public boolean allowsOrderBy() {
    return allowsOrderBy;
  }

  public void setAllowsOrderBy(boolean allowsOrderBy) {
    this.allowsOrderBy = allowsOrderBy;
  }

  public boolean allowsOffset() {
    return allowsOffset;
  }

  public void setAllowsOffset(boolean allowsOffset) {
    this.allowsOffset = allowsOffset;
  }

  public boolean allowsLimit() {
    return allowsLimit;
  }

  public void setAllowsLimit(boolean allowsLimit) {
    this.allowsLimit = allowsLimit;
  }
}
