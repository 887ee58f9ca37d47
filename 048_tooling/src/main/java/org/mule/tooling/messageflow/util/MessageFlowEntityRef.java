/*
 * Points at a message flow entity by configuration, project and path rather than holding the
 * entity, and looks it up on demand.
 */
package org.mule.tooling.messageflow.util;

import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.model.messageflow.MessageFlowEntity;
import org.mule.tooling.model.messageflow.MuleConfiguration;
import org.mule.tooling.model.messageflow.path.MulePath;

public class MessageFlowEntityRef {

  private MuleConfiguration muleConfiguration;
  private IMuleProject muleProject;
  private MulePath mulePath;

  public MessageFlowEntityRef(MuleConfiguration muleConfiguration, IMuleProject muleProject, MulePath mulePath) {
    super();
    this.muleConfiguration = muleConfiguration;
    this.muleProject = muleProject;
    this.mulePath = mulePath;
  }

  public MuleConfiguration getMuleConfiguration() {
    return muleConfiguration;
  }

  public IMuleProject getMuleProject() {
    return muleProject;
  }

  public MulePath getMulePath() {
    return mulePath;
  }

  /**
   * Each call asks the configuration again to locate the entity for the stored path and project;
   * no result is kept.
   */
  public MessageFlowEntity resolve() {
    MuleConfiguration config = this.getMuleConfiguration();
    return config.getEntityFor(getMulePath(), getMuleProject());
  }

  /**
   * Only the path appears in the text form; configuration and project are left out.
   */
  @Override
  public String toString() {
    return "MessageFlowEntityRef [mulePath=" + mulePath + "]";
  }

}
