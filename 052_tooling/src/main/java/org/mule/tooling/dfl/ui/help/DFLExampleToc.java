/*
 * Help table of contents for the DFL examples, rooted at one path relative to the plugin bundle.
 * Its children are built on each call from that directory's listing by HelpUtils, and its href
 * prefixes the path with the bundle's symbolic name.
 */
package org.mule.tooling.dfl.ui.help;

import org.eclipse.core.expressions.IEvaluationContext;
import org.eclipse.help.IToc;
import org.eclipse.help.ITopic;
import org.eclipse.help.IUAElement;
import org.mule.tooling.dfl.ui.internal.DflActivator;
import org.mule.tooling.dfl.ui.utils.Messages;

public class DFLExampleToc implements IToc {

  private String path;

  public DFLExampleToc(String path) {
    this.path = path;
  }

  /**
   * Enabled in every evaluation context.
   */
  public boolean isEnabled(IEvaluationContext context) {
    return true;
  }

  public IUAElement[] getChildren() {
    return HelpUtils.generateIUAElement(path);
  }

  public String getHref() {
    return DflActivator.getInstance().getBundle().getSymbolicName() + "/" + path;
  }

  public String getLabel() {
    return Messages.DFLExampleToc_label;
  }

  /**
   * Returns null; entries are exposed only through getChildren.
   */
  public ITopic[] getTopics() {
    return null;
  }

  public ITopic getTopic(String href) {
    return null;
  }


}
