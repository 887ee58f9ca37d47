package org.mule.tooling.core.module.runner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import org.eclipse.core.runtime.NullProgressMonitor;

/**
 * A progress monitor whose cancellation state can be watched: each listener is told the new state whenever it
 * changes.
 */
public class CancellingProgressMonitor extends NullProgressMonitor {

  private final List<Consumer<Boolean>> cancelListeners = new CopyOnWriteArrayList<>();

  public void addCancelListener(Consumer<Boolean> listener) {
    cancelListeners.add(listener);
  }

  @Override
  public void setCanceled(boolean cancelled) {
    boolean changed = cancelled != isCanceled();
    super.setCanceled(cancelled);
    if (changed) {
      cancelListeners.forEach(listener -> listener.accept(cancelled));
    }
  }
}
