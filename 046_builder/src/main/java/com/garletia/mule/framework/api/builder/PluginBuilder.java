package com.garletia.mule.framework.api.builder;

/**
 * A plug-in being added to an application; {@link #buildPlugin()} adds it.
 */
public interface PluginBuilder {

  PluginBuilder withAdditionalDependency(String groupId, String artifactId, String version, String classifier);

  void buildPlugin();
}
