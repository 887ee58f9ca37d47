/*
 * Builds the properties panel of a choice splitter: display name, tracking settings, a table of
 * routes (condition and target node) and a combo that picks the default route. loadFrom builds one
 * RouteInfo per lane that has a first entry and fills it from the property collection stored under
 * that lane's id. Table cell edits, the route dialog and the combo then all change those same
 * RouteInfo objects. saveTo writes each route back under its lane id, syncs the lanes' otherwise
 * flags, sets the node name and reloads the compartment's edit part. loadFrom must run before any
 * editing or saveTo, because it sets routes, splitter and choiceEditPart.
 */
package org.mule.tooling.ui.modules.core.pattern.choice;

import com.google.common.base.Optional;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.IOpenListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.OpenEvent;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.core.utils.IObjectRef;
import org.mule.tooling.icons.ImagesManager;
import org.mule.tooling.messageflow.editor.MessageFlowEditor;
import org.mule.tooling.messageflow.editpart.ChoiceCompartmentLaneEditPart;
import org.mule.tooling.messageflow.editpart.CompartmentEditPart;
import org.mule.tooling.messageflow.editpart.EntityEditPart;
import org.mule.tooling.messageflow.module.MessageFlowNodeComposite;
import org.mule.tooling.messageflow.util.MessageFlowUtils;
import org.mule.tooling.model.messageflow.IMessageFlowNode;
import org.mule.tooling.model.messageflow.CompartmentLane;
import org.mule.tooling.model.messageflow.IMessageFlowEntity;
import org.mule.tooling.model.messageflow.MessageFlowEntity;
import org.mule.tooling.model.messageflow.MessageFlowNode;
import org.mule.tooling.model.messageflow.SplitterNode;
import org.mule.tooling.model.messageflow.decorator.CompartmentLaneDecorator;
import org.mule.tooling.model.messageflow.decorator.PropertyCollectionMap;
import org.mule.tooling.ui.modules.core.autocomplete.mel.AutocompleteConfiguration;
import org.mule.tooling.ui.modules.core.autocomplete.mel.MELCompletionProcessor;
import org.mule.tooling.ui.utils.UiUtils;

public class ChoicePropertiesPage extends MessageFlowNodeComposite {
	public static final String DEFAULT = "Default";
	/**
	 * Entry shown in the combo to mean no default route. It is never added to routes, so choosing
	 * it clears the otherwise flag on every listed route.
	 */
	private static final RouteInfo EMPTY_ROUTE = new RouteInfo("EMPTY_ROUTE", "--- empty route ---");
	protected List<RouteInfo> routes;
	private TableViewer viewer;
	private TrackingMixin tracking;
	private SplitterNode splitter;
	private Text txtName;
	private ComboViewer defaultRouteCombo;
	/**
	 * A new configuration is built on each get, so completion sees the splitter and the active
	 * config as they are at request time.
	 */
	private IObjectRef<AutocompleteConfiguration> melConfigurationRef = new IObjectRef<AutocompleteConfiguration>() {

		@Override
		public AutocompleteConfiguration get() {
			return new AutocompleteConfiguration(splitter, MessageFlowUtils.getMuleConfigFromActivePage(), getMuleProject(), null);
		}
	};
	/**
	 * Kept in a field so selectDefaultRouteInCombo can detach and reattach the same listener.
	 */
	private ISelectionChangedListener defaultRouteComboListener;
	private CompartmentEditPart choiceEditPart;

	public ChoicePropertiesPage(IMuleProject project, Composite parent) {
		super(project,parent);
		createControls();
	}

	private void createControls() {
		final FillLayout layout = new FillLayout();
		layout.marginWidth = 4;
		layout.marginHeight = 4;
		setLayout(layout);
		ScrolledComposite sc = new ScrolledComposite(this, SWT.V_SCROLL);
		sc.setExpandVertical(true);
		sc.setExpandHorizontal(true);
		final Composite parent = new Composite(sc, SWT.NONE);
		parent.setLayout(GridLayoutFactory.fillDefaults().create());
		parent.setLayoutData(GridDataFactory.fillDefaults().create());
		createName(parent);
		createBusinessEvents(parent);
		createTable(parent);
		createDefaultRouteCombo(parent);

		// On each resize the minimum size is recomputed for the current client width, so content
		// fits that width and vertical scrolling starts only when it is taller.
		sc.addControlListener(new ControlAdapter() {

			@Override
			public void controlResized(ControlEvent e) {
				Rectangle r = sc.getClientArea();
				sc.setMinSize(parent.computeSize(r.width, SWT.DEFAULT));
			}
		});

		sc.setContent(parent);
	}

	private void createDefaultRouteCombo(Composite parent) {
		Group group = UiUtils.createGroupWithTitle(parent, "Otherwise", 2);
		Label label = new Label(group, SWT.NONE);
		label.setText("Default Route:");
		GridDataFactory.swtDefaults().applyTo(label);

		final Combo combo = new Combo(group, SWT.DROP_DOWN | SWT.READ_ONLY);
		defaultRouteCombo = new ComboViewer(combo);
		defaultRouteCombo.setLabelProvider(new ChoiceRoutesLabelProvider());
		defaultRouteCombo.setContentProvider(new ArrayContentProvider());
		this.defaultRouteComboListener = new ISelectionChangedListener() {

			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				defaultRouteComboChanged();
			}
		};
		defaultRouteCombo.addSelectionChangedListener(this.defaultRouteComboListener);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(combo);

	}

	private void defaultRouteComboChanged() {
		ISelection selection = defaultRouteCombo.getSelection();
		// An empty selection changes nothing.
		if (!selection.isEmpty()) {
			final RouteInfo selectedRoute = (RouteInfo) ((StructuredSelection) selection).getFirstElement();
			setDefaultRouteInfo(selectedRoute);
			viewer.refresh();
		}
	}

	private void createName(Composite parent) {
		Group displayNameGroup = new Group(parent, SWT.NONE);
		displayNameGroup.setLayout(GridLayoutFactory.fillDefaults().numColumns(2).create());
		displayNameGroup.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());
		Label nameLabel = new Label(displayNameGroup, SWT.NONE);
		nameLabel.setText("Display Name:");
		txtName = new Text(displayNameGroup, SWT.BORDER);
		txtName.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());
	}

	private void createBusinessEvents(Composite parent) {
		tracking = TrackingMixin.create(parent, getMuleProject());
	}

	private void createTable(Composite outer) {
		Composite wrapper = new Composite(outer, SWT.NONE);
		TableColumnLayout columnLayout = new TableColumnLayout();
		wrapper.setLayout(columnLayout);
		wrapper.setLayoutData(GridDataFactory.fillDefaults().grab(true, true).create());

		Table table = new Table(wrapper, SWT.BORDER);
		table.setLayoutData(GridLayoutFactory.fillDefaults().create());
		table.setHeaderVisible(true);
		viewer = new TableViewer(table);
		// The two columns take weights 45 and 35, each at least 90 pixels wide; only the When
		// column has editing support.
		TableViewerColumn whenCol = createColumn(viewer, "When", columnLayout, 45, 90);
		whenCol.setEditingSupport(new WhenColumnEditing(viewer));
		createColumn(viewer, "Route Message to", columnLayout, 35, 90);
		viewer.setContentProvider(new ArrayContentProvider());
		viewer.setLabelProvider(new ChoiceRoutesLabelProvider());
		// Opening a row (for example by double-click) edits its route in a dialog.
		viewer.addOpenListener(new IOpenListener() {

			@Override
			public void open(OpenEvent event) {
				editSelectedRoute();
			}
		});
	}

	protected TableViewerColumn createColumn(TableViewer v, String title, TableColumnLayout layout, int weight, int minWidth) {
		TableViewerColumn column = new TableViewerColumn(v, SWT.LEFT);
		column.getColumn().setText(title);
		column.getColumn().setWidth(minWidth);
		layout.setColumnData(column.getColumn(), new ColumnWeightData(weight, minWidth));
		return column;
	}

	protected void editSelectedRoute() {
		if (!viewer.getSelection().isEmpty()) {
			StructuredSelection selection = (StructuredSelection) viewer.getSelection();
			RouteInfo route = (RouteInfo) selection.getFirstElement();
			RoutePropertiesDialog dialog = new RoutePropertiesDialog(getShell(), route, melConfigurationRef);
			// After OK, a route marked otherwise becomes the only default and the combo shows it.
			// Any other route makes the combo show the empty entry.
			if (dialog.open() == Dialog.OK) {
				if (route.isOtherWise()) {
					setDefaultRouteInfo(route);
					selectDefaultRouteInCombo(route);
				} else {
					selectDefaultRouteInCombo(EMPTY_ROUTE);
				}
				viewer.refresh();
			}
		}
	}

	private void selectDefaultRouteInCombo(RouteInfo routeInfo) {
		// Setting the selection in code would otherwise fire defaultRouteComboChanged and run
		// setDefaultRouteInfo again.
		defaultRouteCombo.removeSelectionChangedListener(this.defaultRouteComboListener);
		defaultRouteCombo.setSelection(new StructuredSelection(routeInfo));
		defaultRouteCombo.addSelectionChangedListener(this.defaultRouteComboListener);
	}

	private void setDefaultRouteInfo(RouteInfo route) {
		route.setOtherWise(true);
		for (RouteInfo eachRoute : routes) {
			// Routes are compared by identity, so only the given route stays true. With three
			// routes, picking the second gives false, true, false. The earlier assignment matters
			// only for a route outside the list, such as EMPTY_ROUTE.
			eachRoute.setOtherWise((route == eachRoute));
		}
	}

	@Override
	public void loadFrom(IMessageFlowNode node, PropertyCollectionMap props) {
		// The node must be a SplitterNode or the cast throws.
		splitter = (SplitterNode) node;
		// The edit part is looked up in the active editor's viewer and kept for the reload at the
		// end of saveTo.
		choiceEditPart = (CompartmentEditPart) findEditPartInRegistry(MessageFlowUtils.getFlowEditorFromActivePage(),
				splitter.getCompartment());
		routes = new ArrayList<RouteInfo>();
		List<CompartmentLane> lanes = splitter.getCompartment().getLanes();
		RouteInfo otherwiseRoute = null;
		for (CompartmentLane lane : lanes) {
			Optional<IMessageFlowEntity> firstEntry = lane.getEntry(0);
			// Lanes with no first entry are skipped, so they get no table row and no combo entry.
			if (firstEntry.isPresent()) {
				final RouteInfo route = createRouteInfo(lane, (MessageFlowEntity) firstEntry.get());
				final PropertyCollectionMap routeProperties = props.getPropertyCollectionMap(route.getLaneId());
				// Without a stored collection the route keeps the defaults from createRouteInfo,
				// including the otherwise flag taken from the lane.
				if (routeProperties != null) {
					loadRouteProperties(route, routeProperties);
				}
				if (route.isOtherWise()) {
					// If several routes are marked otherwise, the last one decides the combo
					// selection.
					otherwiseRoute = route;
				}
				routes.add(route);
			}
		}
		viewer.setInput(routes);
		updateDefaultRouteComboInput(routes);
		// Unlike selectDefaultRouteInCombo, the combo listener stays attached during this call.
		defaultRouteCombo.setSelection(new StructuredSelection(Optional.fromNullable(otherwiseRoute).or(EMPTY_ROUTE)));

		if (tracking != null) {
			tracking.loadFrom(props);
		}
		txtName.setText(node.getName());
	}

	/**
	 * Read properties from map to populate MEL type fields of the route.
	 */
	private void loadRouteProperties(RouteInfo route, PropertyCollectionMap subMap) {
		ChoiceProperties choiceProps = new ChoiceProperties();
		choiceProps.loadFrom(subMap);
		route.setExpression(choiceProps.getExpression());
		// Any non-null value counts as otherwise. A stored collection without the key sets the
		// flag to false, overriding the lane's flag.
		boolean otherwise = choiceProps.getOtherWise() != null ? true : false;
		route.setOtherWise(otherwise);
		route.setAttributes(choiceProps.getAttributes());
	}

	private void updateDefaultRouteComboInput(List<RouteInfo> routes) {
		// Adding the empty entry to a copy keeps it out of the list the table shows.
		final List<RouteInfo> routesWithEmptyOption = new ArrayList<RouteInfo>(routes);
		routesWithEmptyOption.add(EMPTY_ROUTE);
		defaultRouteCombo.setInput(routesWithEmptyOption);
	}

	protected RouteInfo createRouteInfo(CompartmentLane lane, MessageFlowEntity firstEntry) {
		RouteInfo info = new RouteInfo();
		info.setLaneId(lane.getEntityId());
		// The default flag starts from the lane and may be replaced by stored properties in
		// loadRouteProperties.
		info.setOtherWise(lane.isChoiceOtherwiseLane());
		final String name = MessageFlowUtils.getName(firstEntry);
		info.setNodeName(name);
		info.setIcon(getIcon(firstEntry));
		info.setExpression("");
		return info;
	}

	private Image getIcon(MessageFlowEntity entity) {
		// Nodes get an icon by their type; any other entity gets a generic unknown icon.
		if (entity instanceof MessageFlowNode) {
			Image iconImage = ImagesManager.getInstance().getImage(MessageFlowUtils.getType(entity));
			return iconImage;
		} else {
			return ImagesManager.getInstance().getImage("org.mule.tooling.unknown.small");
		}
	}

	public void saveTo(IMessageFlowNode node, PropertyCollectionMap props) {
		final Map<String, CompartmentLane> lanesMap = mapLanesById();
		// values() is a live view of the map, so after the loop it holds only the lanes that had
		// no route.
		final Collection<CompartmentLane> lanesPendingUpdate = lanesMap.values();
		boolean foundOtherwise = false;
		for (RouteInfo route : routes) {
			PropertyCollectionMap routeProps = getPropertiesFromRoute(route);
			props.addPropertyCollection(route.getLaneId(), routeProps);
			// Each route's lane id must still be among the splitter's lanes; otherwise remove
			// returns null and this call throws.
			lanesMap.remove(route.getLaneId()).setChoiceOtherwiseLane(route.isOtherWise());
			foundOtherwise |= route.isOtherWise();
		}
		// Only when some route is the default are the leftover lanes cleared, which keeps a single
		// otherwise lane.
		if (foundOtherwise) {
			setOtherwisePendingLanes(lanesPendingUpdate);
		}
		if (tracking != null) {
			tracking.saveTo(props);
		}
		node.setName(txtName.getText());
		// The reload lets the diagram show the new lane flags and properties.
		choiceEditPart.reload();
	}

	private PropertyCollectionMap getPropertiesFromRoute(RouteInfo route) {
		PropertyCollectionMap routeProps = new PropertyCollectionMap();
		final ChoiceProperties choiceProps = new ChoiceProperties();
		choiceProps.setExpression(route.getExpression());
		// This mirrors loadRouteProperties: an ordinary route's collection ends up with no
		// otherwise key.
		if (route.isOtherWise()) {
			choiceProps.setOtherWise("true");
		}
		choiceProps.setAttributes(route.getAttributes());
		choiceProps.saveTo(routeProps);
		return routeProps;
	}

	// In order that there's only one choice:otherwise in the diagram.
	private void setOtherwisePendingLanes(Collection<CompartmentLane> lanesPendingUpdate) {
		final Iterator<CompartmentLane> iterator = lanesPendingUpdate.iterator();
		while (iterator.hasNext()) {
			final CompartmentLane lane = iterator.next();
			ChoiceCompartmentLaneEditPart laneEditPart = (ChoiceCompartmentLaneEditPart) findEditPartInRegistry(
					MessageFlowUtils.getFlowEditorFromActivePage(), lane);
			// Lanes with no registered edit part keep their flag.
			if (laneEditPart != null) {
				CompartmentLaneDecorator<CompartmentLane> entityDecorator = (CompartmentLaneDecorator<CompartmentLane>) laneEditPart
						.getEntityDecorator();
				entityDecorator.getEntity().setChoiceOtherwiseLane(false);
			}
		}
	}

	private Map<String, CompartmentLane> mapLanesById() {
		final List<CompartmentLane> lanes = splitter.getCompartment().getLanes();
		// If two lanes share an id, the later one replaces the earlier in the map.
		final Map<String, CompartmentLane> lanesMap = new HashMap<String, CompartmentLane>(lanes.size());
		for (CompartmentLane lane : lanes) {
			lanesMap.put(lane.getEntityId(), lane);
		}
		return lanesMap;
	}


	private EntityEditPart<?> findEditPartInRegistry(MessageFlowEditor flowEditorFromActivePage, MessageFlowEntity node) {
		return MessageFlowEditor.findEditPartInRegistry(flowEditorFromActivePage.getViewer(), node);
	}

	/**
	 * The table and the combo share this provider. getText and getImage delegate to column 1, so
	 * the combo shows the target node's name and icon.
	 */
	private class ChoiceRoutesLabelProvider extends LabelProvider implements ITableLabelProvider {

		@Override
		public Image getColumnImage(Object element, int columnIndex) {
			final RouteInfo info = (RouteInfo) element;
			switch (columnIndex) {
			case 1:
				return info.getIcon();
			default:
				return null;
			}
		}


		@Override
		public Image getImage(Object element) {
			return getColumnImage(element, 1);
		}

		@Override
		public String getText(Object element) {
			return getColumnText(element, 1);
		}

		@Override
		public String getColumnText(Object element, int columnIndex) {
			RouteInfo info = (RouteInfo) element;
			switch (columnIndex) {
			case 0:
				// For the default route the When column shows the fixed label instead of its
				// expression.
				return info.isOtherWise() ? DEFAULT : info.getExpression();
			case 1:
				return info.getNodeName();
			default:
				return null;
			}
		}
	}

	private class WhenColumnEditing extends EditingSupport {
		/**
		 * A single cell editor is shared by all rows and reset to the row's expression each time
		 * editing starts.
		 */
		private ContentAssistFieldCellEditor cellEditor;

		public WhenColumnEditing(TableViewer viewer) {
			super(viewer);
			// The method reference means each completion request goes through melConfigurationRef
			// and so gets a fresh configuration.
			cellEditor = new ContentAssistFieldCellEditor(viewer.getTable(), MELCompletionProcessor.PROPOSAL_ACTIVATION_CHARS,
					new MELCompletionProcessor(melConfigurationRef::get));
		}

		@Override
		protected CellEditor getCellEditor(Object element) {
			final RouteInfo routeInfo = (RouteInfo) element;
			String expression = routeInfo.getExpression();
			cellEditor.setValue(expression);
			return cellEditor;
		}

		@Override
		protected boolean canEdit(Object element) {
			// The default route's When cell cannot be typed over.
			return !((RouteInfo) element).isOtherWise();
		}

		@Override
		protected Object getValue(Object element) {
			final RouteInfo routeInfo = (RouteInfo) element;
			return routeInfo.isOtherWise() ? DEFAULT : routeInfo.getExpression();
		}

		@Override
		protected void setValue(Object element, Object value) {
			final RouteInfo routeInfo = (RouteInfo) element;
			// A null value or the literal label keeps the current expression. For example,
			// committing "Default" on a row whose expression is "#[x]" leaves "#[x]".
			if (value == null || value.equals(DEFAULT)) {
				value = routeInfo.getExpression();
			}
			String valueStr = value.toString();
			routeInfo.setExpression(valueStr);
			// A committed edit always makes the route a non-default one; the combo is not updated
			// here.
			routeInfo.setOtherWise(false);
			getViewer().update(element, null);
		}
	}

}
