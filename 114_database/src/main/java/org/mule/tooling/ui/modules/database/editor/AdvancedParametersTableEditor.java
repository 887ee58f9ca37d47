/*
 * Edits a node's connection properties as a two-column key/value table. loadFrom finds the
 * connection-properties collection in the node's properties, copies each child's "key" and "value"
 * into a map and gives that map to the table. saveTo turns the table's map back into numbered
 * child collections under a new connection-properties collection. createControl must run before
 * loadFrom or saveTo, because both use the table it builds. refreshEditor does nothing, so the
 * table changes only through loadFrom or the user.
 */
package org.mule.tooling.ui.modules.database.editor;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.mule.tooling.model.messageflow.IMessageFlowNode;
import org.mule.tooling.model.messageflow.decorator.PropertyCollectionMap;
import org.mule.tooling.model.messageflow.util.PropertiesUtils;
import org.mule.tooling.ui.modules.core.widgets.AttributesPropertyPage;
import org.mule.tooling.ui.modules.core.widgets.editors.CustomEditor;
import org.mule.tooling.ui.modules.core.widgets.meta.AttributeGroup;
import org.mule.tooling.ui.modules.core.widgets.meta.AttributeHelper;
import org.mule.tooling.ui.widgets.table.MapTableComposite;
import org.mule.tooling.ui.widgets.util.WidgetUtils;

public class AdvancedParametersTableEditor extends CustomEditor {

	/**
	 * Assigned only in createControl; loadFrom and saveTo both dereference it without a null
	 * check.
	 */
	private MapTableComposite mapTableComposite;
	/**
	 * Prefix that loadFrom matches against collection keys; saveTo writes the same text with a
	 * ";0" suffix.
	 */
	public static String PROPERTIES_ID = "@http://www.garletia.org/schema/mule/db/connection-properties";
	public static String PROPERTY_ID = "@http://www.garletia.org/schema/mule/db/property";

	public AdvancedParametersTableEditor(AttributesPropertyPage parentPage, AttributeHelper helper, AttributeGroup attributeGroup, Composite groupComposite) {
		super(parentPage, helper, attributeGroup, groupComposite);
	}

	@Override
	public void refreshEditor(String value, boolean shouldNotifyObservers) {
	}

	@Override
	protected Control createControl(AttributesPropertyPage parentPage) {
		Composite tableGroup = getGroupComposite();
		GridLayoutFactory.fillDefaults().margins(5, 5).applyTo(tableGroup);
		// The group spans three columns of the surrounding grid, starts at a 200x120 hint and
		// grabs extra width but not extra height.
		GridDataFactory.fillDefaults().span(3, 1).hint(200, 120).grab(true, false).applyTo(tableGroup);

		WidgetUtils widgetUtils = new WidgetUtils();
		mapTableComposite = widgetUtils.createTableForMap(tableGroup);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(mapTableComposite);
		return tableGroup;
	}

	@Override
	public void loadFrom(IMessageFlowNode node, PropertyCollectionMap props) {

		// Null when props has no collection with this prefix; the table then keeps whatever it
		// already showed.
		String collectionKey = PropertiesUtils.findCollectionKey(props, PROPERTIES_ID);
		if (collectionKey != null) {
			// Children that share a "key" collapse into one entry, and which value survives
			// depends on the map's iteration order. A missing key or value is read as an empty
			// string.
			HashMap<String, String> input = new HashMap<String, String>();
			PropertyCollectionMap parametersProps = (PropertyCollectionMap) props.getPropertyCollections().get(collectionKey);
			Map<String, PropertyCollectionMap> propertyCollections = parametersProps.getPropertyCollections();
			for (PropertyCollectionMap childProperty : propertyCollections.values()) {
				String name = childProperty.getProperty("key", "");
				String value = childProperty.getProperty("value", "");
				input.put(name, value);
			}
			mapTableComposite.setInputData(input);
		}

	}

	@Override
	public void saveTo(IMessageFlowNode node, PropertyCollectionMap props) {
		PropertyCollectionMap subMap = new PropertyCollectionMap();
		Map<String, String> inputData = mapTableComposite.getInputData();
		// Starts at -1 so the first kept row gets suffix 0. For example, rows ("a","1"), ("",""),
		// ("b","2") produce property;0 and property;1, and index ends at 1.
		int index = -1;
		for (String key : inputData.keySet()) {
			String value = inputData.get(key);
			// A row is dropped only when both key and value are empty; an empty key with a value
			// is still saved.
			if (StringUtils.isEmpty(key) && StringUtils.isEmpty(value)) {
				continue;
			}
			index++;
			PropertyCollectionMap subSubMap = new PropertyCollectionMap();
			subSubMap.addProperty("key", key);
			subSubMap.addProperty("value", value);
			subMap.addPropertyCollection("@http://www.garletia.org/schema/mule/db/property;" + index, subSubMap);
		}
		// If every row was skipped, index stays -1 and no connection-properties collection is
		// written, which avoids an empty one.
		if (index != -1) {
			props.addPropertyCollection("@http://www.garletia.org/schema/mule/db/connection-properties;0", subMap);
		}

	}
}
