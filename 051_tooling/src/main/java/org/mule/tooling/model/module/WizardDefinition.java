/*
 * Builds wizard settings from the attributes of an XML element and keeps the bundle it came from;
 * the getters return these values unchanged.
 */
package org.mule.tooling.model.module;

import javax.xml.namespace.QName;
import org.mule.tooling.model.messageflow.util.NodeDefinitionVisitor;
import org.osgi.framework.Bundle;
import org.w3c.dom.Element;

public class WizardDefinition extends NodeDefinition {

  private final boolean disableFinish;
  private final boolean disableNext;
  private final String acceptor;
  private final Bundle bundle;

  /**
   * Each flag is true only when its attribute text is "true", ignoring case, so an absent or
   * different value gives false; acceptor stays null when the attribute is absent.
   */
  public WizardDefinition(Element element, Bundle bundle) {
    this.disableFinish = Boolean.parseBoolean(element.getAttribute("disableFinish"));
    this.disableNext = Boolean.parseBoolean(element.getAttribute("disableNext"));
    this.acceptor = element.hasAttribute("acceptor") ? element.getAttribute("acceptor") : null;

    this.bundle = bundle;
  }

  @Override
  public boolean matches(QName other) {
    return false;
  }

  @Override
  public void accept(NodeDefinitionVisitor visitor) {

  }


  public boolean isDisableFinish() {
    return disableFinish;
  }

  public boolean isDisableNext() {
    return disableNext;
  }

  public String getAcceptor() {
    return acceptor;
  }

  public Bundle getBundle() {
    return bundle;
  }
}
