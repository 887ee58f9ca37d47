// Stand-in for outside code: a plug-in the runtime container loads and runs through its lifecycle.
package com.garletia.mule.runtime.module.plugin.api;

import java.io.File;

import org.mule.runtime.api.lifecycle.Lifecycle;

public interface MulePlugin extends Lifecycle {

  void setWorkingDirectory(File workingDirectory);

  boolean isDisabledOnEnvironment();
}
