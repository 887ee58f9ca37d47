// Stand-in for outside code: org.mule.runtime.extension.api.runtime.source.SourceCallback, with the members its callers use.
package org.mule.runtime.extension.api.runtime.source;

import org.mule.runtime.extension.api.runtime.operation.Result;

public interface SourceCallback<T, A> {

  void handle(Result<T, A> result);

  void handle(Result<T, A> result, SourceCallbackContext context);

  SourceCallbackContext createContext();

  /**
   * Throws here; the runtime's callback reconnects the source instead.
   */
  default void onConnectionException(org.mule.runtime.api.connection.ConnectionException exception) {
    throw new UnsupportedOperationException("This callback does not handle connection failures", exception);
  }
}
