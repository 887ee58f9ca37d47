/*
 * A MessageFlowNode subtype that declares no members and only inherits behaviour.
 */
package org.mule.tooling.model.messageflow;

public class TempChildNode extends MessageFlowNode
{
}
