/*
 * Holds the RAML type, version and format, lets the user change only the version through a combo,
 * and builds an APISpecification from them on get. The format is fixed at RAML by setDefaults, and
 * no widget changes it.
 */
package org.mule.alsp.wizard.apis.ui.components;

import java.util.Arrays;
import java.util.function.Consumer;

import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.mule.alsp.wizard.apis.core.model.APISpecFormat;
import org.mule.alsp.wizard.apis.core.model.APISpecType;
import org.mule.alsp.wizard.apis.core.model.APISpecVersion;
import org.mule.alsp.wizard.apis.core.model.APISpecification;

public class RAMLSpecificationComponent implements IAPISpecificationComponent {

    private APISpecType apiSpecType;
    private APISpecVersion apiSpecVersion;
    private APISpecFormat apiSpecFormat;

    public RAMLSpecificationComponent() {
        setDefaults();
    }

    private void setDefaults() {
        apiSpecType = APISpecType.RAML;
        apiSpecVersion = APISpecVersion.V_1_0_0;
        apiSpecFormat = APISpecFormat.RAML;
    }

    public Composite createControl(Composite parent) {
        Composite container = new Composite(parent, SWT.NONE);
        GridLayoutFactory.fillDefaults().numColumns(2).applyTo(container);
        addVersionField(container);
        return container;
    }

    private void addVersionField(Composite container) {
        Label versionLabel = new Label(container, SWT.NONE);
        versionLabel.setText("Version");
        ComboViewer versionCombo = new ComboViewer(container, SWT.READ_ONLY);
        versionCombo.setContentProvider(ArrayContentProvider.getInstance());
        versionCombo.setLabelProvider(APISpecVersion.asLabelProvider());
        // Two versions are offered; the listener below keeps apiSpecVersion in step with the
        // choice.
        versionCombo.setInput(Arrays.asList(APISpecVersion.V_1_0_0, APISpecVersion.V_0_8_0));
        versionCombo.addSelectionChangedListener(e -> {
            IStructuredSelection selection = e.getStructuredSelection();
            apiSpecVersion = (APISpecVersion) selection.getFirstElement();
        });
        // Index 0 is V_1_0_0, the same as the default, so the listener write at creation leaves
        // the version unchanged.
        versionCombo.setSelection(new StructuredSelection(versionCombo.getElementAt(0)));
    }

    /**
     * Reports the fixed RAML format once and keeps no consumer, since nothing here changes the
     * format afterwards.
     */
    @Override
    public void onFormatChange(Consumer<APISpecFormat> operation) {
        operation.accept(apiSpecFormat);
    }

    /**
     * Reflects the latest combo choice; before createControl it returns the constructor defaults,
     * RAML 1.0.0 in RAML format.
     */
    @Override
    public APISpecification get() {
        return new APISpecification(apiSpecType, apiSpecVersion, apiSpecFormat);
    }

}
