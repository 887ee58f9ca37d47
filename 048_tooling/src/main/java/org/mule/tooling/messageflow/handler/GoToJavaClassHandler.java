/*
 * Opens the Java source for a message flow node. It reads the node's "class" property and looks
 * that type up in the Java project of the Mule project held by the current design context.
 */
package org.mule.tooling.messageflow.handler;

import org.apache.commons.lang.StringUtils;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.ui.PartInitException;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.model.messageflow.IReadOnlyProperty;
import org.mule.tooling.model.messageflow.MessageFlowNode;
import org.mule.tooling.ui.utils.UiUtils;

public class GoToJavaClassHandler implements IGoToImplementationHandler {

    @Override
    public void execute(MessageFlowNode messageFlowNode) {
        try {
            // When the file is null, because the property is missing or empty or the type is
            // unknown, nothing opens. Lookup and editor errors are logged and printed, not
            // rethrown.
            IFile classFile = getClassFile(messageFlowNode);
            if (classFile != null) {
                UiUtils.openEditorForFile(classFile);
            }
        } catch (JavaModelException | PartInitException e) {
            MuleCorePlugin.logError("Cannot open Java class", e);
            e.printStackTrace();
        }
    }

    private IFile getClassFile(MessageFlowNode messageFlowNode) throws JavaModelException {
        IReadOnlyProperty classProperty = (IReadOnlyProperty) messageFlowNode.getProperties().getProperty("class");
        if (classProperty != null) {
            String className = classProperty.getValue();
            if (!StringUtils.isEmpty(className)) {
                IJavaProject javaProject = MuleCorePlugin.getDesignContext().getMuleProject().getJavaProject();
                // findType expects a fully qualified name. For a type that comes from a jar,
                // getResource gives null, so nothing is opened.
                IType type = javaProject.findType(className);
                if (type != null) {
                    IResource resource = type.getResource();
                    return (IFile) resource;
                }
            }
        }
        return null;
    }

}
