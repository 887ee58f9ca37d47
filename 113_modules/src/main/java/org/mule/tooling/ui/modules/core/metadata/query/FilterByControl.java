/*
 * Builds one filter row of a query editor: a read-only field combo, an operator combo, a value
 * text box and a delete button, laid out in six grid columns. `setInput` fills the field combo.
 * Choosing a field reloads the operator combo with the operators that field supports.
 * `initContents` can then restore a saved `ExpressionEditorField`, and `getFieldSelection`,
 * `getOperatorSelection` and `getValue` read the row back as query parts. The delete button only
 * fires an event on the shared `EventBus` carrying this row's id, and listeners do the removal.
 */
package org.mule.tooling.ui.modules.core.metadata.query;

import java.util.List;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;
import org.mule.common.metadata.MetaDataField;
import org.mule.common.metadata.MetaDataModel;
import org.mule.common.metadata.datatype.DataType;
import org.mule.common.query.expression.BinaryOperator;
import org.mule.common.query.expression.BooleanValue;
import org.mule.common.query.expression.DateValue;
import org.mule.common.query.expression.IntegerValue;
import org.mule.common.query.expression.NullValue;
import org.mule.common.query.expression.NumberValue;
import org.mule.common.query.expression.Operator;
import org.mule.common.query.expression.StringValue;
import org.mule.common.query.expression.Value;
import org.mule.tooling.ui.modules.core.metadata.MetadataHelpers;
import org.mule.tooling.ui.modules.core.metadata.query.internal.WhereCapableViewerFilter;
import org.mule.tooling.ui.utils.UiUtils;
import org.mule.tooling.utils.eventbus.EventBus;
import org.mule.tooling.utils.eventbus.EventType;
import org.mule.tooling.utils.eventbus.IEvent;

public class FilterByControl extends Composite {

	/**
	 * Identifies this row in delete events, so each row needs its own id.
	 */
	private String id;
	private EventBus bus;
	private ComboViewer fieldsViewer;
	private	ComboViewer	operationsViewer;
	private	Text valueText;
    private ToolBar buttonsBar;
    /**
     * Saved condition used by `initContents`; null when the row starts empty.
     */
    private ExpressionEditorField fieldValues;
    /**
     * Kept as a field so `initContents` can detach and reattach it around a programmatic
     * selection.
     */
    private ISelectionChangedListener supportedOperatorsUpdaterLstener;

    public FilterByControl(Composite parent, EventBus bus, String id, ExpressionEditorField fieldValues) {
		super(parent, 1);
		this.bus = bus;
		this.id = id;
        this.fieldValues = fieldValues;

		createContents();
	}
    
    public FilterByControl(Composite parent, EventBus bus, String id) {
		this(parent,bus,id,null);
	}

	public void createContents() {
		// Six columns: field combo spans two, operator combo one, value text two and the toolbar
		// one.
		GridLayoutFactory.swtDefaults().numColumns(6).equalWidth(false).extendedMargins(0, 0, 0, 0).applyTo(this);
		fieldsViewer = new ComboViewer(this, SWT.READ_ONLY);
		GridDataFactory.fillDefaults().align(SWT.FILL, SWT.FILL).span(2, 1).grab(true, false).applyTo(fieldsViewer.getControl());
		fieldsViewer.setContentProvider(new StructureTreeContentProvider());
		fieldsViewer.setLabelProvider(new SimpleStructureTypesLabelProvider());
		UiUtils.addFilterToViewer(fieldsViewer, new WhereCapableViewerFilter());
        // Runs on every field selection change, whether by the user or by code, and replaces the
        // operator list.
        supportedOperatorsUpdaterLstener = new ISelectionChangedListener() {
            @Override
            public void selectionChanged(SelectionChangedEvent event) {
                ISelection selection = event.getSelection();

                if (!selection.isEmpty()) {
                    IStructuredSelection structuredSelection = (IStructuredSelection) selection;
                    // Assumes the content provider yields `DefaultMetadataStructureElement`
                    // instances; any other element type throws `ClassCastException`.
                    loadSupportedOperators((DefaultMetadataStructureElement)structuredSelection.getFirstElement());
                }
            }

        };
		fieldsViewer.addSelectionChangedListener(supportedOperatorsUpdaterLstener);
		operationsViewer = new ComboViewer(this, SWT.BORDER | SWT.READ_ONLY);
		operationsViewer.setContentProvider(ArrayContentProvider.getInstance());
		operationsViewer.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element) {
				if (element instanceof String) {
					String operation = (String) element;
					return operation;
				}
				return super.getText(element);
			}
		});


		GridDataFactory.fillDefaults().align(SWT.FILL, SWT.FILL).grab(false,false).applyTo(operationsViewer.getControl());
		// Until a field is chosen, the operator combo offers every known operator.
		Operator[] operations = MetadataHelpers.getAllOperators().toArray(new Operator[] {});
		operationsViewer.setInput(operations);
		valueText = new Text(this, SWT.BORDER);
		GridDataFactory.fillDefaults().align(SWT.FILL, SWT.FILL).span(2, 1).grab(true, false).applyTo(valueText);
		
        buttonsBar = new ToolBar(this, SWT.RIGHT);
        ToolBarManager buttonsBarManager = new ToolBarManager(buttonsBar);
        buttonsBarManager.add(new RemoveFilterAction());
        buttonsBarManager.update(true);

	}
	
    /**
     * Replaces the operator combo's input with only the operators `MetadataHelpers` reports for
     * this field's metadata.
     */
    protected void loadSupportedOperators(DefaultMetadataStructureElement selectedField) {
        MetaDataField metaDataField = selectedField.getField();
        List<Operator> supportedOperators = MetadataHelpers.getSupportedOperators(metaDataField);
        operationsViewer.setInput(supportedOperators);
        operationsViewer.refresh();
    }
    
    /**
     * Restores a saved condition. Do it in this order: field first, so the operator combo already
     * holds that field's operators when the saved operator is selected.
     */
    public void initContents() {
        if (fieldValues != null) {
            String field = fieldValues.getField();
            if (field != null) {
                fieldsViewer.removeSelectionChangedListener(supportedOperatorsUpdaterLstener); //this avoids controls recreation
                // Wraps the saved metadata in a new element. Whether it matches an entry in the
                // combo depends on that class's equality.
                DefaultMetadataStructureElement element = new DefaultMetadataStructureElement(fieldValues.getMetaDataField());
                fieldsViewer.setSelection(new StructuredSelection(element), true);
                // Called directly because the listener was detached, so the operators load exactly
                // once.
                loadSupportedOperators(element);
                fieldsViewer.addSelectionChangedListener(supportedOperatorsUpdaterLstener); //this avoids controls recreation
            }
            BinaryOperator operator = fieldValues.getOperator();
            if (operator != null) {
                operationsViewer.setSelection(new StructuredSelection(operator), true);
            }
            String value = fieldValues.getValue();
            if (value != null) {
                // Shows the value without its outer quotes: saved `'abc'` appears as `abc`.
                valueText.setText(DsqlEscapeUtils.removeStartingEscaping(value));
            }
        }
    }

    /**
     * Returns null when no field is selected.
     */
    public IMetadataStructureElement getFieldSelection() {
		IMetadataStructureElement fieldSelection=null;
        ISelection selection = fieldsViewer.getSelection();
        if (!selection.isEmpty()) {
            IStructuredSelection structuredSelection = (IStructuredSelection) selection;
            IMetadataStructureElement firstElement = (IMetadataStructureElement) structuredSelection.getFirstElement();
            fieldSelection=firstElement;
        }
		return fieldSelection;
	}
	
	public BinaryOperator getOperatorSelection() {
		BinaryOperator operatorSelection=null;
		ISelection selection = operationsViewer.getSelection();
        if (!selection.isEmpty()) {
            IStructuredSelection structuredSelection = (IStructuredSelection) selection;
            // The cast requires the chosen operator to be a `BinaryOperator`, although the combo
            // input is typed as `Operator`.
            operatorSelection = (BinaryOperator) structuredSelection.getFirstElement();
        }
		return operatorSelection;
	}

	/**
	 * Turns the text box into a typed query value according to the selected field's data type. It
	 * returns null when no field is selected, and also for non-text types not listed in the
	 * switch. The text "null", in any case, gives `NullValue`.
	 */
	public Value<?> getValue() {
		Object result=null;
		IMetadataStructureElement fieldSelection = getFieldSelection();
		if (fieldSelection!=null) {
			String text = valueText.getText();
			if ("null".equalsIgnoreCase(text)) {
				result=new NullValue();
			} else {
				MetaDataModel metaDataModel = fieldSelection.getField().getMetaDataModel();
				DataType dataType = metaDataModel.getDataType();
                switch (dataType) {
                    case BOOLEAN:
                        result=BooleanValue.fromLiteral(text);
                        break;
                    case NUMBER:
                    case DOUBLE:
                    case DECIMAL:
                        result=NumberValue.fromLiteral(text);
                        break;
                    case INTEGER:
                        result=IntegerValue.fromLiteral(text);
                        break;
                    case DATE:
                    case DATE_TIME:
                        result=DateValue.fromLiteral(text);
                        break;
                    default:
                        if (metaDataModel != null) {
                            // Only STRING and ENUM become `StringValue`. Example: input `'it's'`
                            // loses its outer quotes to become `it's`, and the inner quote at
                            // index 2 (preceded by `t`, not a backslash) turns into a double
                            // quote, giving `it"s`.
                            if (DsqlEscapeUtils.needsQuote(dataType)) { //Special handling for single quoted strings!
                                result = new StringValue(DsqlEscapeUtils.escapeText(text));
                            }
                        }
                        break;
                }
			}
		}
		return (Value<?>) result;
	}

	/**
	 * Toggles each child control individually and does not call the superclass.
	 */
	@Override
	public void setEnabled(boolean enabled) {
		fieldsViewer.getControl().setEnabled(enabled);
		operationsViewer.getControl().setEnabled(enabled);
		valueText.setEnabled(enabled);
		buttonsBar.setEnabled(enabled);
	}

    /**
     * The input is expanded into field entries by `StructureTreeContentProvider`.
     */
    public void setInput(Object input) {
        fieldsViewer.setInput(input);
    }
    
    /**
     * Toolbar delete button. It removes nothing itself; it asks `IFiltersChangedListener` handlers
     * on the bus to delete the filter with this row's id.
     */
    public class RemoveFilterAction extends Action {
        
        public RemoveFilterAction() {
            setImageDescriptor(PlatformUI.getWorkbench().getSharedImages().getImageDescriptor(ISharedImages.IMG_TOOL_DELETE));
            setToolTipText("Remove Filter");
        }

        /**
         * The anonymous event is built from raw generic types, hence the suppressed warnings.
         */
        @SuppressWarnings( {"unchecked", "rawtypes"} )
        @Override
        public void run() {
            bus.fireEvent(new IEvent<IFiltersChangedListener>() {

                @Override
                public EventType<IFiltersChangedListener> getAssociatedType() {
                    return QueryBuilderInnerEditor.ON_FILTERS_CHANGED;
                }

                @Override
                public void dispatch(IFiltersChangedListener handler) {
                    handler.onDeleteFilter(id);
                }
            });
        }

    }

}
