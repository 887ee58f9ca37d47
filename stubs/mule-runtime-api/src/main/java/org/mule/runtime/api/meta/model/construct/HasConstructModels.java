// Stand-in for outside code: org.mule.runtime.api.meta.model.construct.HasConstructModels, with the members its callers use.
package org.mule.runtime.api.meta.model.construct;

import java.util.List;

/** A model that holds ConstructModels. */
public interface HasConstructModels {

  List<ConstructModel> getConstructModels();
}
