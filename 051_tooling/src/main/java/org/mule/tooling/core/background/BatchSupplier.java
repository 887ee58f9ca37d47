/*
 * Pull-style source of request batches: takeNext returns empty once nothing is left. The default
 * methods adapt it into a cancelable supplier, an Iterable, or streams of batches and requests.
 */
package org.mule.tooling.core.background;

import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.Optional;
import java.util.function.Supplier;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;

public interface BatchSupplier<R extends BackgroundRequest> {

  public Optional<BackgroundRequest.Batch<R>> takeNext();

  default BatchSupplier<R> cancelable(Supplier<Boolean> canceled) {
    return () -> canceled.get() ? Optional.empty() : takeNext();
  }

  /**
   * Each call removes and returns the first element of the source, so the source iterator must
   * support remove; ParallelExecutionScheduler passes a fresh ArrayList here.
   */
  public static <R extends BackgroundRequest> BatchSupplier<R> drain(Iterable<BackgroundRequest.Batch<R>> source) {
    return new BatchSupplier<R>() {

      @Override
      public Optional<BackgroundRequest.Batch<R>> takeNext() {
        Iterator<BackgroundRequest.Batch<R>> sourceIterator = source.iterator();
        if (!sourceIterator.hasNext()) {
          return Optional.empty();
        }
        BackgroundRequest.Batch<R> next = sourceIterator.next();
        sourceIterator.remove();
        return Optional.of(next);
      }

    };
  }

  default Iterable<BackgroundRequest.Batch<R>> iterable() {
    return new Iterable<BackgroundRequest.Batch<R>>() {

      @Override
      public Iterator<BackgroundRequest.Batch<R>> iterator() {
        return new Iterator<>() {

          // Null means not fetched yet. An empty Optional means the supplier is exhausted, and
          // this iterator does not call takeNext again.
          private Optional<BackgroundRequest.Batch<R>> next;

          @Override
          public boolean hasNext() {
            takeNextIfNeeded();
            return next.isPresent();
          }

          private void takeNextIfNeeded() {
            if (next == null) {
              next = takeNext();
            }
          }

          @Override
          public BackgroundRequest.Batch<R> next() {
            takeNextIfNeeded();
            // Clearing next after handing out a batch makes the following hasNext or next pull a
            // new one.
            BackgroundRequest.Batch<R> result = next.orElseThrow(NoSuchElementException::new);
            next = null;
            return result;
          }

          @Override
          public void remove() {
            // Intentionally a no-op.
          }

        };
      }
    };
  }

  default Stream<R> requests() {
    return batches().flatMap(BackgroundRequest.Batch::stream);
  }

  default Stream<BackgroundRequest.Batch<R>> batches() {
    return StreamSupport.stream(iterable().spliterator(), false);
  }

}
