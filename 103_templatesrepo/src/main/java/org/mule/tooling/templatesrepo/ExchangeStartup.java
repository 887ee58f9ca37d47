/*
 * At workbench early startup, registers a listener on the Mule core event bus for on-premises
 * status changes. When the new context is enabled, it stores the reported URL followed by
 * "exchange/#!/" in this plug-in's "url" preference. When the new context is disabled, the
 * preference is left unchanged.
 */
package org.mule.tooling.templatesrepo;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.ui.IStartup;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.auth.AuthenticationEventTypes;
import org.mule.tooling.core.auth.IOnPremStatusChanged;

public class ExchangeStartup implements IStartup {

	@Override
	public void earlyStartup() {
		addListeners();
	}

	private void addListeners() {
		MuleCorePlugin.getEventBus().registerListener(AuthenticationEventTypes.ON_ONPREM_CHANGED, new IOnPremStatusChanged() {

			@Override
			public void onCurrentUrlChanged(boolean isNewContextEnabled, String url) {
				if (isNewContextEnabled) {
					IPreferenceStore preferenceStore = Activator.getDefault().getPreferenceStore();
					preferenceStore.setValue("url", url + "exchange/#!/");
				}
			}
		});

	}
}
