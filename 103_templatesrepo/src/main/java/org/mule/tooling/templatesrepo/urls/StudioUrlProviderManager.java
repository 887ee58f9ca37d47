/*
 * Loads the StudioUrlProvider contributions of the studiourlprovider extension point on first use,
 * caches them in one lazily created instance, and gives that list to each new StudioUrlParser.
 */
package org.mule.tooling.templatesrepo.urls;

import java.util.List;

import org.mule.tooling.core.utils.CoreUtils;

public class StudioUrlProviderManager {

    private static StudioUrlProviderManager INSTANCE;

    protected List<StudioUrlProvider> providers;

    public static StudioUrlProviderManager getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new StudioUrlProviderManager();
        }
        return INSTANCE;
    }

    protected List<StudioUrlProvider> getStudioUrlProviders() {
        // The extension lookup runs only while the cache is null, so every later parser shares the
        // same provider list.
        if (providers == null) {
            providers = CoreUtils.getExtensionPointObjects("org.mule.tooling.templatesrepo.studiourlprovider", StudioUrlProvider.class);
        }
        return providers;
    }

    public StudioUrlParser getStudioUrlParser() {
        return new StudioUrlParser(getStudioUrlProviders());
    }

}
