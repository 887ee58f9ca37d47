// Stand-in for outside code: org.mule.runtime.extension.api.dsql.Field.
package org.mule.runtime.extension.api.dsql;

public interface Field {

  String getName();
}
