/*
 * Runs a validation result handler either on the calling thread or, if chosen at construction,
 * synchronously on the SWT display thread; subclasses put their handling in doRun.
 */
package org.mule.tooling.core.requirement;

import org.eclipse.swt.widgets.Display;

public abstract class AbstractValidationCallback<T> implements ValidationCallback<T> {

  private final boolean runInUIThread;

  public AbstractValidationCallback(boolean runInUIThread) {
    this.runInUIThread = runInUIThread;
  }

  public final void run(final T result) {
    if (runInUIThread) {
      Display.getDefault().syncExec(new Runnable() {
        public void run() {
          doRun(result);
        }
      });
    } else {
      doRun(result);
    }
  }

  protected abstract void doRun(T result);
}
