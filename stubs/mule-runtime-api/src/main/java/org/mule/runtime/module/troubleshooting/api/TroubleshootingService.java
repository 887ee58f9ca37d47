// Stand-in for outside code: the runtime's troubleshooting operations.
package org.mule.runtime.module.troubleshooting.api;

import java.util.List;
import java.util.Map;

public interface TroubleshootingService {

  List<TroubleshootingOperationDefinition> getAvailableOperations();

  Object executeOperation(String name, Map<String, String> arguments) throws TroubleshootingOperationException;

  Object executeAllOperations(Map<String, String> arguments) throws TroubleshootingOperationException;
}
