/*
 * A runnable action that also exposes a result of type T.
 */
package org.mule.tooling.ui.widgets.dialog;

public interface IExecutable<T> {

	void run();
	T getResult();

}
