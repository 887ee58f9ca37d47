/*
 * Two callbacks signal whether an operation succeeded or failed, without passing any result value.
 */
package org.mule.tooling.maven.ui.actions;

public interface ResultCallback
{

    void onSuccess();

    void onFailure();

}
