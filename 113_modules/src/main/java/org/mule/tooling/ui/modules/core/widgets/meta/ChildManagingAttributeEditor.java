/*
 * Shows each lane of a splitter node's compartment as one table row, with one column for each
 * attribute in the helper's full attribute category, and lets the user edit a lane's route
 * properties in a dialog. loadFrom keeps the caller's PropertyCollectionMap and gives the lanes to
 * the viewer as input. The label provider and the dialog both read and write the per-lane
 * collections held in that map, keyed by entity id. saveTo hands those collections on to a target
 * map. createControl must run before loadFrom, since loadFrom sets the viewer's input, and rows
 * appear only after loadFrom has stored the map.
 */
package org.mule.tooling.ui.modules.core.widgets.meta;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.IOpenListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.OpenEvent;
import org.eclipse.jface.viewers.TableLayout;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.TableColumn;
import org.mule.tooling.model.messageflow.Compartment;
import org.mule.tooling.model.messageflow.CompartmentLane;
import org.mule.tooling.model.messageflow.IMessageFlowEntity;
import org.mule.tooling.model.messageflow.IMessageFlowNode;
import org.mule.tooling.model.messageflow.MessageFlowNode;
import org.mule.tooling.model.messageflow.SplitterNode;
import org.mule.tooling.model.messageflow.decorator.PropertyCollectionMap;
import org.mule.tooling.ui.modules.core.widgets.AttributeContext;
import org.mule.tooling.ui.modules.core.widgets.AttributesPropertyPage;
import org.mule.tooling.ui.modules.core.widgets.FixedAttributeCategoryProvider;
import org.mule.tooling.ui.modules.core.widgets.IFieldEditorVisitor;
import org.mule.tooling.ui.modules.core.widgets.editors.AbstractFieldEditor;

public class ChildManagingAttributeEditor extends AbstractFieldEditor {


	/**
	 * Created in createControl; its rows are CompartmentLane objects, and every column after the
	 * first carries its AttributeHelper as column data.
	 */
	private TableViewer viewer;

	/**
	 * Map taken from loadFrom; its nested collections, one per lane entity id, hold the route
	 * properties shown and edited here. Null until loadFrom sees a SplitterNode.
	 */
	private PropertyCollectionMap props;

	public ChildManagingAttributeEditor(AttributeContext ctx, AttributeHelper atr, Composite parent) {
		super(ctx, atr, parent);
	}

	@Override
	protected Control createControl(Composite parent) {
		viewer = new TableViewer(parent, SWT.FULL_SELECTION | SWT.BORDER);
		viewer.getTable().setHeaderVisible(true);

		ChildManagingAttributeHelper gl = (ChildManagingAttributeHelper) getHelper();
		AttributeCategory allAttributes = gl.getAllAttributes();
		Collection<AttributeGroup> groups = allAttributes.getGroups();
		// Column 0 shows the name and icon of the lane's first entry. The columns after it follow
		// groups and their elements in iteration order, so column index i > 0 maps to the helper
		// stored on column i.
		TableColumn names = new TableColumn(viewer.getTable(), SWT.NONE);
		TableLayout layout = new TableLayout();
		viewer.getTable().setLayout(layout);
		names.setText("Element");
		layout.addColumnData(new ColumnWeightData(1));
		for (AttributeGroup g: groups) {
			Iterable<AttributeHelper> elements = g.elements();
			for (AttributeHelper h: elements) {
				TableColumn c = new TableColumn(viewer.getTable(), SWT.NONE);
				layout.addColumnData(new ColumnWeightData(1));
				c.setText(h.getCaption());
				// getColumnText reads this helper back to find the property id for the column.
				c.setData(h);
				c.setWidth(100);
			}
		}
		viewer.setLabelProvider(new LaneLabelProvider());
		viewer.getTable().setLinesVisible(true);
		viewer.setContentProvider(new ArrayContentProvider());
		GridData layoutData = new GridData(GridData.FILL_BOTH);
		layoutData.horizontalSpan=3;
		viewer.getTable().setLayoutData(layoutData);
			
		// Opening a row shows a modal dialog for that lane's route properties.
		viewer.addOpenListener(new IOpenListener() {
			
			@Override
			public void open(OpenEvent event) {
				
				TitleAreaDialog dlg=new TitleAreaDialog(Display.getCurrent().getActiveShell()) {
					// State set in createDialogArea and used by okPressed: the property page, the
					// lane's property collection and the node being edited.
					private AttributesPropertyPage pm;
					private PropertyCollectionMap propertyCollectionMap;
					
					private MessageFlowNode n;

					@Override
					protected Control createDialogArea(Composite parent) {
						Composite createDialogArea = (Composite) super.createDialogArea(parent);
						setTitle("Route properties");
						// The current selection is the row that was opened, and the lane's first
						// entry names the route target.
						IStructuredSelection selection =(IStructuredSelection) viewer.getSelection();
						Object firstElement = selection.getFirstElement();
						CompartmentLane l = (CompartmentLane) firstElement;
						IMessageFlowEntity value = l.getCompartmentLaneEntries().get(0);
						setMessage("Edit properties for route to '"+((MessageFlowNode)value).getName()+"'");
						ChildManagingAttributeHelper gl = (ChildManagingAttributeHelper) getHelper();
						AttributeCategory allAttributes = gl.getAllAttributes();
						// The page is built over the same full attribute category as the table
						// columns, so edited property ids match the column ids.
						pm = new AttributesPropertyPage(null, context.getProject(),createDialogArea, new FixedAttributeCategoryProvider(allAttributes));
						pm.setLayoutData(new GridData(GridData.FILL_BOTH));
						if (value instanceof MessageFlowNode){
							n = (MessageFlowNode) value;
							Map<String, PropertyCollectionMap> propertyCollections = props.getPropertyCollections();
							
							propertyCollectionMap = propertyCollections.get(l.getEntityId());
							// When the lane has no collection yet, an empty one is created and
							// registered in the shared map, so okPressed has somewhere to save.
							if (propertyCollectionMap == null) {
								propertyCollectionMap = new PropertyCollectionMap();
								props.addPropertyCollection(n.getEntityId(),propertyCollectionMap );
							}
							pm.loadFrom(n, propertyCollectionMap);
						}
						return createDialogArea;
					}
					
					@Override
					protected void okPressed() {
						// Writes the page values into the lane's collection, then refreshes the
						// table so the new values show in their columns before the dialog closes.
						pm.saveTo(n, propertyCollectionMap);
						viewer.refresh(true);
						super.okPressed();
					}
				};
				dlg.open();
			}
		});
		return viewer.getTable();
	}

	@Override
	public String getValue() {
		return "";
	}

	@Override
	public void setValue(String value) {

	}


	@Override
	public void saveTo(IMessageFlowNode node, PropertyCollectionMap props) {
		
		// Each per-lane collection is passed to the target map's addPropertyCollection under the
		// same key.
		for (String s:this.props.getPropertyCollections().keySet()){
			props.addPropertyCollection(s, this.props.getPropertyCollections().get(s));
		}
	}

	@Override
	public void loadFrom(IMessageFlowNode node, PropertyCollectionMap props) {
		// Nodes other than SplitterNode are ignored, so props and the table input stay as they
		// were.
		if (node instanceof SplitterNode) {
			this.props = props;
			SplitterNode sn = (SplitterNode) node;
			Compartment compartment = sn.getCompartment();
			List<CompartmentLane> lanes = compartment.getLanes();
			// Lanes become rows in their list order.
			viewer.setInput(lanes.toArray());
		}
	}
	/**
	 * Renders a lane row: column 0 from the lane's first entry, the other columns from the lane's
	 * property collection.
	 */
	private  final class LaneLabelProvider extends LabelProvider implements ITableLabelProvider {
		@Override
		public Image getColumnImage(Object element, int columnIndex) {
			// Only column 0 gets an image: the definition icon of the lane's first node.
			if (columnIndex==0){
				CompartmentLane l = (CompartmentLane) element;
				IMessageFlowEntity value = l.getCompartmentLaneEntries().get(0);
				if (value instanceof MessageFlowNode) {
					MessageFlowNode n = (MessageFlowNode) value;
					return n.getDefinition().getIconImage();
				}
			}
			return null;
		}

		@Override
		public String getColumnText(Object element, int columnIndex) {

			CompartmentLane l = (CompartmentLane) element;
			IMessageFlowEntity value = l.getCompartmentLaneEntries().get(0);
			if (value instanceof MessageFlowNode) {
				MessageFlowNode n = (MessageFlowNode) value;
				if (columnIndex==0) {
					return n.getName();
				}
				// Column data is the AttributeHelper set in createControl. Its id names the
				// property to look up in the lane's collection, and a property the collection
				// lacks shows as an empty string.
				AttributeHelper h = (AttributeHelper) viewer.getTable().getColumn(columnIndex).getData();
				String id = h.getId();
				Map<String, PropertyCollectionMap> props = ChildManagingAttributeEditor.this.props.getPropertyCollections();
				PropertyCollectionMap propertyCollectionMap = props.get(l.getEntityId());
				if (propertyCollectionMap != null) {
					return propertyCollectionMap.getProperty(id, "");
				}
			}
			// Returned when the lane has no collection or its first entry is not a
			// MessageFlowNode.
			return null;
		}
	}

	@Override
	public void accept(IFieldEditorVisitor visitor) {
		visitor.visit(this);
	}


}
