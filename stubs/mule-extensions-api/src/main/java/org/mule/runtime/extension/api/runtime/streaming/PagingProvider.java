// Stand-in for outside code: org.mule.runtime.extension.api.runtime.streaming.PagingProvider.
package org.mule.runtime.extension.api.runtime.streaming;

import java.util.List;
import java.util.Optional;

import org.mule.runtime.api.exception.MuleException;

/** Hands an operation's output page by page, each page fetched with a connection. */
public interface PagingProvider<C, T> {

  List<T> getPage(C connection);

  Optional<Integer> getTotalResults(C connection);

  void close(C connection) throws MuleException;

  default boolean useStickyConnections() {
    return false;
  }
}
