// Stand-in for outside code: org.mule.runtime.extension.api.dsql.Direction.
package org.mule.runtime.extension.api.dsql;

public enum Direction {
  ASC, DESC
}
