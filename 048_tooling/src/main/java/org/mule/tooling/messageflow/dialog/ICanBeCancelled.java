/*
 * Declares a single no-argument, no-result rollback callback.
 */
package org.mule.tooling.messageflow.dialog;

public interface ICanBeCancelled {
	void rollback();
}
