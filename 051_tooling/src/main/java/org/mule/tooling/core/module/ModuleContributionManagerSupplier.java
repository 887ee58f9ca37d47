/*
 * Supplies an IModuleContributionManager through a single get method.
 */
package org.mule.tooling.core.module;

public interface ModuleContributionManagerSupplier
{
    IModuleContributionManager get();
}
