/*
 * Lets an object hand out the FlowDimensions it holds, for callers to read.
 */
package org.mule.tooling.messageflow.layout;

public interface FlowDimensionsAware {

    FlowDimensions getFlowDimensions();
}
