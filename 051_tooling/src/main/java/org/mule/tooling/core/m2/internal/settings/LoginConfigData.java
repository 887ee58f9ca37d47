/*
 * Captures the signed-in user whose token is valid at construction time as a config snapshot, so
 * two snapshots compare equal exactly when they hold equal users or both hold none.
 */
package org.mule.tooling.core.m2.internal.settings;

import org.mule.tooling.core.auth.AuthUser;
import org.mule.tooling.core.auth.IAuthResult;
import org.mule.tooling.core.utils.CoreUtils;

public class LoginConfigData extends SettingsFileTransformer.ConfigData {

	private AuthUser activeAuthUser;

	public LoginConfigData(AuthUser activeAuthUser) {
		this.activeAuthUser = activeAuthUser;
	}

	public LoginConfigData() {
		// Takes the snapshot now, and a later login or token expiry does not change it.
		this(LoginConfigData.currentValidActiveUser());
	}

	public AuthUser getActiveAuthUser() {
		return activeAuthUser;
	}

	/**
	 * Returns the active user only when one exists and the token check both succeeds and reports
	 * true; in any other case, including a failed check, it returns null.
	 */
	public static AuthUser currentValidActiveUser() {
		AuthUser activeAuthUser = CoreUtils.getLoginManager().retrieveActiveAuthUser();
		if (activeAuthUser != null) {
			IAuthResult<Boolean> tokenValid = CoreUtils.getLoginManager().isTokenValid(activeAuthUser, false);
			if (tokenValid.succeeded() && tokenValid.getResult()) {
				return activeAuthUser;
			}
		}
		return null;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((activeAuthUser == null) ? 0 : activeAuthUser.hashCode());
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
		LoginConfigData other = (LoginConfigData) obj;
		if (activeAuthUser == null) {
			if (other.activeAuthUser != null)
				return false;
		} else if (!activeAuthUser.equals(other.activeAuthUser))
			return false;
		return true;
	}
}
