/*
 * Chooses the editor used to open XML files that the workbench selection marks as external
 * configurations inside a project's JARs. Both input-based overloads reduce the input to its name
 * and delegate to the name-based overloads. Both name-based overloads route every descriptor
 * through one lookup. That lookup reads the global selection of the active workbench window, not
 * the input itself. Only when the first selected tree element is a JAR entry of that name, listed
 * among its project's external configurations, is the default editor for the message-flow XML
 * content type returned; in every other case the given descriptor is returned unchanged.
 */
package org.mule.tooling.messageflow.explorer;

import java.util.Arrays;
import java.util.Iterator;

import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.content.IContentType;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.internal.core.JarEntryFile;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.TreeSelection;
import org.eclipse.ui.IEditorDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorRegistry;
import org.eclipse.ui.ISelectionService;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IEditorAssociationOverride;
import org.eclipse.ui.internal.Workbench;
import org.mule.tooling.core.MuleRuntime;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.model.messageflow.MuleConfiguration;

public class MultiPageMessageFlowEditorOverride implements IEditorAssociationOverride {


    @Override
    public IEditorDescriptor[] overrideEditors(IEditorInput editorInput, IContentType contentType, IEditorDescriptor[] editorDescriptors) {

        // A null input passes the descriptors through unchanged; otherwise only the input's name
        // reaches the lookup.
        return editorInput != null ? overrideEditors(editorInput.getName(), contentType, editorDescriptors) : editorDescriptors;
    }

    @Override
    public IEditorDescriptor[] overrideEditors(String fileName, IContentType contentType, IEditorDescriptor[] editorDescriptors) {
        // Each descriptor is mapped on its own, so the array keeps its length and order; on a
        // match every entry becomes the same configuration editor descriptor, for example three
        // descriptors in, three identical ones out.
        return Arrays.stream(editorDescriptors)
                .map(descriptor -> getEditorDescriptorForFile(descriptor, fileName))
                .toArray(size -> new IEditorDescriptor[size]);
    }

    @Override
    public IEditorDescriptor overrideDefaultEditor(IEditorInput editorInput, IContentType contentType, IEditorDescriptor editorDescriptor) {
        return editorInput != null ? overrideDefaultEditor(editorInput.getName(), contentType, editorDescriptor) : editorDescriptor;
    }

    @Override
    public IEditorDescriptor overrideDefaultEditor(String fileName, IContentType contentType, IEditorDescriptor editorDescriptor) {
        return getEditorDescriptorForFile(editorDescriptor, fileName);
    }

    private IEditorDescriptor getEditorDescriptorForFile(IEditorDescriptor descriptor, String fileName) {
        // A null or empty name, or one not ending in xml, skips the whole lookup and falls through
        // to returning the given descriptor.
        if (fileName != null && !fileName.isEmpty() && fileName.endsWith("xml")) {

            final IWorkbenchWindow workbench = Workbench.getInstance().getActiveWorkbenchWindow();
            if (workbench != null) {
                final ISelectionService service = workbench.getSelectionService();
                if (service != null) {
                    final ISelection selection = service.getSelection();
                    // Only a tree selection is considered; any other selection kind, or no active
                    // window or selection service, keeps the given descriptor.
                    if (selection instanceof TreeSelection) {
                        Object element = ((TreeSelection) selection).getFirstElement();

                        // The selected entry is matched to the file by name alone, not by path.
                        if (element instanceof JarEntryFile && ((JarEntryFile) element).getName().equals(fileName)) {
                            IJavaProject project = ((JarEntryFile) element).getPackageFragmentRoot().getJavaProject();
                            IMuleProject muleProject = MuleRuntime.create(project.getProject());
                            // The first external configuration whose name equals the file name
                            // wins; if none matches, the loop ends and the given descriptor is
                            // kept.
                            Iterator iterator = muleProject.getConfigurationsCache().getExternalConfigurations().iterator();
                            while (iterator.hasNext()) {
                                MuleConfiguration muleConfiguration = (MuleConfiguration) iterator.next();
                                if (muleConfiguration.getName().equals(fileName)) {
                                    IEditorRegistry editorReg = PlatformUI.getWorkbench().getEditorRegistry();
                                    IContentType contentType = Platform.getContentTypeManager().getContentType("org.mule.tooling.messageflow.xmlConfig.contentType");

                                    return editorReg.getDefaultEditor(fileName, contentType);
                                }

                            }
                        }
                    }
                }
            }
        }
        return descriptor;
    }
}
