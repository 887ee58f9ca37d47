/*
 * Normalizes optional request headers into a map that callers can pass on directly: a null header
 * group, a null map or an empty map all yield the immutable empty map.
 */
package org.mule.extension.salesforce.internal.operation.util;

import java.util.Collections;
import java.util.Map;

import org.apache.commons.collections.MapUtils;
import org.mule.extension.salesforce.api.RequestHeaders;

public class OperationUtil {

  private OperationUtil() {}

  public static Map<String, Object> prepareHeaders(RequestHeaders requestHeaders) {
    // A non-empty header map is returned as the same instance, not as a copy.
    Map<String, Object> headers =
        requestHeaders != null && MapUtils.isNotEmpty(requestHeaders.getHeaders())
            ? requestHeaders.getHeaders()
            : Collections.emptyMap();
    return headers;
  }
}
