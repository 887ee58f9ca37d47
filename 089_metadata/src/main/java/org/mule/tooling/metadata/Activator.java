/*
 * Plugin lifecycle for the metadata bundle. On start it records this instance as the shared
 * singleton and schedules a long-priority background job whose only work is constructing an
 * XMLCustomMetadataPersister. On stop it clears the singleton and cancels that job, and getDefault
 * returns the instance between start and stop and null otherwise.
 */
package org.mule.tooling.metadata;

import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.mule.tooling.metadata.types.persistence.XMLCustomMetadataPersister;
import org.osgi.framework.BundleContext;

public class Activator extends AbstractUIPlugin {

  public static final String PLUGIN_ID = "org.mule.tooling.metadata";
  private static Activator plugin;
  private static Job loadParsersJob;

  public Activator() {}

  public void start(BundleContext context) throws Exception {
    super.start(context);
    plugin = this;
    scheduleParserJob();
  }

  private void scheduleParserJob() {
    loadParsersJob = Job.create("Loading metadata parsers", monitor -> { new XMLCustomMetadataPersister(); });
    loadParsersJob.setPriority(Job.LONG);
    loadParsersJob.schedule();
  }


  public void stop(BundleContext context) throws Exception {
    plugin = null;
    super.stop(context);
    loadParsersJob.cancel();
  }

  public static Activator getDefault() {
    return plugin;
  }

}
