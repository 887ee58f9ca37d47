/*
 * Contract for settings editors: shouldTransform gates transform, and config snapshots compare by
 * equals.
 */
package org.mule.tooling.core.m2.internal.settings;

public interface SettingsFileTransformer<C extends SettingsFileTransformer.ConfigData> {

	boolean shouldTransform(MavenSettingsHelper mavenSettingsHelper);

	MavenSettingsHelper transform(MavenSettingsHelper mavenSettingsHelper);

	C getLatestConfigData();

	C getConfigData();

	/**
	 * Forces every snapshot subclass to define its own equality and hashing.
	 */
	abstract static class ConfigData {

		public abstract boolean equals(Object obj);

		public abstract int hashCode();
	}

	/**
	 * Sentinel equal only to itself, with hash 0.
	 */
	ConfigData NO_CONFIG = new ConfigData() {

		@Override
		public boolean equals(Object obj) {
			if (obj == NO_CONFIG) {
				return true;
			}
			return false;
		};

		@Override
		public int hashCode() {
			return 0;
		}
	};
}
