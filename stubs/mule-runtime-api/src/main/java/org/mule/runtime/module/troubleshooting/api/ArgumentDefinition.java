// Stand-in for outside code: an argument a troubleshooting operation accepts.
package org.mule.runtime.module.troubleshooting.api;

import java.io.Serializable;

public interface ArgumentDefinition extends Serializable {

  String getName();

  String getDescription();

  boolean isRequired();
}
