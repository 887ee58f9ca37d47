package org.mule.extension.salesforce.internal.service.apex.rest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * What an Apex REST call needs to know of the class it calls: the resource URL of the class and, per method, its HTTP
 * method annotation, its output type and its input parameters with their types.
 */
public class ApexClassType {

  private String name;
  private String resourceUrl;
  private final List<String> methodNames = new ArrayList<>();
  private final Map<String, String> methodRequestTypes = new HashMap<>();
  private final Map<String, ApexClassInnerType> methodOutputType = new HashMap<>();
  private final Map<String, Map<String, String>> methodInputTypes = new HashMap<>();

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getResourceUrl() {
    return resourceUrl;
  }

  public void setResourceUrl(String resourceUrl) {
    this.resourceUrl = resourceUrl;
  }

  public List<String> getMethodNames() {
    return methodNames;
  }

  public Map<String, String> getMethodRequestTypes() {
    return methodRequestTypes;
  }

  public Map<String, ApexClassInnerType> getMethodOutputType() {
    return methodOutputType;
  }

  public Map<String, Map<String, String>> getMethodInputTypes() {
    return methodInputTypes;
  }
}
