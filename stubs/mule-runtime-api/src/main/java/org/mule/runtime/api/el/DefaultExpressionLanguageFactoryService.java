// Stand-in for outside code: the service that creates the runtime's expression language.
package org.mule.runtime.api.el;

import org.mule.runtime.api.service.Service;

public interface DefaultExpressionLanguageFactoryService extends Service {

  ExpressionLanguage create();
}
