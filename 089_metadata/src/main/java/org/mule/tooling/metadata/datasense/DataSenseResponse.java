/*
 * Pairs the propagation info and the component DataSense result of one resolution. A missing half
 * is filled with its builder's DEFAULT.
 */
package org.mule.tooling.metadata.datasense;

import org.mule.tooling.client.ToolingComponentDataSenseResult;
import org.mule.tooling.client.ToolingPropagationInfo;
import org.mule.tooling.client.api.ComponentDataSenseResult;
import org.mule.tooling.client.api.PropagationInfo;

public class DataSenseResponse {

  /**
   * Shared instance holding both defaults. DataSenseJob starts from it, so callers see it when a
   * job never assigned a result.
   */
  public final static DataSenseResponse DEFAULT = new DataSenseResponse(ToolingPropagationInfo.PropagationInfoBuilder.DEFAULT,
                                                                        ToolingComponentDataSenseResult.ComponentDataSenseResultBuilder.DEFAULT);

  public PropagationInfo getPropagationInfo() {
    return this.propagationInfo;
  }

  private PropagationInfo propagationInfo;

  public ComponentDataSenseResult getComponentDataSenseResult() {
    return this.componentDataSenseResult;
  }

  private ComponentDataSenseResult componentDataSenseResult;

  /**
   * Uses the component default for the missing half. The next constructor does the same for
   * propagation.
   */
  public DataSenseResponse(PropagationInfo propagationInfo) {
    this(propagationInfo, ToolingComponentDataSenseResult.ComponentDataSenseResultBuilder.DEFAULT);
  }

  public DataSenseResponse(ComponentDataSenseResult componentDataSenseResult) {
    this(ToolingPropagationInfo.PropagationInfoBuilder.DEFAULT, componentDataSenseResult);
  }

  public DataSenseResponse(PropagationInfo propagationInfo, ComponentDataSenseResult componentDataSenseResult) {
    this.propagationInfo = propagationInfo;
    this.componentDataSenseResult = componentDataSenseResult;
  }

}
