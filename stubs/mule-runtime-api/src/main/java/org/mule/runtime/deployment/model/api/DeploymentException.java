// Stand-in for outside code: the runtime API (only the members the parts call).
package org.mule.runtime.deployment.model.api;

import org.mule.runtime.api.exception.MuleRuntimeException;
import org.mule.runtime.api.i18n.I18nMessage;

public class DeploymentException extends MuleRuntimeException {

  public DeploymentException(I18nMessage message) {
    super(message);
  }

  public DeploymentException(I18nMessage message, Throwable cause) {
    super(message, cause);
  }
}
