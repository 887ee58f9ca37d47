// Stand-in for outside code: org.mule.runtime.extension.api.dsql.EntityType.
package org.mule.runtime.extension.api.dsql;

public interface EntityType {

  String getName();
}
