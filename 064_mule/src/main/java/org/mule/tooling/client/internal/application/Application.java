package org.mule.tooling.client.internal.application;

/**
 * An application artifact, whose calls that need the application deployed go to the runtime through
 * {@link RemoteApplicationInvoker}.
 */
public interface Application extends Artifact, RemoteApplicationInvoker {

  String getApplicationName();
}
