/*
 * Builds the service model objects and the client connection from a settings object, so the deploy
 * flow and the background jobs share one place that turns settings into an Application, its update
 * info or a live connection.
 */
package org.mule.tooling.ion;

import com.garletia.ch.rest.model.Application;
import com.garletia.ch.rest.model.ApplicationUpdateInfo;
import com.garletia.cloudhub.client.CloudHubConnectionImpl;

import org.mule.tooling.core.auth.AuthUser;
import org.mule.tooling.core.utils.CoreUtils;

public class CloudHubObjectFactory {

  /**
   * Copies domain, description, workers, properties and runtime version into a new Application;
   * the URL, username, password and environment in the settings are not carried over.
   */
  public static Application createApplication(CloudHubSettings settings) {
    Application application = new Application();
    application.setDomain(settings.getDomain());
    application.setDescription(settings.getDescription());
    application.setWorkers(settings.getWorkers());
    application.setProperties(settings.getProperties());
    application.setMuleVersion(settings.getMuleVersion());
    return application;
  }

  public static ApplicationUpdateInfo createApplicationUpdateInfo(CloudHubSettings settings) {
      return new ApplicationUpdateInfo(createApplication(settings));
  }

  public static ApplicationUpdateInfo createApplicationUpdateInfo(Application application) {
    return new ApplicationUpdateInfo(application);
}

  
	/**
	 * Authenticates with the token of the login manager's active user together with the settings
	 * URL; the username and password stored in the settings are not used.
	 */
	public static CloudHubConnectionImpl createConnection(CloudHubSettings settings) {
		AuthUser activeUser = CoreUtils.getLoginManager().retrieveActiveAuthUser();
		return new CloudHubConnectionImpl(settings.getUrl(), activeUser.getToken(), false);
	}
}
