/*
 * When this Guice module is configured, InstallerService is bound to AgentInstallerService, so
 * requests for the installer resolve to the upgrade service above.
 */
package com.garletia.agent.services.installer.configuration.guice;

import com.google.inject.Binder;
import com.garletia.agent.configuration.guice.BaseModuleProvider;
import com.garletia.agent.services.InstallerService;
import com.garletia.agent.services.installer.AgentInstallerService;

public class InstallerModuleProvider extends BaseModuleProvider {
    @Override
    protected void configureModule(Binder binder) {
        bindService(binder, InstallerService.class, AgentInstallerService.class);
    }
}
