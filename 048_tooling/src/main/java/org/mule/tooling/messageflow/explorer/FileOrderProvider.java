/*
 * Gives files their sort position in the explorer. handler claims IFile elements. getOrder ranks
 * mule-project.xml first, then XML files with the Mule config content type, then all other files.
 */
package org.mule.tooling.messageflow.explorer;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.content.IContentType;
import org.mule.tooling.core.MuleCorePlugin;

public class FileOrderProvider implements IMuleExplorerElementOrderProvider {

    @Override
    public Integer getOrder(Object element) {
        // This cast is unchecked, so pass only elements for which handler returned true, or a
        // ClassCastException follows.
        IFile file = (IFile)element;
        // The name check runs before the content-type lookup, so mule-project.xml is always ranked
        // by its name.
        if (file.getName().equals("mule-project.xml")){
            return MULE_PROJECT_XML_INDEX;            
        }
        if (file.getName().endsWith(".xml")){
            try {
                IContentType contentType = file.getContentDescription().getContentType();
                String id = contentType.getId();
                if ("org.mule.tooling.messageflow.xmlConfig.contentType".equals(id)){
                    return CONFIG_FILE_INDEX;
                }
            } catch (CoreException e) {
                // If the content description can't be read, the error is logged and the file falls
                // through to FILE_INDEX.
                MuleCorePlugin.logError("Un Expected error",e);
            }
        }
        
        return FILE_INDEX;
    }

    @Override
    public boolean handler(Object element) {
        return (element instanceof IFile);
    }

}
