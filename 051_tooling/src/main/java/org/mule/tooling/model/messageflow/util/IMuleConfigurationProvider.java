/*
 * Supplies a MuleConfiguration without fixing where it comes from.
 */
package org.mule.tooling.model.messageflow.util;

import org.mule.tooling.model.messageflow.MuleConfiguration;

public interface IMuleConfigurationProvider {
    MuleConfiguration getMuleConfiguration();
}
