// Stand-in for outside code: org.mule.runtime.api.meta.model.config.ConfigurationModel, with the members its callers use.
package org.mule.runtime.api.meta.model.config;

public interface ConfigurationModel {
}
