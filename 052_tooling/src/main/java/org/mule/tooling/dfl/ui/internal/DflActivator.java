/*
 * Eclipse UI plugin activator that stores itself in a static field between `start` and `stop` and
 * lazily builds one Guice injector per language name. Each injector mixes a runtime module, a
 * shared-state module and a UI module, and the result is cached in a synchronized map. Only the
 * DFL grammar name is accepted; any other name fails inside `createInjector` and surfaces as a
 * `RuntimeException`. `stop` clears the cache and the static instance before stopping the
 * superclass.
 */
package org.mule.tooling.dfl.ui.internal;

import com.google.common.collect.Maps;
import com.google.inject.Guice;
import com.google.inject.Injector;
import com.google.inject.Module;

import java.util.Collections;
import java.util.Map;

import org.apache.log4j.Logger;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.eclipse.xtext.ui.shared.SharedStateModule;
import org.eclipse.xtext.util.Modules2;
import org.mule.tooling.dfl.DFLRuntimeModule;
import org.mule.tooling.dfl.ui.DFLUiModule;
import org.osgi.framework.BundleContext;

public class DflActivator extends AbstractUIPlugin {

	public static final String ORG_MULE_TOOLING_DFL_DFL = "org.mule.tooling.dfl.DFL";

	private static final Logger logger = Logger.getLogger(DflActivator.class);

	/**
	 * Sized for one entry because only the DFL grammar name yields modules.
	 */
	private Map<String, Injector> injectors = Collections.synchronizedMap(Maps.<String, Injector> newHashMapWithExpectedSize(1));

	private static DflActivator INSTANCE;

	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
		INSTANCE = this;
	}

	@Override
	public void stop(BundleContext context) throws Exception {
		// Dropping cached injectors here means a restarted plugin builds fresh ones instead of
		// reusing bindings from the stopped bundle.
		injectors.clear();
		INSTANCE = null;
		super.stop(context);
	}

	public static DflActivator getInstance() {
		return INSTANCE;
	}

	public Injector getInjector(String language) {
		// Locking the map makes the check-then-put atomic, so concurrent callers for the same
		// language share one injector.
		synchronized (injectors) {
			Injector injector = injectors.get(language);
			if (injector == null) {
				// If `createInjector` throws, nothing is stored, so a later call retries the
				// creation.
				injectors.put(language, injector = createInjector(language));
			}
			return injector;
		}
	}

	protected Injector createInjector(String language) {
		try {
			Module runtimeModule = getRuntimeModule(language);
			Module sharedStateModule = getSharedStateModule();
			Module uiModule = getUiModule(language);
			// `mixin` overrides in sequence, so UI bindings win over shared-state bindings, which
			// win over runtime bindings.
			Module mergedModule = Modules2.mixin(runtimeModule, sharedStateModule, uiModule);
			return Guice.createInjector(mergedModule);
		} catch (Exception e) {
			logger.error("Failed to create injector for " + language);
			logger.error(e.getMessage(), e);
			throw new RuntimeException("Failed to create injector for " + language, e);
		}
	}

	protected Module getRuntimeModule(String grammar) {
		if (ORG_MULE_TOOLING_DFL_DFL.equals(grammar)) {
			return new DFLRuntimeModule();
		}
		throw new IllegalArgumentException(grammar);
	}

	protected Module getUiModule(String grammar) {
		if (ORG_MULE_TOOLING_DFL_DFL.equals(grammar)) {
			return new DFLUiModule(this);
		}
		throw new IllegalArgumentException(grammar);
	}

	protected Module getSharedStateModule() {
		return new SharedStateModule();
	}

}
