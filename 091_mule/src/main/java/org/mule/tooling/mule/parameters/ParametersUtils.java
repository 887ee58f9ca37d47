/*
 * Turns a parameter group's name into a lowercase path segment with spaces replaced by hyphens and
 * a trailing slash, e.g. "Advanced Options" becomes "advanced-options/".
 */
package org.mule.tooling.mule.parameters;

import org.mule.tooling.client.api.extension.model.parameter.ParameterGroupModel;

public final class ParametersUtils {

  private ParametersUtils() {

  }

  public static String buildGroupName(ParameterGroupModel parameterGroupModel) {
    String parameterGroupName = parameterGroupModel.getName().toLowerCase().replaceAll(" ", "-");
    return parameterGroupName + "/";
  }

}
