/*
 * Subclasses the WST XMLValidationInfo to declare its two protected accessors again: the stack of
 * start element locations and the error customization manager. Both overrides simply return the
 * superclass value, which makes them reachable from this package.
 */
package org.mule.tooling.core.xml.validation;

import java.util.Stack;

import org.eclipse.wst.xml.core.internal.validation.XMLValidationInfo;
import org.eclipse.wst.xml.core.internal.validation.errorcustomization.ErrorCustomizationManager;

public class MuleXMLValidationInfo extends XMLValidationInfo {

  @SuppressWarnings("rawtypes")
  public MuleXMLValidationInfo(String uri) {
    super(uri);
  }

  @Override
  @SuppressWarnings("rawtypes")
  protected Stack getStartElementLocations() {
    return super.getStartElementLocations();
  }

  @Override
  protected ErrorCustomizationManager getErrorCustomizationManager() {
    return super.getErrorCustomizationManager();
  }
}
