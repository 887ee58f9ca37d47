/*
 * Shows a resizable dialog for choosing the type of a fixed-width table element and editing its
 * formats through a type-specific editor. When the class loads, a static map is filled from
 * FixedWidthTypesManager with one editor factory per type label. createDialogArea uses the
 * element's current label to pick the first editor and to preselect the combo entry. Choosing
 * another label disposes that editor, builds a new one and rewrites the element's type and formats
 * in place. okPressed copies the active editor's result, which getResult then returns.
 */
package org.mule.tooling.ui.flatfile.extension.format;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.mule.metadata.api.model.MetadataType;
import org.mule.tooling.client.metadata.MetadataTypeHelper;
import org.mule.tooling.ui.flatfile.contribution.FixedWidthTypesManager;
import org.mule.tooling.ui.flatfile.extension.FixedWidthTableElement;
import org.mule.tooling.ui.flatfile.extension.types.BooleanFixedWidthTypeEditorFactory;
import org.mule.tooling.ui.flatfile.extension.types.DateFixedWidthTypeEditorFactory;
import org.mule.tooling.ui.flatfile.extension.types.DateTimeFixedWidthTypeEditorFactory;
import org.mule.tooling.ui.flatfile.extension.types.DecimalFixedWidthTypeEditorFactory;
import org.mule.tooling.ui.flatfile.extension.types.FixedWidthFormatsHelper;
import org.mule.tooling.ui.flatfile.extension.types.FixedWidthTypeEditor;
import org.mule.tooling.ui.flatfile.extension.types.FixedWidthTypeEditorFactory;
import org.mule.tooling.ui.flatfile.extension.types.IntegerFixedWidthTypeEditorFactory;
import org.mule.tooling.ui.flatfile.extension.types.StringFixedWidthTypeEditorFactory;
import org.mule.tooling.ui.utils.ControlFactory;
import org.mule.tooling.ui.utils.UiUtils;
import org.mule.tooling.ui.widgets.treetable.ContentType;
import org.mule.tooling.ui.widgets.util.FormLayoutUtils;
import org.mule.tooling.utils.OsDetect;

public class FixedWidthFormatsDialog extends Dialog {

    private static final String DIALOG_TITLE = "Format";
    /**
     * Editor now shown in the wrapper; it is replaced on every combo selection, and okPressed
     * reads whichever one is current.
     */
    private FixedWidthTypeEditor typeEditor;
    /**
     * Edited in place: the selection listener changes its type and formats at once, before OK or
     * Cancel is pressed.
     */
    private FixedWidthTableElement<Object> element;
    /**
     * Shared by all dialogs and filled once by the static block; a label whose type matched none
     * of buildFactory's checks maps to null.
     */
    private static Map<String, FixedWidthTypeEditorFactory> typeEditorFactories = new HashMap<>();
    private Combo typeCombo;
    /**
     * Stays null unless OK was pressed.
     */
    private FixedWidthTableElement<?> result;

    static {
        FixedWidthTypesManager typesManager = new FixedWidthTypesManager();
        for (ContentType<MetadataType> type : typesManager.getTypes()) {
            typeEditorFactories.put(type.getLabel(), buildFactory(type));
        }
    }

    public FixedWidthFormatsDialog(FixedWidthTableElement<Object> element) {
        super(Display.getDefault().getActiveShell());
        this.element = element;
        setShellStyle(0x10000000 | getShellStyle());
    }

    @Override
    protected void configureShell(Shell newShell) {
        super.configureShell(newShell);
        newShell.setText(DIALOG_TITLE);
    }

    protected Control createDialogArea(Composite parent) {
        // This label is the key both for the initial factory lookup and for the combo index, so it
        // must match a label from typeLabels().
        String elementTypeName = element.getType().getLabel();
        List<String> typeLabels = typeLabels();
        Composite composite = new Composite(parent, SWT.NONE);
        GridDataFactory.fillDefaults().grab(true, true).applyTo(composite);

        int horizontalMargin = convertHorizontalDLUsToPixels(7);
        int verticalMargin = convertVerticalDLUsToPixels(7);
        composite.setLayout(FormLayoutUtils.formLayout(horizontalMargin, verticalMargin));

        ControlFactory controls = ControlFactory.createChildsOf(composite);
        FormLayoutUtils.attach(controls.label("Type")).top(4);
        typeCombo = controls.dropdown(typeLabels);

        FormLayoutUtils.attach(typeCombo).left(50).right();

        Composite typeEditorWrapper = controls.composite(new FillLayout());
        typeCombo.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent e) {
                if (typeEditorWrapper.isDisposed()) {
                    return;
                }
                // Replace the current editor with one for the newly selected type and reset its formats
                UiUtils.disposeAll(typeEditorWrapper.getChildren());
                String selectedType = typeCombo.getText();
                typeEditor = typeEditorFactories.get(selectedType).create(typeEditorWrapper, element);
                ContentType<?> type = typeEditor.getType();
                element.setType((ContentType) type);
                element.setFormats(FixedWidthFormatsHelper.buildDefaultFormatOptions((MetadataType) typeEditor.getType().getModel()));
                // Refresh, font and relayout are needed because the new editor's widgets were
                // created after the dialog's first font and layout passes.
                typeEditor.refresh();
                applyDialogFont(typeEditorWrapper);
                typeEditorWrapper.layout(true);
            }
        });
        // The wrapper spans the full width and runs from just below the combo down to the bottom
        // margin.
        FormLayoutUtils.attach(typeEditorWrapper).left().right().bottom(-verticalMargin).topFrom(typeCombo, verticalMargin - 5);
        typeEditorWrapper.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_CYAN));
        // The first editor is built for the element's current type and its formats are left
        // untouched, so opening the dialog keeps what was already set.
        typeEditor = typeEditorFactories.get(elementTypeName).create(typeEditorWrapper, element);
        // Setting the selection from code fires no widgetSelected in SWT, so the listener above
        // does not run here and does not reset formats.
        typeCombo.select(typeLabels.indexOf(elementTypeName));

        applyDialogFont(composite);
        typeEditorWrapper.layout(true);
        return composite;
    }

    @Override
    protected void okPressed() {
        // The result must be read before super.okPressed() closes the dialog and disposes the
        // editor's widgets.
        result = typeEditor.getResult();
        super.okPressed();
    }

    public FixedWidthTableElement<?> getResult() {
        return result;
    }

    /**
     * Checks the six base types in a fixed order and returns the factory for the first one the
     * type is assignable to, so string wins over later matches; returns null when none matches.
     */
    private static FixedWidthTypeEditorFactory buildFactory(ContentType<MetadataType> container) {
        FixedWidthTypeEditorFactory factory = null;
        MetadataType metadataType = container.getModel();
        if (MetadataTypeHelper.isAssignable(FixedWidthTypesManager.STRING_TYPE, metadataType)) {
            factory = new StringFixedWidthTypeEditorFactory(container);
        } else if (MetadataTypeHelper.isAssignable(FixedWidthTypesManager.INTEGER_TYPE, metadataType)) {
            factory = new IntegerFixedWidthTypeEditorFactory(container);
        } else if (MetadataTypeHelper.isAssignable(FixedWidthTypesManager.BOOLEAN_TYPE, metadataType)) {
            factory = new BooleanFixedWidthTypeEditorFactory(container);
        } else if (MetadataTypeHelper.isAssignable(FixedWidthTypesManager.DECIMAL_TYPE, metadataType)) {
            factory = new DecimalFixedWidthTypeEditorFactory(container);
        } else if (MetadataTypeHelper.isAssignable(FixedWidthTypesManager.DATE_TYPE, metadataType)) {
            factory = new DateFixedWidthTypeEditorFactory(container);
        } else if (MetadataTypeHelper.isAssignable(FixedWidthTypesManager.DATETIME_TYPE, metadataType)) {
            factory = new DateTimeFixedWidthTypeEditorFactory(container);
        }
        return factory;
    }

    /**
     * Labels come from a fresh manager in getTypes() order; that order is the combo order, and
     * indexOf on this list gives the index to preselect.
     */
    private List<String> typeLabels() {
        List<ContentType<MetadataType>> types = new FixedWidthTypesManager().getTypes();
        List<String> list = new ArrayList<>(types.size());
        for (ContentType<MetadataType> type : types)
            list.add(type.getLabel());
        return list;
    }

    @Override
    protected boolean isResizable() {
        return true;
    }

    @Override
	protected Point getInitialSize() {
        // Windows gets a larger starting size, 600 by 550 pixels against 400 by 300 elsewhere; the
        // user can still resize because isResizable returns true.
        if (OsDetect.getOperatingSystemType() == OsDetect.OsType.Windows) {
            return new Point(600, 550);
        }
        return new Point(400, 300);
    }


}
