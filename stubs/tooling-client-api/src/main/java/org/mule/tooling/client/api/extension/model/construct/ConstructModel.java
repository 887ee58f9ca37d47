// Stand-in for outside code: org.mule.tooling.client.api.extension.model.construct.ConstructModel, with the members its callers use.
package org.mule.tooling.client.api.extension.model.construct;

import org.mule.tooling.client.api.extension.model.ComponentModel;

public interface ConstructModel extends ComponentModel {

  String getName();


}
