/*
 * Reads the WSDL location, service, port and global config selections from sibling editors on the
 * same attributes property page, and resolves them to WSDL objects or global element properties.
 * getPort builds on getService, which builds on getWSDLLocation, so a blank value at any earlier
 * step yields null. Sibling editors are fetched from the page by the keys wsdlLocation, service,
 * port and config-ref, and cast to their editor types.
 */
package org.mule.tooling.webservice.consumer.utils;

import javax.wsdl.Port;
import javax.wsdl.Service;

import org.apache.commons.lang.StringUtils;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.core.utils.CoreUtils;
import org.mule.tooling.messageflow.util.MessageFlowUtils;
import org.mule.tooling.model.messageflow.IMessageFlowNode;
import org.mule.tooling.model.messageflow.MuleConfiguration;
import org.mule.tooling.model.messageflow.IReadOnlyPropertyCollection;
import org.mule.tooling.ui.modules.core.widgets.AttributesPropertyPage;
import org.mule.tooling.ui.modules.core.widgets.IFieldEditor;
import org.mule.tooling.ui.modules.core.widgets.editors.EnumFieldEditor;
import org.mule.tooling.webservice.consumer.editor.global.WsdlLocationCustomEditor;

public class WSCEditorUtils
{

    public static Port getPort(IFieldEditor editor)
    {
        // A port is looked up only inside the selected service; with no service or a blank port
        // selection the result is null.
        Service service = getService(editor);
        if (service != null)
        {
            String selectedWsdlPort = getSelectedWsdlPort(editor);
            if (StringUtils.isNotBlank(selectedWsdlPort))
            {
                return service.getPort(selectedWsdlPort.trim());
            }
        }
        return null;
    }

    public static Service getService(IFieldEditor editor)
    {
        String wsdlURI = getWSDLLocation(editor);
        if (wsdlURI != null)
        {
            String selectedWsdlService = getSelectedWsdlService(editor);
            if (StringUtils.isNotBlank(selectedWsdlService))
            {
                // Selections are trimmed before lookup, so surrounding whitespace in the editor
                // value does not make the service name miss.
                return WSDLUtils.getService(wsdlURI, selectedWsdlService.trim());
            }
        }
        return null;
    }

    public static String getWSDLLocation(IFieldEditor editor)
    {
        String selectedWsdlPath = getSelectedWsdlPath(editor);
        if (StringUtils.isNotBlank(selectedWsdlPath))
        {
            IMuleProject muleProject = editor.getParentPage().getMuleProject();
            // The trimmed path is resolved against the editor's Mule project by CoreUtils rather
            // than used as typed.
            return CoreUtils.getPathFromResource(muleProject, selectedWsdlPath.trim());
        }
        return null;
    }

    private static String getSelectedWsdlPath(IFieldEditor editor)
    {
        AttributesPropertyPage propertyPage = editor.getParentPage();
        // Requires the page to hold a wsdlLocation editor of type WsdlLocationCustomEditor; a
        // missing or differently typed editor throws here.
        WsdlLocationCustomEditor stringFieldEditor = (WsdlLocationCustomEditor) propertyPage.getEditors().get("wsdlLocation");
        return stringFieldEditor.getValue();

    }

    public static String getSelectedWsdlService(IFieldEditor editor)
    {
        return getValueByEditorsName(editor, "service");
    }

    public static String getSelectedWsdlPort(IFieldEditor editor)
    {
        return getValueByEditorsName(editor, "port");
    }

    public static String getSelectedGlobalConfig(IFieldEditor editor)
    {
        return getValueByEditorsName(editor, "config-ref");
    }
    
    private static String getValueByEditorsName(IFieldEditor editor, String editorsName)
    {
        AttributesPropertyPage propertyPage = editor.getParentPage();
        // Requires each named editor to be an EnumFieldEditor. Its value may be blank, which the
        // public callers check with isNotBlank.
        EnumFieldEditor stringFieldEditor = (EnumFieldEditor) propertyPage.getEditors().get(editorsName);
        return stringFieldEditor.getValue();
    }

    public static IReadOnlyPropertyCollection getGlobalConfigProperties(IFieldEditor editor)
    {
        String selectedGlobalConfig = getSelectedGlobalConfig(editor);
        IMuleProject muleProject = editor.getParentPage().getMuleProject();
        return getGlobalConfigProperties(selectedGlobalConfig, muleProject);
    }

    public static IReadOnlyPropertyCollection getGlobalConfigProperties(String selectedGlobalConfig, IMuleProject muleProject)
    {
        // A blank config name and a reference that resolves to no element both yield null.
        if (StringUtils.isNotBlank(selectedGlobalConfig))
        {
            IMessageFlowNode flowNode = getGlobalConfig(muleProject, selectedGlobalConfig);
            if (flowNode != null)
            {
                return flowNode.getProperties();
            }
        }
        return null;
    }

    private static IMessageFlowNode getGlobalConfig(IMuleProject muleProject, String selectedGlobalConfig)
    {
        // The configuration comes from the active editor page rather than from anything reachable
        // through the editor argument.
        MuleConfiguration muleConfiguration = MessageFlowUtils.getMuleConfigFromActivePage();
        return CoreUtils.retrieveGlobalElement(muleConfiguration, muleProject,selectedGlobalConfig);
    }

}
