/*
 * Adapts a java.util.function.Supplier to ModuleContributionManagerSupplier: every get() call goes
 * straight to the wrapped supplier, so the manager is obtained at call time rather than at
 * construction.
 */
package org.mule.tooling.core.module;

import java.util.function.Supplier;

public class DefaultModuleContributionManagerSupplier implements ModuleContributionManagerSupplier {

	private final Supplier<IModuleContributionManager> supplier;

	public DefaultModuleContributionManagerSupplier(Supplier<IModuleContributionManager> supplier) {
		this.supplier = supplier;
	}

	@Override
	public IModuleContributionManager get() {
		return supplier.get();
	}
}
