// Stand-in for outside code: org.mule.runtime.api.deployment.meta.MuleDomainModel, with the members its callers use.
package org.mule.runtime.api.deployment.meta;

/** What a domain's mule-artifact.json declares. */
public class MuleDomainModel extends MuleDeployableModel {
}
