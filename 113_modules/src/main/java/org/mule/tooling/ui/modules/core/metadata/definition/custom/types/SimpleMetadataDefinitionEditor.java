/*
 * Edits a custom metadata type that holds one simple data type, picked from a read-only combo.
 * Construction builds the key field and the combo, preselects the type stored in the cache under
 * the previous key (or the first entry), and only then registers the listener that records each
 * later selection change. calculateMetadata turns the current selection into a simple metadata
 * model. validate checks the key first and then that metadata result. filterMetadataByType accepts
 * simple models and lists whose element model is simple.
 */
package org.mule.tooling.ui.modules.core.metadata.definition.custom.types;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.mule.common.metadata.DefaultListMetaDataModel;
import org.mule.common.metadata.DefaultSimpleMetaDataModel;
import org.mule.common.metadata.MetaDataModel;
import org.mule.common.metadata.datatype.DataType;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.ui.modules.core.metadata.definition.ChangeManager;
import org.mule.tooling.ui.modules.core.metadata.definition.MetadataResult;
import org.mule.tooling.ui.modules.core.metadata.definition.custom.CustomMetadataValidator;
import org.mule.tooling.ui.modules.core.metadata.definition.custom.dynamic.model.DynamicObject;
import org.mule.tooling.ui.widgets.treetable.ContentType;

public class SimpleMetadataDefinitionEditor extends BaseMetadataDefinitionEditor {

	private ComboViewer typeViewer;
	/**
	 * Shared by every editor and filled once by the static block. Order matters: index 0 (String)
	 * is both the default selection and the fallback in getTypeFromDataType.
	 */
	private static final List<ContentType<DataType>> types = new ArrayList<>();

	static {
		types.add(new ContentType<DataType>("String", "string", DataType.STRING));
		types.add(new ContentType<DataType>("Integer", "integer", DataType.INTEGER));
		types.add(new ContentType<DataType>("Boolean", "boolean", DataType.BOOLEAN));
		types.add(new ContentType<DataType>("Byte", "byte", DataType.BYTE));
		types.add(new ContentType<DataType>("Date", "date", DataType.DATE));
		types.add(new ContentType<DataType>("DateTime", "datetime", DataType.DATE_TIME));
		types.add(new ContentType<DataType>("Double", "double", DataType.DOUBLE));
		types.add(new ContentType<DataType>("Float", "float", DataType.FLOAT));
		types.add(new ContentType<DataType>("Long", "long", DataType.LONG));
	}

	public SimpleMetadataDefinitionEditor(Composite parent, IMuleProject project, CustomMetadataValidator editorValidator, ChangeManager changeManager, String key) {
		super(parent, project, editorValidator, changeManager, key);
		// Builds the widgets and assigns typeViewer, so the other methods depend on this call
		// having run in the constructor.
		createControl(this);
	}

	@Override
	protected MetaDataModel filterMetadataByType(MetaDataModel customMetadata) {
		MetaDataModel aux = customMetadata;
		// A list is unwrapped only for the check. The original list model is returned, not its
		// element, so a list of strings passes unchanged. Null or non-simple models yield null.
		if (aux instanceof DefaultListMetaDataModel) {
			aux = ((DefaultListMetaDataModel) customMetadata).getElementModel();
		}
		if (aux instanceof DefaultSimpleMetaDataModel) {
			return customMetadata;
		}
		return null;
	}
	
	@Override
	public MetadataResult calculateMetadata() {
		try {
			// The combo's input is only the types list, so any selected element is a ContentType
			// wrapping a DataType.
			StructuredSelection selection = (StructuredSelection) typeViewer.getSelection();
			if (!selection.isEmpty()) {
				ContentType<DataType> type = (ContentType<DataType>) selection.getFirstElement();
				DataType dataType = (DataType) type.getModel();
				return MetadataResult.create(new DefaultSimpleMetaDataModel(dataType));
	
			} else {
				return MetadataResult.create("Type is not selected");
			}
		} catch (Exception e) {
			return MetadataResult.create("Error creating metadata... \n" + e.getLocalizedMessage());
		}
	}

	protected void createControl(Composite parent) {
		GridLayoutFactory.fillDefaults().applyTo(parent);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(parent);
		createKey(parent);
		Composite keyWrapper = new Composite(parent, SWT.NONE);
		GridLayoutFactory.fillDefaults().numColumns(2).applyTo(keyWrapper);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(keyWrapper);
		Label typeLabel = new Label(keyWrapper, SWT.NONE);
		GridDataFactory.fillDefaults().align(SWT.BEGINNING, SWT.CENTER).applyTo(typeLabel);
		typeLabel.setText("Type");
		typeViewer = new ComboViewer(keyWrapper, SWT.READ_ONLY);
		GridDataFactory.fillDefaults().grab(true, false).align(SWT.BEGINNING, SWT.CENTER).applyTo(typeViewer.getControl());
		typeViewer.setContentProvider(ArrayContentProvider.getInstance());
		typeViewer.setLabelProvider(new LabelProvider() {

			@Override
			public String getText(Object element) {
				// DynamicObject elements show their ContentType label. Any other element falls
				// back to LabelProvider's default text.
				if (element instanceof DynamicObject) {
					return ((ContentType<?>) element).getLabel();
				}
				return super.getText(element);
			}
		});
		typeViewer.setInput(types);
		// Runs before the listener below is added, so setting the initial selection does not call
		// recordChange.
		loadEdited();
		typeViewer.addSelectionChangedListener(new ISelectionChangedListener() {
			
			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				recordChange();
			}
		});
	}

	private void loadEdited() {
		// A blank previous key, or no cached metadata for it, leaves the combo on the default
		// type.
		if (StringUtils.isNotBlank(getPreviousKey())) {
			MetaDataModel metadataFromCache = getMetadataFromCache(getPreviousKey());
			if (metadataFromCache != null) {
				ContentType<DataType> contentType = getTypeFromDataType(metadataFromCache.getDataType());
				typeViewer.setSelection(new StructuredSelection(contentType));
			} else {
				selectDefaultType();
			}
		} else {
			selectDefaultType();
		}
	}

	private void selectDefaultType() {
		typeViewer.setSelection(new StructuredSelection(types.get(0)));
	}

	/**
	 * Matches by the wrapped DataType. For example, DataType.LONG finds the ninth entry, while a
	 * data type absent from the list returns String instead of null, so setSelection always gets
	 * an element.
	 */
	private ContentType<DataType> getTypeFromDataType(DataType type) {
		for (ContentType<DataType> contentType : types) {
			if (contentType.getModel().equals(type)) {
				return contentType;
			}
		}
		return types.get(0);
	}

	@Override
	public void validate() {
		// Once the editor's parent is disposed, validation stops before touching the validator or
		// the widgets.
		if (getParent().isDisposed()) {
			return;
		}
		//Type Id
		if (StringUtils.isBlank(getKey())) {
			getEditorValidator().getOnValidationMessage().setValidationMessage(getEditorValidator().getValidationMessage("#_custom_mule_metadata_type_#", getKey(), "Type Id"));
		} else {
			boolean validKey = getEditorValidator().isValidKey("#_custom_mule_metadata_type_#", getKey());
			if (!validKey) {
				getEditorValidator().getOnValidationMessage().setValidationMessage(getEditorValidator().getValidationMessage("#_custom_mule_metadata_type_#", getKey(), "Type Id"));
			} else {
				// Metadata errors are reported only after the key is valid, so a bad key hides a
				// missing type.
				MetadataResult metadataResult = getMetadata();
				if (!metadataResult.isSuccessful()) {
					getEditorValidator().getOnValidationMessage().setValidationMessage(metadataResult.getMessage());
				} else {
					getEditorValidator().getOnValidationMessage().clear();
				}
			}
		}
	}

}
