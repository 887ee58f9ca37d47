// Stand-in for outside code: org.mule.runtime.extension.api.exception.ModuleException, with the members its callers use.
package org.mule.runtime.extension.api.exception;

import org.mule.runtime.api.exception.MuleRuntimeException;
import org.mule.runtime.extension.api.error.ErrorTypeDefinition;

public class ModuleException extends MuleRuntimeException {

  private final ErrorTypeDefinition<? extends Enum<?>> type;

  public ModuleException(String message, ErrorTypeDefinition<? extends Enum<?>> errorTypeDefinition) {
    super(message);
    this.type = errorTypeDefinition;
  }

  public ModuleException(String message, ErrorTypeDefinition<? extends Enum<?>> errorTypeDefinition, Throwable cause) {
    super(message, cause);
    this.type = errorTypeDefinition;
  }

  public ModuleException(ErrorTypeDefinition<? extends Enum<?>> errorTypeDefinition, Throwable cause) {
    super(cause);
    this.type = errorTypeDefinition;
  }

  public ErrorTypeDefinition<? extends Enum<?>> getType() {
    return type;
  }
}
