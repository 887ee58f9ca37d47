/*
 * Holds either a success value or a failure status. The status constructor copies the status's
 * exception so that getResult can rethrow it as the cause of an IllegalStateException. getStatus
 * is null for a success.
 */
package org.mule.tooling.core.auth;

import org.eclipse.core.runtime.IStatus;

public class AuthResult<T> implements IAuthResult<T> {

    T result = null;
    boolean succeeded = false;
    private Throwable exception;
    private IStatus status;

    public AuthResult(IStatus status){
        this.status = status;
        this.exception = status.getException();
        this.succeeded = false;
    }

    public AuthResult(T result) {
        this.result = result;
        this.succeeded = true;
    }

    @Override
    public IStatus getStatus() {
        return status;
    }

    @Override
    public boolean succeeded() {
        return succeeded;
    }

    @Override
    public T getResult() {
        if (succeeded()){
            return result;
        } else {
            throw new IllegalStateException("Failed result", exception);
        }
    }
}
