/*
 * Registers the DFL examples with the Eclipse help system as a primary en_US contribution whose
 * single table of contents starts at the "documentation" folder.
 */
package org.mule.tooling.dfl.ui.help;

import org.eclipse.help.IToc;
import org.eclipse.help.ITocContribution;
import org.mule.tooling.dfl.ui.internal.DflActivator;

public class DFLExamplesTocContribution implements ITocContribution {

  /**
   * Bundle-relative folder handed to DFLExampleToc; HelpUtils resolves it through ResourcesHelper
   * and lists its entries as topics.
   */
  private static final String DOCUMENTATION_ROOT = "documentation";

  public String getCategoryId() {
    return null;
  }

  public String getContributorId() {
    return DflActivator.getInstance().getBundle().getSymbolicName();
  }

  public String[] getExtraDocuments() {
    return new String[0];
  }

  public String getId() {
    return "general_help";
  }

  public String getLocale() {
    return "en_US";
  }

  /**
   * Null link target, so the table of contents is not attached under another one.
   */
  public String getLinkTo() {
    return null;
  }

  public IToc getToc() {

    return new DFLExampleToc(DOCUMENTATION_ROOT);
  }

  public boolean isPrimary() {
    return true;
  }


}
