/*
 * Checks that an HTTP request element has a host and a port, set either on the element itself or
 * on the global configuration it references. validateComponent works from the XML model object and
 * resolves the reference through the design context's project. validateComponentGUI works from the
 * live field editors and resolves the reference through the reference editor's context. Both paths
 * end in evaluateHostPort, which returns one of three shared result constants, or null when both
 * values are present.
 */
package org.mule.tooling.rest.consumer.widgets.meta;

import org.mule.tooling.model.messageflow.IReadOnlyProperty;

import com.onpositive.commons.namespace.ide.ui.editors.xml.model.DomainEditingModelObject;

import java.text.MessageFormat;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.core.utils.CoreUtils;
import org.mule.tooling.model.messageflow.EndpointDirection;
import org.mule.tooling.model.messageflow.EndpointNode;
import org.mule.tooling.model.messageflow.GlobalElement;
import org.mule.tooling.model.messageflow.IMessageFlowNode;
import org.mule.tooling.model.messageflow.MessageFlowNode;
import org.mule.tooling.model.messageflow.Property;
import org.mule.tooling.ui.modules.core.widgets.IFieldEditor;
import org.mule.tooling.ui.modules.core.widgets.editors.AbstractFieldEditor;
import org.mule.tooling.ui.modules.core.widgets.editors.GlobalRefEditor;
import org.mule.tooling.ui.modules.core.widgets.editors.StringFieldEditor;
import org.mule.tooling.ui.modules.core.widgets.meta.ComponentValidationResult;
import org.mule.tooling.ui.modules.core.widgets.meta.IComponentValidator;

public class EndpointValidator implements IComponentValidator {

  /**
   * In MessageFormat the doubled apostrophe yields a single quote, giving "connector's" in the
   * text.
   */
  private static final String VALIDATION_MESSAGE_FORMAT = "Value for {0} must be provided, either in the connector''s global configuration element or in the advanced tab of the connector.";
  private static final ComponentValidationResult HOST_VALIDATION = new ComponentValidationResult(MessageFormat.format(VALIDATION_MESSAGE_FORMAT, "Host"), 4);
  private static final ComponentValidationResult PORT_VALIDATION = new ComponentValidationResult(MessageFormat.format(VALIDATION_MESSAGE_FORMAT, "Port"), 4);
  private static final ComponentValidationResult HOST_PORT_VALIDATION = new ComponentValidationResult(MessageFormat.format(VALIDATION_MESSAGE_FORMAT, "Host and Port"), 4);


  @Override
  public ComponentValidationResult validateComponent(DomainEditingModelObject pNode) {
    ComponentValidationResult result = null;
    // Elements with any other local name get null, meaning no validation result.
    if ("request".equals(pNode.getLocalName())) {
      boolean hostIsBlank = StringUtils.isBlank(pNode.getXMLAttributeValue("host"));
      boolean portIsBlank = StringUtils.isBlank(pNode.getXMLAttributeValue("port"));
      boolean refIsBlank = StringUtils.isBlank(pNode.getXMLAttributeValue("config-ref"));

      // Without a config-ref only the element's own host and port count.
      if (refIsBlank) {
        result = evaluateHostPort(hostIsBlank, portIsBlank);
      } else {
        IMuleProject muleProject = MuleCorePlugin.getDesignContext().getMuleProject();
        GlobalElement requestConfigGlobalElement = CoreUtils.retrieveGlobalElement(muleProject, pNode.getXMLAttributeValue("config-ref"));
        // A reference that does not resolve to a global element falls back to checking only the
        // local attributes.
        if (requestConfigGlobalElement == null) {
          result = evaluateHostPort(hostIsBlank, portIsBlank);
        } else {
          String globalHost = retrieveAttributeFromGlobalElement(requestConfigGlobalElement, "host");
          String globalPort = retrieveAttributeFromGlobalElement(requestConfigGlobalElement, "port");

          // A value counts as missing only if it is blank both locally and globally. For example,
          // local host blank with global host "localhost", and port blank in both places, gives
          // PORT_VALIDATION.
          result = evaluateHostPort(StringUtils.isBlank(globalHost) && hostIsBlank, StringUtils.isBlank(globalPort) && portIsBlank);
        }
      }
    }

    return result;
  }

  /**
   * Both blank gives the combined Host and Port message, exactly one blank gives that value's own
   * message, and neither blank gives null.
   */
  private ComponentValidationResult evaluateHostPort(boolean hostIsBlank, boolean portIsBlank) {
    ComponentValidationResult componentValidationResult = null;
    if (hostIsBlank && portIsBlank) {
      componentValidationResult = HOST_PORT_VALIDATION;
    } else {
      if (hostIsBlank) {
        componentValidationResult = HOST_VALIDATION;
      } else if (portIsBlank) {
        componentValidationResult = PORT_VALIDATION;
      }
    }
    return componentValidationResult;
  }

  @Override
  public ComponentValidationResult validateComponentGUI(IMessageFlowNode node, List<IFieldEditor> editors) {
    // Only outbound endpoints are checked; every other direction returns null.
    if (EndpointDirection.OUTBOUND.equals(((EndpointNode) node).getDirection())) {
      return validateRequestGUI(editors);
    }
    return null;
  }

  private ComponentValidationResult validateRequestGUI(List<IFieldEditor> editors) {
    // An editor that is absent gives null here, and StringUtils.isBlank treats that as blank.
    boolean hostIsBlank = StringUtils.isBlank(getHost(editors));
    boolean globalHostIsBlank = StringUtils.isBlank(getGlobalHost(editors));
    boolean portIsBlank = StringUtils.isBlank(getPort(editors));
    boolean globalPortIsBlank = StringUtils.isBlank(getGlobalPort(editors));

    return evaluateHostPort(hostIsBlank && globalHostIsBlank, portIsBlank && globalPortIsBlank);
  }

  private String getPort(List<IFieldEditor> editors) {
    return getEditorValueFromEditorId("port", StringFieldEditor.class, editors);
  }

  private String getHost(List<IFieldEditor> editors) {
    return getEditorValueFromEditorId("host", StringFieldEditor.class, editors);
  }

  private String getGlobalPort(List<IFieldEditor> editors) {
    return getGlobalAttributeById(editors, "port");
  }

  private String getGlobalHost(List<IFieldEditor> editors) {
    return getGlobalAttributeById(editors, "host");
  }

  private String getGlobalAttributeById(List<IFieldEditor> editors, String globalAttributeId) {
    GlobalElement requestConfig = getGlobalConfig(editors);
    return retrieveAttributeFromGlobalElement(requestConfig, globalAttributeId);
  }

  /**
   * A null configuration and a missing property both give null, and callers read that as a blank
   * value.
   */
  private String retrieveAttributeFromGlobalElement(GlobalElement requestConfig, String globalAttributeId) {
    if (requestConfig == null) {
      return null;
    }
    IReadOnlyProperty portProperty = requestConfig.getProperties().getProperty(globalAttributeId);
    if (portProperty == null) {
      return null;
    }
    return portProperty.getValue();
  }

  private GlobalElement getGlobalConfig(List<IFieldEditor> editors) {
    // The reference editor is found by the id "config-ref-outbound" and used as a GlobalRefEditor.
    // A blank reference means there is no global configuration to consult.
    GlobalRefEditor refEditor = (GlobalRefEditor) getEditorById("config-ref-outbound", editors);
    String configRef = refEditor.getValue();
    if (StringUtils.isBlank(configRef)) {
      return null;
    }
    // The reference is resolved against the Mule configuration and project of the editor's
    // context, not the design context that validateComponent uses.
    GlobalElement requestConfig = CoreUtils.retrieveGlobalElement(refEditor.getContext().getMuleConfiguration(), refEditor
            .getContext().getProject(), configRef);
    return requestConfig;
  }

  private String getEditorValueFromEditorId(String editorId, Class<? extends AbstractFieldEditor> editorType, List<IFieldEditor> editors) {
    // When no editor has the id this returns null. Otherwise the editor is cast to the requested
    // type so its value can be read.
    IFieldEditor portEditor = getEditorById(editorId, editors);
    if (portEditor == null) {
      return null;
    }
    return editorType.cast(portEditor).getValue();
  }

  private IFieldEditor getEditorById(String editorId, List<IFieldEditor> editors) {
    // Editors are scanned in list order and the first whose helper id matches is returned.
    for (IFieldEditor iFieldEditor : editors) {
      if (editorId.equals(iFieldEditor.getHelper().getId()))
        return iFieldEditor;
    }
    return null;
  }
}
