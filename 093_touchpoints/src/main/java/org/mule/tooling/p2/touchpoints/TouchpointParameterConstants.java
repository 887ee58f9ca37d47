/*
 * Holds the string keys used to look up touchpoint action parameters. It extends Phase with a stub
 * getActions, and only its constants are meant to be read.
 */
package org.mule.tooling.p2.touchpoints;

import java.util.List;

import org.eclipse.equinox.internal.p2.engine.Operand;
import org.eclipse.equinox.internal.p2.engine.Phase;
import org.eclipse.equinox.p2.engine.spi.ProvisioningAction;

/**
 * Contains the names of the arguments passed to the P2 touchpoint methods.
 */
@SuppressWarnings("restriction")
public class TouchpointParameterConstants extends Phase {

  public static final String AGENT = "agent";
  public static final String PROFILE = "profile";
  public static final String CONTEXT = "context";
  public static final String OPERAND = "operand";

  /**
   * Passes a null id and zero weight to Phase; because it is private, no code outside this class
   * can create an instance.
   */
  private TouchpointParameterConstants() {
    super(null, 0);
  }

  @Override
  protected List<ProvisioningAction> getActions(Operand operand) {
    return null;
  }

}
