// Stand-in for outside code: the runtime API (only the members the parts call).
package org.mule.runtime.api.meta.model.source;

public interface SourceModel {

  String getName();
}
