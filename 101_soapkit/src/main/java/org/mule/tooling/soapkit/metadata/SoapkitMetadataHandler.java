/*
 * Resolves DataSense input and output metadata for a flow invoked through a soapkit router. The
 * flow's name is read as an operation and a soapkit config name joined by a colon. That config is
 * looked up among the global elements of every Mule configuration in the project's cache. Its
 * serviceName, portName and wsdlUrl attributes are then fed into a WsdlMetaDataResolver for that
 * operation. Both public methods share this lookup and yield null whenever the name does not
 * match, no config is found, or anything throws.
 */
package org.mule.tooling.soapkit.metadata;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.apache.commons.lang.StringUtils;
import org.mule.common.metadata.MetaData;
import org.mule.module.soapkit.metadata.api.WsdlMetaDataResolver;
import org.mule.module.soapkit.metadata.api.WsdlMetaDataResolverBuilder;
import org.mule.soapkit.xml.generator.utils.NamespaceConstants;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.core.utils.CoreUtils;
import org.mule.tooling.model.messageflow.Container;
import org.mule.tooling.model.messageflow.IMessageFlowEntity;
import org.mule.tooling.model.messageflow.MessageFlowNode;
import org.mule.tooling.model.messageflow.MuleConfiguration;
import org.mule.tooling.model.messageflow.IReadOnlyProperty;
import org.mule.tooling.model.messageflow.util.IMessageProcessorNode;
import org.mule.tooling.model.messageflow.util.PropertiesUtils;
import org.mule.tooling.ui.modules.core.metadata.IFlowInvokerMetadataResolver;
import org.mule.tooling.ui.modules.core.metadata.MetadataPropagationManager;
import org.mule.tooling.utils.SilentRunner;

public class SoapkitMetadataHandler implements IFlowInvokerMetadataResolver {

  @Override
  public MetaData getInputMetadata(MetadataPropagationManager propagator, final IMessageProcessorNode<?> node, final IMuleProject project) {
    // The inner try/catch already turns any exception, and any unresolved flow, into null, and
    // null is also the fallback passed to SilentRunner.
    return SilentRunner.<MetaData> run(new Callable<MetaData>() {

      @Override
      public MetaData call() throws Exception {
        try {
          WsdlMetaDataResolver resolver = wsdlMetadataResolver(node, project);
          return (resolver == null) ? null : resolver.getInputMetaData();
        } catch (Exception e) {
          return null;
        }
      }

    }, null);
  }

  @Override
  public MetaData getOutputMetadata(MetadataPropagationManager propagator, final IMessageProcessorNode<?> node, final IMuleProject project) {
    return SilentRunner.<MetaData> run(new Callable<MetaData>() {

      @Override
      public MetaData call() throws Exception {
        try {
          WsdlMetaDataResolver resolver = wsdlMetadataResolver(node, project);
          return (resolver == null) ? null : resolver.getOutputMetaData();
        } catch (Exception e) {
          return null;
        }
      }

    }, null);
  }

  private WsdlMetaDataResolver wsdlMetadataResolver(IMessageProcessorNode<?> node, IMuleProject project) {
    // Requires the node's value to be a Container. For example, "getCustomer:soap-config" gives
    // operation "getCustomer" and configuration "soap-config".
    String flowName = ((Container) node.getValue()).getName();
    // String.split drops trailing empty parts, so "op:" gives one part and is rejected by the size
    // check, while ":cfg" gives two parts and is rejected by the blank check.
    List<String> parts = Arrays.asList(flowName.split(":"));
    if (parts.size() != 2) {
      return null;
    }
    String operation = parts.get(0);
    String configuration = parts.get(1);
    if (StringUtils.isBlank(operation) || StringUtils.isBlank(configuration)) {
      return null;
    }

    MessageFlowNode configFlow = getSoapkitConfigByName(project, configuration);
    if (configFlow == null) {
      return null;
    }
    String serviceName = extractValue(configFlow, "serviceName");
    String portName = extractValue(configFlow, "portName");
    // A missing wsdlUrl attribute reaches getPathFromResource as "", because extractValue never
    // returns null.
    String fileURI = CoreUtils.getPathFromResource(project, extractValue(configFlow, "wsdlUrl"));
    return new WsdlMetaDataResolverBuilder().setServiceName(serviceName).setPortName(portName).setWsdlUrl(fileURI)
        .setOperationName(operation).build();

  }

  /**
   * Collects every global entry, across all cached configurations, whose type equals the soapkit
   * namespace URI with "/config" appended, keeping configuration order.
   */
  private List<MessageFlowNode> getConfigurations(IMuleProject project) {
    List<MuleConfiguration> configurations = project.getConfigurationsCache().getConfigurations();
    List<MessageFlowNode> apikitConfigs = new ArrayList<MessageFlowNode>();
    for (MuleConfiguration muleConfig : configurations) {
      List<IMessageFlowEntity> globalEntries = muleConfig.getGlobalEntries();
      for (IMessageFlowEntity value : globalEntries) {
        if (value instanceof MessageFlowNode) {
          MessageFlowNode messageFlowNode = (MessageFlowNode) value;
          final String soapkitConfigNamespace = NamespaceConstants.SOAPKIT.getNamespace().getURI() + "/" + "config";
          if ((soapkitConfigNamespace).equals(messageFlowNode.getType())) {
            apikitConfigs.add(messageFlowNode);
          }
        }
      }
    }
    return apikitConfigs;
  }

  private MessageFlowNode getSoapkitConfigByName(IMuleProject project, String configName) {
    List<MessageFlowNode> soapConfigs = getConfigurations(project);
    for (MessageFlowNode configFlow : soapConfigs) {
      IReadOnlyProperty nameProperty = PropertiesUtils.getProperty(configFlow, "name");
      // A config without a name value is matched as "Router_Config", so a flow named
      // "op:Router_Config" resolves to it. If names repeat, the first match in cache order wins.
      String configurationName = (nameProperty.getValue() != null) ? nameProperty.getValue() : "Router_Config";
      if (configName.equals(configurationName)) {
        return configFlow;
      }
    }
    return null;
  }

  /**
   * Returns "" rather than null for an absent attribute, so the resolver builder always receives a
   * string.
   */
  public String extractValue(MessageFlowNode config, String attribute) {
    IReadOnlyProperty property = config.getProperties().getProperty(attribute);
    if (property != null) {
      return property.getValue();
    }
    return "";
  }

}
