/*
 * Hands out the LoginManager that injection supplied to the constructor, returning that same
 * instance on every call.
 */
package org.mule.tooling.core.auth;

import jakarta.inject.Inject;

public class LoginManagerFactory {

	private final LoginManager loginManager;

	@Inject
	public LoginManagerFactory(LoginManager loginManager) {
		this.loginManager = loginManager;
	}

	public LoginManager getLoginManager() {
		return loginManager;
	}

}
