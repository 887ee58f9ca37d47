/*
 * Represents a domain artifact that exposes its domain descriptor and remote evaluation.
 */
package org.mule.tooling.client.internal.application;

import org.mule.runtime.module.artifact.api.descriptor.DomainDescriptor;

public interface Domain extends Artifact, RemoteDomainInvoker {

  DomainDescriptor getDescriptor();
}
