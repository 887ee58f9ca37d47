// Stand-in for Xtext UI's org.eclipse.xtext.ui.shared.SharedStateModule: bindings all languages share: the workbench
// and its workspace.
package org.eclipse.xtext.ui.shared;

import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;

import com.google.inject.AbstractModule;
import com.google.inject.Provides;

public class SharedStateModule extends AbstractModule {

  @Override
  protected void configure() {}

  @Provides
  IWorkbench workbench() {
    return PlatformUI.getWorkbench();
  }

  @Provides
  IWorkspace workspace() {
    return ResourcesPlugin.getWorkspace();
  }
}
