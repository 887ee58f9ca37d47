package com.garletia.runtime.introspector.model.java;

import java.util.Map;

/**
 * The plug-ins of an application, by {@code groupId:assetId}.
 */
public class JavaComponentsResult {

  private final Map<String, MulePlugin> mulePlugins;

  public JavaComponentsResult(Map<String, MulePlugin> mulePlugins) {
    this.mulePlugins = mulePlugins;
  }

  public Map<String, MulePlugin> getMulePlugins() {
    return mulePlugins;
  }
}
