// Stand-in for outside code: org.mule.runtime.extension.api.runtime.source.PollContext, with the members its callers use.
package org.mule.runtime.extension.api.runtime.source;

import java.io.Serializable;
import java.util.function.Consumer;

import org.mule.runtime.extension.api.runtime.operation.Result;

public interface PollContext<T, A> {

  enum PollItemStatus {
    ACCEPTED, FILTERED_BY_WATERMARK, ALREADY_IN_PROCESS, SOURCE_STOPPING
  }

  PollItemStatus accept(Consumer<PollItem<T, A>> consumer);

  boolean isSourceStopping();

  /** The watermark stored by the previous polls; empty when none was stored. */
  default java.util.Optional<Serializable> getWatermark() {
    return java.util.Optional.empty();
  }

  default void onConnectionException(org.mule.runtime.api.connection.ConnectionException exception) {
    throw new UnsupportedOperationException("This poll context does not handle connection failures", exception);
  }

  interface PollItem<T, A> {

    SourceCallbackContext getSourceCallbackContext();

    PollItem<T, A> setResult(Result<T, A> result);

    PollItem<T, A> setWatermark(Serializable watermark);

    PollItem<T, A> setId(String id);
  }
}
