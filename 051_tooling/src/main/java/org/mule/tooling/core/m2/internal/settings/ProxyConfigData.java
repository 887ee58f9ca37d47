/*
 * Wraps the Studio proxy manager as a config snapshot; the no-argument form fetches it from the
 * Studio context.
 */
package org.mule.tooling.core.m2.internal.settings;

import org.mule.tooling.core.net.StudioProxyManager;
import org.mule.tooling.core.utils.EclipseContextHelper;

public class ProxyConfigData extends SettingsFileTransformer.ConfigData {

	private StudioProxyManager proxyManager;

	public ProxyConfigData() {
		this(EclipseContextHelper.getFromStudioContext(StudioProxyManager.class));
	}

	public ProxyConfigData(StudioProxyManager proxyManager) {
		this.proxyManager = proxyManager;
	}

	public StudioProxyManager getProxyManager() {
		return proxyManager;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// A null manager hashes to 31, which agrees with equals treating two null managers as
		// equal.
		result = prime * result + ((proxyManager == null) ? 0 : proxyManager.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		ProxyConfigData other = (ProxyConfigData) obj;
		if (proxyManager == null) {
			if (other.proxyManager != null)
				return false;
		} else if (!proxyManager.equals(other.proxyManager))
			return false;
		return true;
	}
}
