// Stand-in for outside code: org.mule.runtime.api.meta.model.construct.ConstructModel, with the members its callers use.
package org.mule.runtime.api.meta.model.construct;

import org.mule.runtime.api.meta.model.ComponentModel;

/** A construct of an extension (a scope or router declared at the top level or inside flows). */
public interface ConstructModel extends ComponentModel<ConstructModel> {

  boolean allowsTopLevelDeclaration();
}
