// Stand-in for outside code: the runtime's API (only the members the parts call).
package org.mule.runtime.core.api.lifecycle;

import org.mule.runtime.api.exception.MuleException;
import org.mule.runtime.api.i18n.I18nMessage;

public class StartException extends MuleException {

  private final transient Object component;

  public StartException(I18nMessage message, Throwable cause, Object component) {
    super(message.getMessage(), cause);
    this.component = component;
  }

  public Object getComponent() {
    return component;
  }
}
