/*
 * Palette entry for a whole module rather than a single node. The module's id, name and version
 * fill the base entry, and the module itself and a list of alternative modules are kept for
 * callers to read.
 */
package org.mule.tooling.ui.palette.core;

import java.util.List;
import java.util.function.Supplier;

import org.eclipse.swt.graphics.Image;
import org.mule.tooling.core.module.ExternalContributionMuleModule;

/**
 * Mule modules 
 *
 */
public class ModulePaletteEntry extends PaletteEntry {

    private final ExternalContributionMuleModule module;
    /**
     * Stored as given, not copied, so it may be shared with the caller.
     */
    private final List<ExternalContributionMuleModule> alternativeModules;

    public ModulePaletteEntry(ExternalContributionMuleModule module, List<ExternalContributionMuleModule> alternativeModules, Supplier<Image> icon, boolean isDeprecated) {
        super(module.getId(), module.getName(), module.getVersion(), icon, isDeprecated);
        this.module = module;
        this.alternativeModules = alternativeModules;
    }

    public ExternalContributionMuleModule getModule() {
        return module;
    }
    
    public List<ExternalContributionMuleModule> getAlternativeModules() {
        return alternativeModules;
    }
}
