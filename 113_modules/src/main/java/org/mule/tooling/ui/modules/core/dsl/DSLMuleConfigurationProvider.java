/*
 * Implements IMuleConfigurationProvider by always returning the one MuleConfiguration given to its
 * constructor. FlowBuilder uses it to wrap the entity of its configuration builder.
 */
package org.mule.tooling.ui.modules.core.dsl;

import org.mule.tooling.model.messageflow.MuleConfiguration;
import org.mule.tooling.model.messageflow.util.IMuleConfigurationProvider;

public class DSLMuleConfigurationProvider implements IMuleConfigurationProvider {

    private MuleConfiguration muleConfiguration;

    public DSLMuleConfigurationProvider(MuleConfiguration muleConfiguration) {
        this.muleConfiguration = muleConfiguration;
    }

    @Override
    public MuleConfiguration getMuleConfiguration() {
        return muleConfiguration;
    }
}
