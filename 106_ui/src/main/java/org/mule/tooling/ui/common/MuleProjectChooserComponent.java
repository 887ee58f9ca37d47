/*
 * A titled group holding a checkbox tree of Mule projects built from the array given to the
 * constructor, with domains as parents and their child projects beneath them through
 * MuleProjectsContentProvider. createControl builds the viewer, so it must run before the
 * listener, set-checked and get-checked methods, which all use it. Checked tree items are read
 * back as a list containing only the elements that are IMuleProject. The label provider blanks the
 * type-specific text for application projects and passes two patterns to a decorating label
 * provider.
 */
package org.mule.tooling.ui.common;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Pattern;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.CheckboxTreeViewer;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.ui.dialogs.ContainerCheckedTreeViewer;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.core.model.MuleProjectKind;
import org.mule.tooling.ui.jface.MuleLabelProvider;
import org.mule.tooling.ui.widgets.tree.FullSelectionContainerCheckedTreeViewer;
import org.mule.tooling.ui.widgets.util.TextAndDecorationLabelProviderDecorator;

public class MuleProjectChooserComponent {
    /**
     * The greedy first group splits at the last match; for example, "app (x)" gives "app " and
     * "(x)", and "app <2>" gives "app " and "<2>".
     */
    public static final Pattern PARENTHESIS_REGEX = Pattern.compile("(.+)(\\(.+\\))");    
    public static final Pattern PROBLEMS_REGEX = Pattern.compile("(.+)(<.*)");
    
    private String title;
    private IMuleProject[] muleProjects;
    private CheckboxTreeViewer checkboxTreeViewer;
    
    public MuleProjectChooserComponent(String title, IMuleProject[] muleProjects) {
        this.title = title;
        this.muleProjects = muleProjects;
    }
    
    public void createControl(Composite parent) {
        final Group group = new Group(parent, SWT.NONE);
        group.setText(title);
        
        checkboxTreeViewer = createProjectsTree(group);
        GridDataFactory.fillDefaults().grab(true, true).applyTo(checkboxTreeViewer.getTree());
        GridLayoutFactory.swtDefaults().numColumns(1).applyTo(group);
        // Fixed height hint of 200 pixels, growing in width only, so a long project list scrolls
        // inside the tree.
        GridDataFactory.swtDefaults().align(SWT.FILL, SWT.CENTER).hint(SWT.DEFAULT, 200).grab(true, false).applyTo(group);
        // The array becomes the input that the content provider's getElements receives.
        checkboxTreeViewer.setInput(muleProjects);
    }
    
    public void addCheckStateListener(ICheckStateListener listener) {
        checkboxTreeViewer.addCheckStateListener(listener);
    }

    public void setCheckedProjects(List<IMuleProject> selectedProjects) {
        checkboxTreeViewer.setCheckedElements(selectedProjects.toArray(new Object[selectedProjects.size()]));
    }

    public List<IMuleProject> getCheckedProjects() {
        final List<IMuleProject> selectedProjects = new LinkedList<IMuleProject>();
        final Object[] checkedElements = checkboxTreeViewer.getCheckedElements();
        for (Object element : checkedElements) {
            // Other checked tree items are left out of the result.
            if(element instanceof IMuleProject) {
                selectedProjects.add((IMuleProject) element);
            }
        }
        
        return selectedProjects;
    }
    
    private CheckboxTreeViewer createProjectsTree(Composite parent) {
        // In a container-checked viewer, checking a parent checks its children, and a partly
        // checked parent shows grey.
        ContainerCheckedTreeViewer checkboxTreeViewer = new FullSelectionContainerCheckedTreeViewer(parent);
        
        // Expanded to all levels so child projects show without user action.
        checkboxTreeViewer.setAutoExpandLevel(ContainerCheckedTreeViewer.ALL_LEVELS);
        checkboxTreeViewer.setContentProvider(new MuleProjectsContentProvider());
        checkboxTreeViewer.setLabelProvider(new TextAndDecorationLabelProviderDecorator(new MuleLabelProvider() {
            @Override
            protected String getProjectTypeSpecificText(IProject project) {
                try {
                    // Application projects get an empty type-specific text; other kinds, or a
                    // failure to classify, fall back to the inherited text.
                    if(MuleProjectKind.APPLICATION.classifies(project)) {
                        return "";
                    }
                } catch (CoreException e) {
                    MuleCorePlugin.logError("There was a problem determining project kind for project: " + project, e);
                }
                
                return super.getProjectTypeSpecificText(project);
            }
        }, Arrays.asList(PROBLEMS_REGEX, PARENTHESIS_REGEX)));
        
        return checkboxTreeViewer;
    }
}
