/*
 * Declares the short and long description strings for the metadata cache update step, filled in by
 * Eclipse NLS from the matching messages bundle.
 */
package org.mule.tooling.update.migration.metadata;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
  private static final String BUNDLE_NAME = "org.mule.tooling.update.migration.metadata.messages"; //$NON-NLS-1$

  public static String UpdateMetadataCaches_short_description;
  public static String UpdateMetadataCaches_long_description;

  static {
    // initialize resource bundle
    NLS.initializeMessages(BUNDLE_NAME, Messages.class);
  }

  private Messages() {}
}
