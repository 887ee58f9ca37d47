/*
 * Fills Maven settings with token credentials for the signed-in user. For every known repository
 * id that the settings lack, it adds a server entry whose username is a fixed marker and whose
 * password is the user's token. It does nothing when no validated user was captured, and it leaves
 * existing server entries untouched.
 */
package org.mule.tooling.core.m2.internal.settings;

import org.mule.tooling.core.auth.AuthUser;
import org.mule.tooling.core.m2.ExchangeMavenFacade;

public class LoginSettingsFileTransformer implements SettingsFileTransformer<LoginConfigData> {

	private static final String TOKEN_USER_ID = "~~~Token~~~";

	private LoginConfigData configuration;

	public LoginSettingsFileTransformer(LoginConfigData configuration) {
		this.configuration = configuration;
	}

	public LoginSettingsFileTransformer() {
		this(new LoginConfigData());
	}

	@Override
	public boolean shouldTransform(MavenSettingsHelper mavenSettingsHelper) {
		// The helper argument is not consulted; only the captured user decides.
		if (configuration == null || configuration.getActiveAuthUser() == null) {
			return false;
		}
		return true;
	}

	@Override
	public MavenSettingsHelper transform(MavenSettingsHelper mavenSettingsHelper) {
		return this.transform(mavenSettingsHelper, configuration.getActiveAuthUser());
	}

	/**
	 * activeAuthUser must be non-null, since its token is read for each added server.
	 */
	public MavenSettingsHelper transform(MavenSettingsHelper mavenSettingsHelper, AuthUser activeAuthUser) {
		ExchangeMavenFacade.getKnownRepositoryIds().stream().forEach((serverId) -> {
			addIfNecessary(serverId, mavenSettingsHelper, activeAuthUser);
		});
		return mavenSettingsHelper;
	}

	private void addIfNecessary(String serverId, MavenSettingsHelper mavenSettingsHelper,
			AuthUser activeAuthUser) {
		if (!mavenSettingsHelper.hasServer(serverId)) {
			mavenSettingsHelper.addServer(serverId, TOKEN_USER_ID, activeAuthUser.getToken());
		}
	}

	@Override
	public LoginConfigData getLatestConfigData() {
		return new LoginConfigData();
	}

	@Override
	public LoginConfigData getConfigData() {
		return configuration;
	}
}
