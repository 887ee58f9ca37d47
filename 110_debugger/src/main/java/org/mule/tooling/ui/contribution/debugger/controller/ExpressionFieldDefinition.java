/*
 * Models a watch expression as a field that cannot be edited. The expression serves as the name
 * and is passed again as the last superclass argument, with empty strings and no child fields to
 * start with.
 */
package org.mule.tooling.ui.contribution.debugger.controller;

import com.garletia.mule.debugger.dto.ObjectFieldDefinition;

import java.util.Collections;
import java.util.List;

public class ExpressionFieldDefinition extends ObjectFieldDefinition {

  private static final long serialVersionUID = 7392485845489340680L;

  public ExpressionFieldDefinition(String expression) {
    super(expression, "", "", Collections.emptyList(), 0, null, expression);
  }

  @Override
  protected void setInnerElements(List<ObjectFieldDefinition> innerElements) {
    super.setInnerElements(innerElements);
  }

  @Override
  public boolean canEdit() {
    return false;
  }

}
