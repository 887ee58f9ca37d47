/*
 * Implements Guava's FutureCallback with empty success and failure handlers, so every result and
 * error is ignored.
 */
package org.mule.tooling.utils;

import com.google.common.util.concurrent.FutureCallback;

public class FutureCallbackAdapter <V> implements FutureCallback<V> {

    @Override
    public void onSuccess(V result) {

    }

    @Override
    public void onFailure(Throwable t) {

    }
}
