// Stand-in for outside code: org.mule.runtime.module.extension.internal.loader.utils.FieldValueProviderNameUtils, with the members its callers use.
package org.mule.runtime.module.extension.internal.loader.utils;

import org.mule.runtime.api.meta.model.parameter.FieldValueProviderModel;

public interface FieldValueProviderNameUtils {

  /**
   * The name of the parameter a field provider belongs to: a field provider is named after its parameter followed by
   * the field part in brackets ({@code parameter[]}).
   */
  static String getParameterName(FieldValueProviderModel fieldValueProviderModel) {
    String providerName = fieldValueProviderModel.getProviderName();
    int fieldPart = providerName.indexOf('[');
    return fieldPart < 0 ? providerName : providerName.substring(0, fieldPart);
  }
}
