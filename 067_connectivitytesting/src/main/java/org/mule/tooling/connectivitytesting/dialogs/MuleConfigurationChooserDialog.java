/*
 * Modal title-area dialog in which the user picks a Mule configuration of the given project to
 * create a connector in. The dialog area holds a filtered tree fed from the project. Selecting an
 * element stores it and enables the button with id 0. That button is disabled when the bar is
 * built, so it only becomes usable after a choice. Callers read the stored choice through
 * getSelectedMuleConfiguration once the dialog returns.
 */
package org.mule.tooling.connectivitytesting.dialogs;

import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.dialogs.PatternFilter;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.messageflow.util.MuleConfigurationContentProvider;
import org.mule.tooling.messageflow.util.MuleConfigurationLabelProvider;
import org.mule.tooling.model.messageflow.MuleConfiguration;
import org.mule.tooling.ui.widgets.tree.StudioFilteredTree;

public class MuleConfigurationChooserDialog extends TitleAreaDialog {

    private IMuleProject muleProject;
    /**
     * Last configuration the user selected. It is not reset when the selection is cleared, so it
     * keeps the earlier choice while the button is disabled.
     */
    private MuleConfiguration selectedMuleConfiguration;
    private TreeViewer viewer;

    public MuleConfigurationChooserDialog(Shell parentShell, IMuleProject muleProject) {
        super(parentShell);
        this.muleProject = muleProject;
    }

    @Override
    protected void configureShell(Shell shell) {
        super.configureShell(shell);
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite area = (Composite) super.createDialogArea(parent);

        setTitle("Choose Mule Configuration");
        setMessage("Choose a Mule Configuration in order to create a new connector.");

        // The tree allows multi-selection, but the listener below only uses the first selected
        // element.
        StudioFilteredTree filter = new StudioFilteredTree(area, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER, new PatternFilter());
        viewer = filter.getViewer();
        viewer.getTree().setLayoutData(new GridData(GridData.FILL_BOTH));
        viewer.setContentProvider(new MuleConfigurationContentProvider());
        viewer.setLabelProvider(new MuleConfigurationLabelProvider());
        // Hash lookup speeds up element-to-item mapping, but it relies on the elements' equals and
        // hashCode staying stable while they are shown.
        viewer.setUseHashlookup(true);
        viewer.setSorter(new NameSorter());
        // The project is the tree's root input. Its children come from
        // MuleConfigurationContentProvider.
        viewer.setInput(muleProject);
        viewer.addSelectionChangedListener(new ISelectionChangedListener() {
            public void selectionChanged(SelectionChangedEvent arg0) {
                IStructuredSelection s = (IStructuredSelection) viewer.getSelection();
                if (s != null) {
                    // Assumes every tree element is a MuleConfiguration; any other type would fail
                    // this cast. getFirstElement is null on an empty selection, which disables the
                    // button.
                    MuleConfiguration muleConfiguration = (MuleConfiguration) s.getFirstElement();
                    if (muleConfiguration == null) {
                        getButton(0).setEnabled(false);
                    } else {
                        setSelectedMuleConfiguration(muleConfiguration);
                        getButton(0).setEnabled(true);
                    }
                } else {
                    getButton(0).setEnabled(false);
                }
            }
        });
        return parent;
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        super.createButtonsForButtonBar(parent);
        // Dialog creates the buttons after createDialogArea, so the listener's getButton(0) calls
        // find the button. It starts disabled until the user picks a configuration.
        getButton(0).setEnabled(false);
    }

    /**
     * Adds nothing to ViewerSorter, so elements are sorted by the default comparison of their
     * label text.
     */
    private class NameSorter extends ViewerSorter {
    }

    public void setSelectedMuleConfiguration(MuleConfiguration selectedMuleConfiguration) {
        this.selectedMuleConfiguration = selectedMuleConfiguration;
    }

    public MuleConfiguration getSelectedMuleConfiguration() {
        return selectedMuleConfiguration;
    }
}
