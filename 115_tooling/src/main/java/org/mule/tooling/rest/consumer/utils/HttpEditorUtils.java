package org.mule.tooling.rest.consumer.utils;

import org.apache.commons.lang.StringUtils;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.messageflow.util.MessageFlowUtils;
import org.mule.tooling.rest.consumer.HttpConstants;
import org.mule.tooling.rest.consumer.editor.global.raml.RamlConfigurationCustomEditor;
import org.mule.tooling.ui.modules.core.widgets.AttributesPropertyPage;
import org.mule.tooling.ui.modules.core.widgets.IFieldEditor;
import org.mule.tooling.ui.modules.core.widgets.editors.AbstractFieldEditor;

/**
 * Reads the RAML location, path and method chosen in the editors of an HTTP element's property page.
 */
public class HttpEditorUtils
{

    /**
     * The RAML location of the editor's page: the one its RAML editor holds on a configuration's page, else the one
     * of the configuration that its config-ref editor names; null when there is none.
     */
    public static String getSelectedRamlLocation(IFieldEditor editor)
    {
        if (editor == null || editor.getParentPage() == null)
        {
            return null;
        }
        AttributesPropertyPage page = editor.getParentPage();
        for (IFieldEditor pageEditor : page.getEditors().values())
        {
            if (pageEditor instanceof RamlConfigurationCustomEditor)
            {
                return StringUtils.trimToNull(((RamlConfigurationCustomEditor) pageEditor).getRamlLocation());
            }
        }
        String configRef = getValue(page.getEditors().get(HttpConstants.REQUEST_CONFIG_ID));
        if (configRef == null)
        {
            configRef = getValue(page.getEditors().get(HttpConstants.REQUEST_CONFIG_REF_SAVE_AS));
        }
        if (configRef == null)
        {
            return null;
        }
        IMuleProject muleProject = page.getMuleProject();
        return HttpMessageFlowNodeUtils.getRamlLocation(muleProject, MessageFlowUtils.getMuleConfigFromActivePage(), configRef);
    }

    /**
     * The path chosen on the editor's page (the request's or the listener's path editor), or the editor's own value
     * when it is a path editor; null when blank.
     */
    public static String getSelectedPath(IFieldEditor editor)
    {
        if (editor == null)
        {
            return null;
        }
        if (isPathEditor(editor) || editor.getParentPage() == null)
        {
            return getValue(editor);
        }
        AttributesPropertyPage page = editor.getParentPage();
        String path = getValue(page.getEditors().get(HttpConstants.REQUEST_PATH_PROPERTY_ID));
        return path != null ? path : getValue(page.getEditors().get(HttpConstants.LISTENER_PATH_PROPERTY_ID));
    }

    /**
     * The method the editor holds; null when blank.
     */
    public static String getSelectedMethod(IFieldEditor editor)
    {
        return getValue(editor);
    }

    private static boolean isPathEditor(IFieldEditor editor)
    {
        String id = editor.getHelper() != null ? editor.getHelper().getId() : null;
        return HttpConstants.REQUEST_PATH_PROPERTY_ID.equals(id) || HttpConstants.LISTENER_PATH_PROPERTY_ID.equals(id);
    }

    private static String getValue(IFieldEditor editor)
    {
        if (editor instanceof AbstractFieldEditor)
        {
            return StringUtils.trimToNull(((AbstractFieldEditor) editor).getValue());
        }
        return null;
    }
}
