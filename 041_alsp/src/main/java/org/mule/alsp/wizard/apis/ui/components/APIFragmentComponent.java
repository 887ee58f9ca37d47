/*
 * Builds a two-column form with a read-only combo of ten fragment types and turns the chosen type
 * into an APIFragment. The combo's selection listener writes apiFragmentType, and get() reads it,
 * so createControl must run before get for the fragment to carry a type.
 */
package org.mule.alsp.wizard.apis.ui.components;

import java.util.Arrays;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.mule.alsp.wizard.apis.core.model.APIFragment;
import org.mule.alsp.wizard.apis.core.model.APIFragmentType;
import org.mule.alsp.wizard.apis.core.model.APISpecFormat;
import org.mule.alsp.wizard.apis.core.model.APISpecType;
import org.mule.alsp.wizard.apis.core.model.APISpecVersion;
import org.mule.alsp.wizard.apis.core.model.APISpecification;

public class APIFragmentComponent {

    /**
     * Holds the latest combo choice; it stays null until createControl has set the default
     * selection.
     */
    private APIFragmentType apiFragmentType;

    public void createControl(Composite parent) {
        Composite container = new Composite(parent, SWT.NONE);
        GridLayoutFactory.fillDefaults().numColumns(2).applyTo(container);
        GridDataFactory.fillDefaults().applyTo(container);
        addTypeField(container);
    }

    private void addTypeField(Composite container) {
        Label typeLabel = new Label(container, SWT.NONE);
        typeLabel.setText("Fragment type");
        ComboViewer typeCombo = new ComboViewer(container, SWT.READ_ONLY);
        typeCombo.setContentProvider(ArrayContentProvider.getInstance());
        typeCombo.setLabelProvider(APIFragmentType.asLabelProvider());
        typeCombo.setInput(
                Arrays
                        .asList(APIFragmentType.ANNOTATION_TYPE_DECLARATION, APIFragmentType.DATA_TYPE,
                                APIFragmentType.NAMED_EXAMPLE, APIFragmentType.EXTENSION, APIFragmentType.LIBRARY,
                                APIFragmentType.OVERLAY, APIFragmentType.RESOURCE_TYPE, APIFragmentType.SECURITY_SCHEME,
                                APIFragmentType.TRAIT, APIFragmentType.DOCUMENTATION_ITEM));
        typeCombo.addSelectionChangedListener(e -> {
            IStructuredSelection selection = e.getStructuredSelection();
            apiFragmentType = (APIFragmentType) selection.getFirstElement();
        });
        // Index 8 of the input list is TRAIT, so that is the default. Setting the selection
        // through the viewer fires the listener above, which fills apiFragmentType before the user
        // touches the combo.
        typeCombo.setSelection(new StructuredSelection(typeCombo.getElementAt(8)));
    }

    /**
     * Every fragment is tied to a RAML 1.0 specification in RAML format, whatever type was chosen;
     * only the type comes from the form.
     */
    public APIFragment get() {
        APISpecification raml10spec = new APISpecification(APISpecType.RAML, APISpecVersion.V_1_0_0, APISpecFormat.RAML);
        APIFragment apiFragment = new APIFragment(raml10spec, apiFragmentType);
        return apiFragment;
    }

}
