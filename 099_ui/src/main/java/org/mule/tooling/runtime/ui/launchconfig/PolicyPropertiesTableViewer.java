/*
 * Shows policy configuration properties in a four-column JFace table (project, property name,
 * type, value) whose input is a PolicyPropertyData and whose only editable column is Value. Edits
 * arrive through PolicyPropertyValueEditingSupport, which calls valueChanged back after storing a
 * new value. That method and the project check and uncheck hooks keep the apiName and
 * apiVersionName rows in step with the lists supplied by the PolicyVariablesInputComponent, and
 * keep the three endpoint flags mutually exclusive. Row values are read and written through the
 * current input by property name, and each write refreshes the table.
 */
package org.mule.tooling.runtime.ui.launchconfig;

import com.google.common.base.Function;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.TableLayout;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;

public class PolicyPropertiesTableViewer extends TableViewer {

    private static final String API_NAME = "apiName";
    private static final String API_VERSION_NAME = "apiVersionName";
    /**
     * Placeholders written when no API or version is available. PolicyPropertyValueEditingSupport
     * declares the same literals to recognise them, so both places must change together.
     */
    private static final String DEFAULT_API_VERSION_NAME = "(" + API_VERSION_NAME + ")";
    private static final String DEFAULT_API_NAME = "(" + API_NAME + ")";
    /**
     * Set while the columns are built in the constructor, so setPropertyChangeListener can rely on
     * it being non-null afterwards.
     */
    private PolicyPropertyValueEditingSupport editingSupport;
    /**
     * Endpoint flags that valueChanged keeps exclusive: when one of them is edited, the other two
     * are forced to "false".
     */
    private static final List<String> defaultBooleans = Lists.newArrayList("isHttpEndpoint", "isRamlEndpoint", "isWsdlEndpoint");
    private PolicyVariablesInputComponent policyVariables;
    /**
     * Not authoritative: every method that uses it first reloads it from the apiName row of the
     * input.
     */
    private String actualApiName;
    private TableLayout tableLayout;

    public PolicyPropertiesTableViewer(Composite parent, int style, PolicyVariablesInputComponent policyVariables) {
        super(parent, style);
        this.policyVariables = policyVariables;
        Table table = getTable();
        // The true argument lets the layout allow for a vertical scrollbar when it shares the
        // width among the weighted columns.
        tableLayout = new TableLayout(true);
        table.setLayout(tableLayout);

        // Must run after the layout is installed, because createTableViewerColumn adds one weight
        // per column to tableLayout.
        createColumns();
        table.setHeaderVisible(true);
        table.setLinesVisible(true);
        // No input is set here, so until a PolicyPropertyData is set the table is empty, reads
        // through findVariableValue return "" and writes are ignored.
        setContentProvider(new PolicyContentProvider());
        addListeners();
    }

    /**
     * Looks up by property name only, so the first matching row from any project wins; both a
     * non-data input and a missing row yield "".
     */
    private String findVariableValue(String var) {
        Object input = getInput();
        if (input instanceof PolicyPropertyData) {
            PolicyPropertyData data = (PolicyPropertyData) input;
            return data.getPropertyValue(var);
        } else {
            return "";
        }
    }

    /**
     * Does nothing unless the input is a PolicyPropertyData; otherwise the value is stored on the
     * matching row and the whole table is refreshed so dependent rows redraw.
     */
    private void changeVariableValue(String var, String value) {
        Object input = getInput();
        if (input instanceof PolicyPropertyData) {
            PolicyPropertyData data = (PolicyPropertyData) input;
            data.setPropertyValue(var, value);
            refresh();
        }
    }

    private void addListeners() {
        getTable().addControlListener(new ControlAdapter() {

            @Override
            public void controlResized(ControlEvent e) {
            }
        });
    }

    private void createColumns() {
        String titles[] = { "Policy Project", "Property Name", "Type", "Value" };
        // Both arrays are indexed by column index. The bounds become layout weights rather than
        // pixels: 150:150:150:250 gives the Value column 250/700, about 36% of the width.
        int bounds[] = { 150, 150, 150, 250 };

        // Each column pairs its index with an accessor for its cell text and an editable flag;
        // only the Value column is editable.
        PolicyPropertiesColumn column0 = new PolicyPropertiesColumn(0, new Function<PolicyProperty, String>() {

            @Override
            public String apply(PolicyProperty input) {
                return input.getProjectName();
            }
        }, false);

        PolicyPropertiesColumn column1 = new PolicyPropertiesColumn(1, new Function<PolicyProperty, String>() {

            @Override
            public String apply(PolicyProperty input) {
                return input.getPropertyName();
            }
        }, false);

        PolicyPropertiesColumn column2 = new PolicyPropertiesColumn(2, new Function<PolicyProperty, String>() {

            @Override
            public String apply(PolicyProperty input) {
                return input.getType();
            }
        }, false);

        PolicyPropertiesColumn column3 = new PolicyPropertiesColumn(3, new Function<PolicyProperty, String>() {

            @Override
            public String apply(PolicyProperty input) {
                return input.getValue();
            }
        }, true);

        List<PolicyPropertiesColumn> policyPropertiesColumns = new ArrayList<PolicyPropertiesColumn>();

        policyPropertiesColumns.add(column0);
        policyPropertiesColumns.add(column1);
        policyPropertiesColumns.add(column2);
        policyPropertiesColumns.add(column3);

        doCreateColumns(policyPropertiesColumns, titles, bounds);
    }

    private void doCreateColumns(List<PolicyPropertiesColumn> policiesColumn, String[] titles, int[] bounds) {
        for (final PolicyPropertiesColumn column : policiesColumn) {
            // Each column is inserted at its own index, so titles and bounds must have an entry
            // for every index used.
            TableViewerColumn tableColumn = createTableViewerColumn(titles[column.getIndex()], bounds[column.getIndex()], column.getIndex());
            // The editable column gets the label provider that colours the text and adds warning
            // or error icons and tooltips, plus the editing support.
            if (column.isEditable()) {
                tableColumn.setLabelProvider(new ValueColumnLabelProvider() {

                    @Override
                    public String getText(Object element) {
                        if (element instanceof PolicyProperty) {
                            return column.getPolicyFunction().apply((PolicyProperty) element);
                        }
                        return super.getText(element);
                    }
                });
                // Only one column is editable, so the field ends up holding this single instance.
                editingSupport = new PolicyPropertyValueEditingSupport(this);
                tableColumn.setEditingSupport(editingSupport);
            } else {
                // The Property Name column is picked by its header text and uses a provider that
                // adds the description as a tooltip; its accessor function is not used.
                if (titles[column.getIndex()].equals("Property Name")) {
                    tableColumn.setLabelProvider(new PropertyColumnLabelProvider());
                } else {
                    tableColumn.setLabelProvider(new ColumnLabelProvider() {

                        @Override
                        public String getText(Object element) {
                            if (element instanceof PolicyProperty) {
                                return column.getPolicyFunction().apply((PolicyProperty) element);
                            }
                            return super.getText(element);
                        }
                    });
                }
            }
        }
    }

    private TableViewerColumn createTableViewerColumn(String header, int width, int idx) {
        TableViewerColumn column = new TableViewerColumn(this, SWT.LEFT, idx);
        column.getColumn().setText(header);
        column.getColumn().setResizable(true);
        column.getColumn().setMoveable(true);
        // Weights are added in creation order, which matches the column order because each column
        // is inserted at its own index.
        tableLayout.addColumnData(new ColumnWeightData(width));
        return column;
    }

    /**
     * Packs the last column to its content, then widens it to fill whatever client width the other
     * columns leave, minus borders and a vertical scrollbar when needed. Example: client width
     * 700, no border, no scrollbar, other columns 450 wide: a last column packed to 120 is set to
     * 250, while one packed to 300 keeps 300. It never shrinks the column below its packed width.
     */
    protected void packAndFillLastColumn() {
        final Table table = getTable();
        int columnsWidth = 0;
        for (int i = 0; i < table.getColumnCount() - 1; i++) {
            columnsWidth += table.getColumn(i).getWidth();
        }
        final TableColumn lastColumn = table.getColumn(table.getColumnCount() - 1);
        lastColumn.pack();

        Rectangle area = table.getClientArea();
        Point preferredSize = table.computeSize(SWT.DEFAULT, SWT.DEFAULT);
        int width = area.width - 2 * table.getBorderWidth();
        // The rows overflow when the preferred height exceeds the visible area plus the header.
        if (preferredSize.y > area.height + table.getHeaderHeight()) {
            // Subtract the scrollbar width from the total column width
            // if a vertical scrollbar will be required
            Point vBarSize = table.getVerticalBar().getSize();
            width -= vBarSize.x;
        }
        if (lastColumn.getWidth() < width - columnsWidth) {
            lastColumn.setWidth(width - columnsWidth);
        }
    }

    private static class PropertyColumnLabelProvider extends ColumnLabelProvider {

        @Override
        public String getText(Object element) {
            if (element instanceof PolicyProperty) {
                return ((PolicyProperty) element).getPropertyName();
            }
            return super.getText(element);
        }

        @Override
        public String getToolTipText(Object element) {
            if (element instanceof PolicyProperty) {
                return ((PolicyProperty) element).getVariable().description();
            }
            return super.getToolTipText(element);
        }
    }

    /**
     * Invalid beats non-editable for colour, and the required-but-empty warning beats the error
     * for icon and tooltip. Example: a required int row holding "" is invalid, because parsing ""
     * fails, so its text is red while it shows the warning icon and the "required" tooltip.
     */
    private static class ValueColumnLabelProvider extends ColumnLabelProvider {

        @Override
        public Color getForeground(Object element) {
            if (element instanceof PolicyProperty) {
                PolicyProperty policyProp = (PolicyProperty) element;
                if (!policyProp.isValid()) {
                    //Error
                    return Display.getCurrent().getSystemColor(SWT.COLOR_RED);
                } else if (!policyProp.isEditable()) {
                    //Disabled
                    return Display.getCurrent().getSystemColor(SWT.COLOR_GRAY);
                } else {
                    //Regular
                    return Display.getCurrent().getSystemColor(SWT.COLOR_BLACK);
                }
            }
            return super.getForeground(element);
        }

        @Override
        public Image getImage(Object element) {
            if (element instanceof PolicyProperty) {
                PolicyProperty policyProp = (PolicyProperty) element;
                if (!policyProp.isOptional() && policyProp.isEmptyValue()) {
                    //Warning (required)
                    return PlatformUI.getWorkbench().getSharedImages().getImage(ISharedImages.IMG_DEC_FIELD_WARNING);
                } else if (!policyProp.isValid()) {
                    //Error
                    return PlatformUI.getWorkbench().getSharedImages().getImage(ISharedImages.IMG_DEC_FIELD_ERROR);
                }
            }
            return super.getImage(element);
        }

        @Override
        public String getToolTipText(Object element) {
            if (element instanceof PolicyProperty) {
                PolicyProperty policyProp = (PolicyProperty) element;
                if (policyProp.isEmptyValue() && !policyProp.isOptional()) {
                    //Warning (required)
                    return "This is a required property.";
                } else if (!policyProp.isValid()) {
                    //Error (invalid)
                    return "This is not a valid value.";
                }
            }
            return super.getToolTipText(element);
        }
    }

    /**
     * The listener is called once for each value that the editor actually changes.
     */
    public void setPropertyChangeListener(IPropertyChangeListener listener) {
        editingSupport.setPropertyChangeListener(listener);
    }

    /**
     * Called after the new value is already stored, which matters because getApiVersions reads
     * apiName back from the input. Example: choosing API "orders" sets apiVersionName to the first
     * version listed for "orders", or to "(apiVersionName)" if there are none.
     */
    public void valueChanged(PolicyProperty property) {
        String propertyName = property.getPropertyName();
        if (propertyName.equals(API_NAME)) {
            actualApiName = property.getValue();
            changeVariableValue(API_VERSION_NAME, getApiVersions().length > 0 ? getApiVersions()[0] : DEFAULT_API_VERSION_NAME);
        }
        // The editing support always stores "true" for these flags, so checking isRamlEndpoint
        // leaves it true and sets isHttpEndpoint and isWsdlEndpoint to "false".
        if (property.getType().equals("boolean") && defaultBooleans.contains(propertyName)) {
            for (String var : defaultBooleans)
                if (!var.equals(propertyName))
                    changeVariableValue(var, "false");
        }
    }

    /**
     * Reloads actualApiName from the input as a side effect; callers in ternaries call it twice,
     * querying the component twice.
     */
    public String[] getApiVersions() {
        actualApiName = findVariableValue(API_NAME);
        List<String> apiVersions = policyVariables.getApiVersions(actualApiName);
        return apiVersions.toArray(new String[apiVersions.size()]);
    }

    public String[] getApisNames() {
        List<String> apisNames = policyVariables.getApisNames();
        return apisNames.toArray(new String[apisNames.size()]);
    }

    /**
     * Acts only while apiName still holds the placeholder. The API is written before versions are
     * queried because getApiVersions reads the API back from the input. A missing apiName row
     * reads as "", which is not the placeholder, so nothing changes.
     */
    public void newProjectChecked() {
        actualApiName = findVariableValue(API_NAME);
        if (actualApiName.equals(DEFAULT_API_NAME)) {
            actualApiName = getApisNames().length > 0 ? getApisNames()[0] : DEFAULT_API_NAME;
            changeVariableValue(API_NAME, actualApiName);
            changeVariableValue(API_VERSION_NAME, getApiVersions().length > 0 ? getApiVersions()[0] : DEFAULT_API_VERSION_NAME);
        }
    }

    /**
     * Resets the API when the current one is no longer offered, for example after its project was
     * unchecked. The placeholder is never among the names, so it also triggers a reset, which
     * writes the placeholder again when the list is empty.
     */
    public void projectUnchecked() {
        actualApiName = findVariableValue(API_NAME);
        List<String> apisNames = Lists.newArrayList(getApisNames());
        if (!apisNames.contains(actualApiName)) {
            actualApiName = getApisNames().length > 0 ? getApisNames()[0] : DEFAULT_API_NAME;
            changeVariableValue(API_NAME, actualApiName);
            changeVariableValue(API_VERSION_NAME, getApiVersions().length > 0 ? getApiVersions()[0] : DEFAULT_API_VERSION_NAME);
        }
    }
}
