// Stand-in for outside code: a troubleshooting operation's name, description and arguments.
package org.mule.runtime.module.troubleshooting.api;

import java.io.Serializable;
import java.util.List;

public interface TroubleshootingOperationDefinition extends Serializable {

  String getName();

  String getDescription();

  List<ArgumentDefinition> getArgumentDefinitions();
}
