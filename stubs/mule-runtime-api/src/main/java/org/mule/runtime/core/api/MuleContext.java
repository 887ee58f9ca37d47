// Stand-in for outside code: the running context of an artifact.
package org.mule.runtime.core.api;

import org.mule.runtime.api.lifecycle.Lifecycle;

public interface MuleContext extends Lifecycle {

  Injector getInjector();

  void setExecutionClassLoader(ClassLoader executionClassLoader);

  ClassLoader getExecutionClassLoader();
}
