// Stand-in for outside code: org.mule.tooling.client.api.extension.model.construct.ConstructModel, with the members its callers use.
package org.mule.tooling.client.api.extension.model.construct;

public interface ConstructModel {

  String getName();
}
