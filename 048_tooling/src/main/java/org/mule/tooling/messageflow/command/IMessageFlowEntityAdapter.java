/*
 * Contract for converting a message-flow entity within a configuration; canAdapt tells whether
 * adapt applies to it.
 */
package org.mule.tooling.messageflow.command;

import org.mule.tooling.model.messageflow.IMessageFlowEntity;
import org.mule.tooling.model.messageflow.MuleConfiguration;

public interface IMessageFlowEntityAdapter {

  public boolean canAdapt(IMessageFlowEntity target);
  
  public IMessageFlowEntity adapt(MuleConfiguration conf, IMessageFlowEntity target);
  
}
