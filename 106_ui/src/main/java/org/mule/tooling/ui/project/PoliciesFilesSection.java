/*
 * Lets the user pick a policy XML file and a policy YAML file from the project through two
 * read-only combos, shows missing-file errors inline, and on commit writes both choices back to
 * the custom policy project and adds problem markers to its descriptor file. setFormInput loads
 * the project's stored selections with firstLoad set, so that load does not mark the section
 * dirty; update and combo changes read the combos' current selections instead and do mark it
 * dirty. The XML choice drives the YAML combo: an offline XML policy empties and disables it, any
 * other XML refills and enables it. Every change ends in validateEditorData, which rebuilds the
 * two inline error lines.
 */
package org.mule.tooling.ui.project;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.SectionPart;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.model.IMuleCustomPolicyProject;
import org.mule.tooling.core.utils.PolicyUtils;
import org.mule.tooling.ui.widgets.util.WidgetUtils;

public class PoliciesFilesSection extends SectionPart
{
    /**
     * Appended by the label provider to files that no longer exist, so a stored but deleted
     * selection still shows in its combo.
     */
    protected static final String POLICY_DOESNT_EXIST = " (policy does not exist)";
    private IMuleCustomPolicyProject muleProject;
    /**
     * firstLoad is true only while setFormInput runs; the listeners and loadMuleProject check it
     * to avoid marking the section dirty during the initial load.
     */
    private boolean firstLoad = false, offlinePolicy = false;
    private ComboViewer policiesXmlsViewer, policiesYamlsViewer;
    private CLabel errorLabel1, errorLabel2;
    /**
     * isFirstErrorLineInUse picks which error label gets the next message and is reset by
     * cleanEditorMarkers; isYamlComboActive decides whether the YAML selection is validated at
     * all.
     */
    private boolean isFirstErrorLineInUse = false, isYamlComboActive = true;
    private Image errorIcon;
    private IFile xmlSelection, yamlSelection;

    private ISelectionChangedListener xmlListener = new ISelectionChangedListener(){

        public void selectionChanged(SelectionChangedEvent event) {
            if (!firstLoad)
            {
                // Once loaded, choosing the already selected XML file returns early, with no dirty
                // mark, YAML toggle or revalidation.
                if (xmlSelection.equals(policiesXmlsViewer.getStructuredSelection().getFirstElement()))
                {
                    return;
                }
                else
                {
                    markDirty();
                }
            }
            xmlSelection = (IFile) policiesXmlsViewer.getStructuredSelection().getFirstElement();

            // An empty XML selection counts as offline, so the YAML combo is disabled.
            offlinePolicy = xmlSelection != null ? PolicyUtils.isOfflinePolicy(xmlSelection) : true;

            if (offlinePolicy)
            {
                // Toggles only when the state actually changes, because enabling reloads the YAML
                // list and disabling replaces it with a placeholder.
                if (policiesYamlsViewer.getControl().isEnabled())
                {
                    disableYamlViewer();
                }
            }
            else
            {
                if (!policiesYamlsViewer.getControl().isEnabled())
                {
                    enableYamlViewer();
                }
            }

            validateEditorData();
        }};
        
        private ISelectionChangedListener yamlListener = new ISelectionChangedListener(){
            public void selectionChanged(SelectionChangedEvent event) {
                // Unlike the XML listener there is no equality check, so any YAML selection event
                // after the first load marks the section dirty.
                if (!firstLoad)
                {
                    markDirty();
                }
                yamlSelection = (IFile) policiesYamlsViewer.getStructuredSelection().getFirstElement();

                validateEditorData();
            }};

    public PoliciesFilesSection(Composite parent, FormToolkit toolkit, int style) {
        super(parent, toolkit, style);
        createContent(getSection(), toolkit);
    }

    private void createContent(Section section, FormToolkit toolkit) {
        section.setText("Policy's Files");

        Composite client = toolkit.createComposite(section);
        // Two columns; the error labels below span both through errorGridData.
        GridLayout clientLayout = new GridLayout(2, false);
        client.setLayout(clientLayout);

        WidgetUtils widgetUtils = new WidgetUtils();
        policiesXmlsViewer = new ComboViewer((Combo) widgetUtils.createComponentWithLabelReadOnly(Combo.class, client, "Policy xml"));
        policiesYamlsViewer = new ComboViewer((Combo) widgetUtils.createComponentWithLabelReadOnly(Combo.class, client, "Policy yaml"));

        policiesXmlsViewer.setContentProvider(ArrayContentProvider.getInstance());
        policiesYamlsViewer.setContentProvider(ArrayContentProvider.getInstance());

        LabelProvider labelProvider = new LabelProvider(){

            @Override
            public String getText(Object element) {
                if (element instanceof IFile)
                {
                    IFile file = (IFile) element;
                    String text = file.getName();
                    if (!file.exists())
                    {
                        text += POLICY_DOESNT_EXIST;
                    }
                    return text;
                }
                // Non-file elements, such as the placeholder selections set on the combos, fall
                // back to the default label text.
                return super.getText(element);

            }};
        policiesYamlsViewer.setLabelProvider(labelProvider);
        policiesYamlsViewer.addSelectionChangedListener(yamlListener);
        
        policiesXmlsViewer.setLabelProvider(labelProvider);
        policiesXmlsViewer.addSelectionChangedListener(xmlListener);

        errorLabel1 = new CLabel(client, SWT.NONE);

        errorLabel2 = new CLabel(client, SWT.NONE);

        // One GridData instance is shared by both error labels, so both get the same span and
        // fill.
        GridData errorGridData = new GridData();
        errorGridData.horizontalSpan = 2;
        errorGridData.horizontalAlignment = SWT.FILL;
        errorLabel1.setLayoutData(errorGridData);
        errorLabel2.setLayoutData(errorGridData);
        errorIcon = PlatformUI.getWorkbench().getSharedImages().getImage(ISharedImages.IMG_DEC_FIELD_ERROR);

        toolkit.paintBordersFor(client);
        section.setClient(client);
    }

    @Override
    public boolean setFormInput(Object input) {
        // The form input must be an IMuleCustomPolicyProject; the cast fails for anything else.
        muleProject = (IMuleCustomPolicyProject) input;
        firstLoad = true;
        loadMuleProject();
        firstLoad = false;
        return false;
    }

    @Override
    public void commit(boolean onSave) {
        muleProject.setSelectedXmlFile(xmlSelection);
        // The YAML choice is saved only while its combo is enabled; for an offline XML policy the
        // stored YAML file is cleared to null.
        if (policiesYamlsViewer.getControl().isEnabled())
        {
            muleProject.setSelectedYamlFile(yamlSelection);
        }
        else
        {
            muleProject.setSelectedYamlFile(null);
        }

        IFile projectDescriptor = muleProject.getMuleProjectDescriptorFile();
        // Old markers go first so that repeated saves do not stack duplicate problems on the
        // descriptor.
        cleanEclipseMarkers(projectDescriptor);

        validateAndCreateEclipseMarkers(projectDescriptor, xmlSelection, true);

        // With the YAML combo inactive, getErrorMessage returns null and no YAML marker is
        // created.
        validateAndCreateEclipseMarkers(projectDescriptor, yamlSelection, isYamlComboActive);

        super.commit(onSave);
    }

    private void cleanEclipseMarkers(IFile projectDescriptor) {
        try {
            // Removes PROBLEM markers of that exact type (subtypes excluded) on the descriptor and
            // anything below it; a failure is only logged, so commit still completes.
            projectDescriptor.deleteMarkers(IMarker.PROBLEM, false, IResource.DEPTH_INFINITE);
        } catch (CoreException e) {
            MuleCorePlugin.logWarning("Problem while deleting policy config file error markers", e);
        }
        
    }

    private void cleanEditorMarkers() {
        errorLabel1.setImage(null);
        errorLabel1.setText("");
        errorLabel2.setImage(null);
        errorLabel2.setText("");
        isFirstErrorLineInUse = false;
    }

    /**
     * Unlike setFormInput, this path reads the combos' current selections and marks the section
     * dirty.
     */
    public void update() {
        loadMuleProject();
    }

    private void loadMuleProject() {
        if (firstLoad)
        {
            xmlSelection = muleProject.getSelectedXmlFile();
            yamlSelection = muleProject.getSelectedYamlFile();
        }
        else
        {
            markDirty();
            xmlSelection = (IFile) policiesXmlsViewer.getStructuredSelection().getFirstElement();
            yamlSelection = (IFile) policiesYamlsViewer.getStructuredSelection().getFirstElement();
        }

        // The XML combo is refilled and reselected before the offline check, which then drives the
        // YAML combo.
        reloadXML();

        offlinePolicy = PolicyUtils.isOfflinePolicy(xmlSelection);

        if (offlinePolicy)
        {
            disableYamlViewer();
        }
        else
        {
            enableYamlViewer();
        }

        validateEditorData();
    }

    private void validateEditorData() {
        IFile projectDescriptor = muleProject.getMuleProjectDescriptorFile();
        cleanEditorMarkers();

        // The XML file is always validated; the YAML file only when the XML policy is not offline.
        validateAndCreateEditorMarkers(projectDescriptor, xmlSelection, true);
        if (!PolicyUtils.isOfflinePolicy(xmlSelection))
        {
            validateAndCreateEditorMarkers(projectDescriptor, yamlSelection, isYamlComboActive);
        }
    }

    private void reloadXML() {
        reloadInputs(policiesXmlsViewer, xmlSelection, PolicyUtils.getPolicyProjectXmls(muleProject), xmlListener);
    }

    private void enableYamlViewer() {
        isYamlComboActive = true;
        policiesYamlsViewer.getControl().setEnabled(true);
        reloadInputs(policiesYamlsViewer, yamlSelection, PolicyUtils.getPolicyProjectYamls(muleProject), yamlListener);

        // With no stored YAML choice, reloadInputs selects the first file; reading it back lets
        // commit save that file.
        if (yamlSelection == null)
        {
            yamlSelection = (IFile) policiesYamlsViewer.getStructuredSelection().getFirstElement();
        }
    }

    /**
     * Fills a combo and restores its selection without firing its listener. The list is copied so
     * the caller's list is never modified. Example: files [a.xml, b.xml] and a selected c.xml that
     * was deleted give input [a.xml, b.xml, c.xml] with c.xml selected and labelled "c.xml (policy
     * does not exist)".
     */
    private void reloadInputs(ComboViewer viewer, IFile selectedFile, List<IFile> files, ISelectionChangedListener listener) {
        List<IFile> filesCopy = new ArrayList<>(files);
        if (selectedFile != null && !selectedFile.exists())
        {
            filesCopy.add(selectedFile);
        }
        viewer.setInput(filesCopy);
        // The listener is detached while the selection is set programmatically, so the reload
        // neither marks the section dirty nor triggers another revalidation.
        viewer.removeSelectionChangedListener(listener);
        if (selectedFile != null)
        {
            viewer.setSelection(new StructuredSelection(selectedFile));
        }
        else if (filesCopy.size() > 0)
        {
            viewer.setSelection(new StructuredSelection(filesCopy.get(0)));
        }
        else
        {
            viewer.setSelection(new StructuredSelection("asdasd"));
        }
        viewer.addSelectionChangedListener(listener);
    }

    /**
     * The first message goes into errorLabel1 and the second into errorLabel2; validateEditorData
     * makes at most two calls after clearing, so two labels are enough.
     */
    private void validateAndCreateEditorMarkers(IFile projectDescriptor, IFile selectedFile, boolean isComboEnabled) {
        String errorMessage = getErrorMessage(isComboEnabled, selectedFile);

        if (errorMessage != null)
        {
            if (isFirstErrorLineInUse)
            {
                errorLabel2.setImage(errorIcon);
                errorLabel2.setText(errorMessage);
            }
            else
            {
                errorLabel1.setImage(errorIcon);
                errorLabel1.setText(errorMessage);
                isFirstErrorLineInUse = true;
            }
        }
    }

    private void validateAndCreateEclipseMarkers(IFile projectDescriptor, IFile selectedFile, boolean isComboEnabled) {
        String errorMessage = getErrorMessage(isComboEnabled, selectedFile);

        if (errorMessage != null)
        {
            try {
                // Each failed check adds one high-priority error marker to the project descriptor
                // file, so the problem is shown on that file outside the editor.
                IMarker marker = projectDescriptor.createMarker(IMarker.PROBLEM);
                marker.setAttribute(IMarker.MESSAGE, errorMessage);
                marker.setAttribute(IMarker.PRIORITY, IMarker.PRIORITY_HIGH);
                marker.setAttribute(IMarker.SEVERITY, IMarker.SEVERITY_ERROR);
            } catch (CoreException e) {
                MuleCorePlugin.logWarning("Problem while creating markers for policy config file", e);
            }
        }
    }

    private String getErrorMessage(boolean isComboEnabled, IFile selectedFile) {
        String errorMessage = null;
        
        // A disabled combo never yields an error. For an enabled one, a null selection gives "File
        // '' does not exist." and a deleted b.yaml gives "File 'b.yaml' does not exist.".
        if (isComboEnabled && (selectedFile == null || !selectedFile.exists()))
        {
            String filename = selectedFile == null ? "" : (selectedFile.getName());
            errorMessage = "File '" + filename + "' does not exist.";
        }
        return errorMessage;
    }
    
    @Override
    public void dispose() {
        // Listeners are detached before the parent disposes the section.
        policiesXmlsViewer.removeSelectionChangedListener(xmlListener);
        policiesYamlsViewer.removeSelectionChangedListener(yamlListener);
        super.dispose();
    }

    private void disableYamlViewer() {
        // Swap the content for a placeholder entry without notifying the listener, then disable the combo
        isYamlComboActive = false;
        policiesYamlsViewer.removeSelectionChangedListener(yamlListener);
        policiesYamlsViewer.setInput(new ArrayList<>());
        policiesYamlsViewer.setSelection(new StructuredSelection("<i>The XML Policy is offline, and then you cannot set an YAML policy file</i>"));
        policiesYamlsViewer.addSelectionChangedListener(yamlListener);
        policiesYamlsViewer.getControl().setEnabled(false);
    }
}
