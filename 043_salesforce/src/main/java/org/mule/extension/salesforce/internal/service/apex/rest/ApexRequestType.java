/*
 * Maps the names of Apex REST method annotations to HTTP methods and records which of them may
 * carry a request body. Both lookups scan the constants in declaration order and return null when
 * nothing matches.
 */
package org.mule.extension.salesforce.internal.service.apex.rest;

import java.util.Arrays;
import java.util.function.Predicate;

import org.mule.runtime.http.api.HttpConstants;

public enum ApexRequestType {
  GET("HttpGet", HttpConstants.Method.GET, false),
  DELETE("HttpDelete", HttpConstants.Method.DELETE, false),
  POST("HttpPost", HttpConstants.Method.POST, true),
  PUT("HttpPut", HttpConstants.Method.PUT, true),
  PATCH("HttpPatch", HttpConstants.Method.PATCH, true);

  private final String name;
  private final HttpConstants.Method method;
  /**
   * True only for POST, PUT and PATCH; the invocation attaches a body only when this flag is set.
   */
  private final boolean isBodyAccepted;

  ApexRequestType(String name, HttpConstants.Method method, boolean isBodyAccepted) {
    this.name = name;
    this.method = method;
    this.isBodyAccepted = isBodyAccepted;
  }

  public String getName() {
    return name;
  }

  public HttpConstants.Method getMethod() {
    return method;
  }

  public boolean isBodyAccepted() {
    return isBodyAccepted;
  }

  /**
   * Case-insensitive, so "httpget" and "HttpGet" both give GET; an unknown or null name yields
   * null rather than an exception.
   */
  public static ApexRequestType fromName(String name) {
    return firstMatch(type -> type.getName().equalsIgnoreCase(name));
  }

  public static ApexRequestType fromMethod(HttpConstants.Method method) {
    // Each constant has a distinct method, so at most one matches; any method outside the five
    // yields null.
    return firstMatch(type -> type.getMethod().equals(method));
  }

  private static ApexRequestType firstMatch(Predicate<ApexRequestType> predicate) {
    return Arrays.stream(values())
        .filter(predicate)
        .findFirst()
        .orElse(null);
  }

}
