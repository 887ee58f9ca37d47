// Stand-in for outside code: org.mule.tooling.client.api.extension.model.config.ConfigurationModel, with the members its callers use.
package org.mule.tooling.client.api.extension.model.config;

public interface ConfigurationModel {

  String getName();
}
