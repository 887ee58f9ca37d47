/*
 * Extends the base collector registry so that two keys are answered from the agent's application
 * service instead of from the stored configuration. Every other key falls through to the base
 * lookup. Both keys also fall through when no application name is set.
 */
package com.garletia.agent.ubp.plugin.deployment.listener.registry;

import com.garletia.agent.services.ApplicationService;

import java.util.Map;

import org.mule.ubp.meter.api.sampler.PricingSamplerTaskManager;

public class MuleAgentBaseCollectorRegistry extends BaseCollectorRegistry {

    private final ApplicationService agentApplicationService;

    public MuleAgentBaseCollectorRegistry(Map<String, Object> globalConfiguration, ApplicationService agentApplicationService, PricingSamplerTaskManager pricingSamplerTaskManager) {
        super(globalConfiguration, pricingSamplerTaskManager);
        this.agentApplicationService = agentApplicationService;
    }

    public MuleAgentBaseCollectorRegistry(String applicationName, Map<String, Object> globalConfiguration, ApplicationService agentApplicationService, PricingSamplerTaskManager pricingSamplerTaskManager) {
        super(applicationName, globalConfiguration, pricingSamplerTaskManager);
        this.agentApplicationService = agentApplicationService;
    }

    @Override
    public Object get(String key) {
        // The key must be non-null, because key.equals is called on it before any other check.
        if (key.equals("asset_id") && getApplicationName() != null) {
            return agentApplicationService.getAssetId(getApplicationName());
        } else if (key.equals("mulesoft.asset.sideloaded") && getApplicationName() != null) {
            String assetId = agentApplicationService.getAssetId(getApplicationName());
            // Reports false only when an asset id exists and does not contain the application
            // name. For app orders, asset id g:orders:1 gives true and g:billing:1 gives false. A
            // null asset id gives true.
            if (assetId != null && !assetId.contains(getApplicationName())) {
                return false;
            }
            return true;
        }
        return super.get(key);
    }
}
