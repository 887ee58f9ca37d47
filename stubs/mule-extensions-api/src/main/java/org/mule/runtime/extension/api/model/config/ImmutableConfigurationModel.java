// Stand-in for outside code: org.mule.runtime.extension.api.model.config.ImmutableConfigurationModel, with the members its callers use.
package org.mule.runtime.extension.api.model.config;

public class ImmutableConfigurationModel {
}
