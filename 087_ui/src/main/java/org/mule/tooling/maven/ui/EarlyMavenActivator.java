/*
 * At workbench early startup, registers the shared pom-changed listener on the Maven plugin's
 * event bus for POM_CHANGED events.
 */
package org.mule.tooling.maven.ui;

import org.eclipse.ui.IStartup;
import org.mule.tooling.maven.MavenPlugin;
import org.mule.tooling.maven.core.event.MavenCoreEventTypes;

public class EarlyMavenActivator implements IStartup {
  @Override
  public void earlyStartup() {
    MavenPlugin.getEventBus().registerListener(MavenCoreEventTypes.POM_CHANGED, PomFileChangedListener.instance());
  }
}
