/*
 * Defines a described background request and a batch of them, whose size, stream and emptiness are
 * all read from the request list.
 */
package org.mule.tooling.core.background;

import java.util.List;
import java.util.stream.Stream;

public interface BackgroundRequest {

  String getDescription();

  interface Batch<R extends BackgroundRequest> {

    List<R> getRequests();

    default int size() {
      return getRequests().size();
    }

    default Stream<R> stream() {
      return getRequests().stream();
    }

    default boolean isEmpty() {
      return getRequests().isEmpty();
    }

    /**
     * Wraps the given list without copying, so later changes to that list show through the batch.
     */
    static <R extends BackgroundRequest> Batch<R> from(List<R> requests) {
      class SimpleBatch implements Batch<R> {

        private final List<R> requests;

        public SimpleBatch(List<R> requests) {
          this.requests = requests;
        }

        @Override
        public List<R> getRequests() {
          return this.requests;
        }

      }
      return new SimpleBatch(requests);
    }

  }

}
