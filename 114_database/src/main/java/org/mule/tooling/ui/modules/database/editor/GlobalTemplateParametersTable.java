/*
 * Parameter table for global templates. Each row is an input parameter stored as a child property
 * collection of the viewer's input map. The name and default value columns are editable, and a
 * type column is added. The content provider turns each child collection into an IN ParamElement
 * keyed by its collection key. The Add action inserts an empty collection under a new key,
 * refreshes the viewer, then opens the name cell of the new row for editing.
 */
package org.mule.tooling.ui.modules.database.editor;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.jdt.ui.JavaUI;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.mule.tooling.model.messageflow.decorator.PropertyCollectionMap;
import org.mule.tooling.ui.MuleImages;

public class GlobalTemplateParametersTable extends ParametersTable {

	public GlobalTemplateParametersTable(Composite parent) {
		super(parent, false);
	}

	@Override
	protected void createColumns(final TableViewer tableViewer) {
		TableViewerColumn colParamName = createColumn(tableViewer, "Parameter Name", 150);
		colParamName.setEditingSupport(new ParamNameEditingSupport(tableViewer));
		// The label is an empty string for rows that are not ParamElements and for rows with no
		// "name" property. Every row shows the same JDT shared image.
		colParamName.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				if (element instanceof ParamElement) {
					ParamElement paramElement = (ParamElement) element;
					return paramElement.getProperty("name", "");
				}
				return "";
			};

			public Image getImage(java.lang.Object element) {
				return JavaUI.getSharedImages().getImage("org.eclipse.jdt.ui.envvar_obj.gif");
			};
		});
		TableViewerColumn colValue = createColumn(tableViewer, "Default Value", 100);
		colValue.setEditingSupport(new ParamDefaultValueEditingSupport(tableViewer));
		// Reads "defaultValue", the same key that ParamDefaultValueEditingSupport returns from
		// getPropertyName, so an edit appears in this label after it is stored.
		colValue.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				if (element instanceof ParamElement) {
					ParamElement paramElement = (ParamElement) element;
					return paramElement.getProperty("defaultValue", "");
				}
				return "";
			};
		});
		TypeColumnCreator typeCreator = new TypeColumnCreator();
		typeCreator.createColumn(tableViewer);
	}

	@Override
	protected StoredProcedureParamsContentProvider createTableContentProvider() {
		return new GlobalTemplateParamsContentProvider();
	}

	public static class GlobalTemplateParamsContentProvider extends StoredProcedureParamsContentProvider {

		@Override
		protected List<ParamElement> getParamElements(PropertyCollectionMap props) {
			List<ParamElement> paramElements = new ArrayList<ParamElement>();
			Map<String, PropertyCollectionMap> collections = props.getPropertyCollections();
			Set<String> keySet = collections.keySet();
			for (String key : keySet) {
				paramElements.add(new ParamElement(ParamType.IN, collections.get(key), key));
			}
			return paramElements;
		}
	}

	@Override
	protected Action createAddAction() {
		Action add = new Action() {
			@Override
			public void run() {
				// The viewer input must already be a PropertyCollectionMap. With no input set, the
				// call on the next lines fails with a NullPointerException.
				PropertyCollectionMap input = (PropertyCollectionMap) tableViewer.getInput();
				PropertyCollectionMap newParamMap = new PropertyCollectionMap();
				// the timestamp keeps each new parameter key unique
				String id = new StringBuilder("@http://www.garletia.org/schema/mule/db/template-in-param;")
						.append(System.currentTimeMillis()).toString();
				input.addPropertyCollection(id, newParamMap);
				// Refresh comes first so the viewer has a row for the new collection before
				// editElement looks for it. The element is built from the same map, key and IN
				// type the content provider uses.
				tableViewer.refresh();
				ParamElement paramElement = new ParamElement(ParamType.IN, newParamMap, id);
				// Column 0 is "Parameter Name", so a new parameter starts with its name being
				// edited.
				tableViewer.editElement(paramElement, 0);
			}
		};
		add.setText("Add");
		add.setImageDescriptor(MuleImages.DESC_ADD);
		add.setDisabledImageDescriptor(MuleImages.DESC_ADD_DISABLED);
		return add;
	}

	class ParamDefaultValueEditingSupport extends StringColumnEditingSupport {

		public ParamDefaultValueEditingSupport(TableViewer viewer) {
			super(viewer);
		}

		@Override
		protected String getPropertyName() {
			return "defaultValue";
		}

		@Override
		protected boolean canEdit(Object element) {
			return true;
		}
	}
}
