/*
 * Picks the editor class used for the XML page of the multi-page message flow editor and builds
 * instances of it. One instance is created lazily on the first get(). It reads the xmlEditor
 * extension point once and keeps the contributed class. Each getXmlEditor call then builds a new
 * editor from that class by reflection. It falls back to a plain StructuredTextEditor when no
 * class was loaded or construction fails.
 */
package org.mule.tooling.messageflow.editor;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.InvalidRegistryObjectException;
import org.eclipse.core.runtime.Platform;
import org.eclipse.wst.sse.ui.StructuredTextEditor;
import org.mule.tooling.messageflow.Activator;

/**
 * Manage the XML editor embeded in the Mule editor.
 */
public class MuleXmlEditorManager
{

    /**
     * Null when no extension is contributed or loading failed, in which case getXmlEditor returns
     * the default editor.
     */
    private Class<? extends StructuredTextEditor> editorClass;

    /**
     * The JVM initializes this holder, and so runs the private constructor, only on the first call
     * to get(), and does so once.
     */
    private static class Singleton
    {
        private static final MuleXmlEditorManager instance = new MuleXmlEditorManager();
    }

    public static MuleXmlEditorManager get()
    {
        return Singleton.instance;
    }

    private MuleXmlEditorManager()
    {
        initialize();
    }

    private void initialize()
    {
        try
        {
            IConfigurationElement[] configurationElements = Platform.getExtensionRegistry().getConfigurationElementsFor("org.mule.tooling.messageflow.xmlEditor");
            for (IConfigurationElement configurationElement : configurationElements)
            {
                editorClass = (Class<? extends StructuredTextEditor>) Class.forName(configurationElement.getAttribute("class"));
                // Only the first contributed element is used, and any further contributions are
                // ignored.
                break;
            }
        }
        catch (InvalidRegistryObjectException e)
        {
            logError("Failed to load org.mule.tooling.messageflow.xmlEditor extension point", e);
        }
        catch (ClassNotFoundException e)
        {
            logError("Failed to load org.mule.tooling.messageflow.xmlEditor extension point", e);
        }
    }

    private void logError(String message, Throwable e)
    {
        Activator.getDefault().getLog().log(Activator.createStatus(IStatus.ERROR, message, e));
    }

    public StructuredTextEditor getXmlEditor(MultiPageMessageFlowEditor messageflowEditor)
    {
        if (editorClass != null)
        {
            try
            {
                // The contributed class must declare a constructor taking the owning
                // MultiPageMessageFlowEditor. If it doesn't, or the constructor fails, the
                // exception is logged and the default editor is returned.
                Constructor<? extends StructuredTextEditor> constructor = editorClass.getDeclaredConstructor(MultiPageMessageFlowEditor.class);
                return constructor.newInstance(messageflowEditor);
            }
            catch (SecurityException | NoSuchMethodException | IllegalArgumentException | InstantiationException | IllegalAccessException | InvocationTargetException e)
            {
                logError("Failed to instantiate XML editor", e);
            }
        }
        return new StructuredTextEditor();
    }

}
