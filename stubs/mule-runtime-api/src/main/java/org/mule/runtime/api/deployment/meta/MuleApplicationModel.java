// Stand-in for outside code: org.mule.runtime.api.deployment.meta.MuleApplicationModel, with the members its callers use.
package org.mule.runtime.api.deployment.meta;

/** What an application's mule-artifact.json declares. */
public class MuleApplicationModel extends MuleDeployableModel {
}
