/*
 * Pairs two attribute descriptions for one endpoint type, an inbound-endpoint and an
 * outbound-endpoint element in the same namespace, and routes XML generation by the endpoint's
 * direction. Callers fill both through read before generating. start uses the inbound description
 * for INBOUND nodes and the outbound one for any other direction. generate replaces the node's
 * properties with a fresh collection that gets the standard endpoint properties unless the
 * endpoint is inbound.
 */
package org.mule.tooling.ui.modules.core.widgets.meta;

import java.util.List;

import org.dom4j.Element;
import org.dom4j.Namespace;
import org.mule.tooling.core.generator.FlowTransformerContext;
import org.mule.tooling.core.generator.IModelGenerator;
import org.mule.tooling.core.generator.INodeXmlGenerator;
import org.mule.tooling.model.messageflow.EndpointDirection;
import org.mule.tooling.model.messageflow.EndpointNode;
import org.mule.tooling.model.messageflow.MessageFlowEntity;
import org.mule.tooling.model.messageflow.decorator.PropertyCollectionMap;
import org.mule.tooling.ui.modules.core.endpoint.EndpointModelGeneratorHelper;

public class AbstractEndpointAttributes implements INodeXmlGenerator, IModelGenerator {
  protected final Attributes inbound;
  protected final Attributes outbound;

  public AbstractEndpointAttributes(Namespace p) {
    inbound = new Attributes("inbound-endpoint", p);
    outbound = new Attributes("outbound-endpoint", p);

  }

  public Attributes getOutboundAttributes() {
    return this.outbound;
  }

  public Attributes getInboundAttributes() {
    return this.inbound;
  }

  /**
   * Both resource names resolve relative to the runtime subclass's package; the inbound file is
   * read into the group "inbound" and the outbound file into "outbound".
   */
  public void read(String inBound, String outbound) {
    AttributeReader.readAttributes(inbound, getClass().getResourceAsStream(inBound), "inbound", null);
    AttributeReader.readAttributes(this.outbound, getClass().getResourceAsStream(outbound), "outbound", null);
  }

  public void generate(Element muleModel, MessageFlowEntity uiModel) {
    // Assumes the entity is an EndpointNode; any other type makes this cast throw
    // ClassCastException.
    EndpointNode endpoint = (EndpointNode) uiModel;
    PropertyCollectionMap props = new PropertyCollectionMap();
    if (endpoint.getDirection() != EndpointDirection.INBOUND) {
      EndpointModelGeneratorHelper.addStandardEndpointProperties(muleModel, props);
    }
    // Replaces whatever properties the node had with the map built here.
    endpoint.setProperties(props.asPropertyCollection());
  }

  /**
   * Only the inbound description's namespaces are reported, for outbound nodes as well.
   */
  public List<Namespace> getNamespaces(MessageFlowEntity entity) {
    return inbound.getNamespaces(entity);
  }

  public Element start(MessageFlowEntity entity, FlowTransformerContext context) {
    EndpointNode node = (EndpointNode) entity;
    if (node.getDirection() == EndpointDirection.INBOUND) {
      Element start = inbound.start(entity, context);
      return start;
    }
    return outbound.start(entity, context);

  }

  public void finish(MessageFlowEntity entity, FlowTransformerContext context) {

  }
}
