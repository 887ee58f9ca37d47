/*
 * Outcome of an authentication call: a success value, or a failure status.
 */
package org.mule.tooling.core.auth;

import org.eclipse.core.runtime.IStatus;

public interface IAuthResult<T> {

    boolean succeeded();

    T getResult();

    IStatus getStatus();
}
