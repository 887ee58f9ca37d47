/*
 * Shows an OpenAPI tab and a RAML tab, each backed by its own spec component, and acts as one
 * IAPISpecificationComponent by delegating to whichever tab is selected. Each CTabItem carries its
 * component as widget data, which onFormatChange and get cast back. The format consumer given to
 * the constructor is handed to the selected child at creation and again on each user tab switch,
 * so it hears the format of the visible tab.
 */
package org.mule.alsp.wizard.apis.ui.components;

import java.util.function.Consumer;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.mule.alsp.wizard.apis.core.model.APISpecFormat;
import org.mule.alsp.wizard.apis.core.model.APISpecification;

public class APISpecificationComponent implements IAPISpecificationComponent {

    private CTabFolder tabFolder;
    private OpenAPISpecificationComponent openAPIComponent;
    private RAMLSpecificationComponent ramlComponent;
    /**
     * Passed on to the active child on each tab change; that child then reports its current format
     * to it.
     */
    private Consumer<APISpecFormat> onFormatChangeOperation;

    public APISpecificationComponent(Consumer<APISpecFormat> onFormatChangeOperation) {
        this.onFormatChangeOperation = onFormatChangeOperation;
    }

    public void createControl(Composite parent) {
        Label specTitle = new Label(parent, SWT.NONE);
        specTitle.setText("Select your type of API Specification:");

        createAPISpecTabFolder(parent);
    }

    private void createAPISpecTabFolder(Composite parent) {
        tabFolder = new CTabFolder(parent, SWT.NONE);
        // Spans two columns of the parent's grid and grows horizontally only.
        GridDataFactory.fillDefaults().span(2, 0).grab(true, false).applyTo(tabFolder);
        final CTabItem oasTabItem = createOASTab(tabFolder);
        createRAMLTab(tabFolder);
        tabFolder.addSelectionListener(SelectionListener
                .widgetSelectedAdapter(e -> onFormatChange(onFormatChangeOperation)));
        tabFolder.setSelection(oasTabItem);
        // Selecting the tab in code raises no SWT selection event, so this explicit call delivers
        // the OpenAPI tab's starting format to the consumer.
        onFormatChange(onFormatChangeOperation);
    }

    private CTabItem createOASTab(CTabFolder tabFolder) {
        Composite oasTab = createOASTabContent(tabFolder);
        CTabItem oasTabItem = new CTabItem(tabFolder, SWT.NONE);
        oasTabItem.setText("OpenAPI");
        oasTabItem.setControl(oasTab);
        // Stored so later lookups through getSelection().getData() find the component;
        // createOASTabContent must create it first, which is why it runs at the top of this
        // method.
        oasTabItem.setData(openAPIComponent);
        return oasTabItem;
    }

    private CTabItem createRAMLTab(CTabFolder tabFolder) {
        Composite ramlTab = createRAMLTabContent(tabFolder);
        CTabItem ramlTabItem = new CTabItem(tabFolder, SWT.NONE);
        ramlTabItem.setText("RAML");
        ramlTabItem.setControl(ramlTab);
        ramlTabItem.setData(ramlComponent);
        return ramlTabItem;
    }

    private Composite createOASTabContent(Composite parentTabFolder) {
        openAPIComponent = new OpenAPISpecificationComponent();
        return openAPIComponent.createControl(parentTabFolder);
    }

    private Composite createRAMLTabContent(Composite parent) {
        ramlComponent = new RAMLSpecificationComponent();
        return ramlComponent.createControl(parent);
    }

    /**
     * Needs createControl to have run, since tabFolder is only set there. With OpenAPI selected,
     * that child also keeps the consumer for later radio clicks.
     */
    @Override
    public void onFormatChange(Consumer<APISpecFormat> operation) {
        IAPISpecificationComponent apiSpecProvider =
                (IAPISpecificationComponent) tabFolder.getSelection().getData();
        apiSpecProvider.onFormatChange(operation);
    }

    @Override
    public APISpecification get() {
        IAPISpecificationComponent apiSpecProvider =
                (IAPISpecificationComponent) tabFolder.getSelection().getData();
        return apiSpecProvider.get();
    }
}
