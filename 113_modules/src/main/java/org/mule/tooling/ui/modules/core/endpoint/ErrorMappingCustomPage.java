/*
 * Provides an editor page that shows a node's error-mapping entries as an editable table of
 * source/target type rows and writes them back into the node's property collections. loadFrom
 * builds one row per stored error-mapping collection, once, and pairs each row with a matching XML
 * child element. saveTo erases the collections of rows removed since loading, then rewrites every
 * current row under a numbered collection name, reusing or creating its element. The table calls
 * listChanged or mappingChanged after edits, and these validate and report errors through the
 * message logger. The loading flag stops saveTo from writing during a load, and loadedMappings is
 * the shared record of rows already tied to elements.
 */
package org.mule.tooling.ui.modules.core.endpoint;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import javax.xml.namespace.QName;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.dom.IAttributeWrapper;
import org.mule.tooling.core.dom.IElementWrapper;
import org.mule.tooling.core.utils.CoreUtils;
import org.mule.tooling.core.validation.Message;
import org.mule.tooling.core.validation.MessageBuilder;
import org.mule.tooling.messageflow.module.CustomPageComposite;
import org.mule.tooling.messageflow.module.ICustomPage;
import org.mule.tooling.messageflow.module.IMessageFlowNodeAware;
import org.mule.tooling.messageflow.util.MessageFlowUtils;
import org.mule.tooling.model.messageflow.IMessageFlowNode;
import org.mule.tooling.model.messageflow.IPropertyCollectionReadCapability;
import org.mule.tooling.model.messageflow.Property;
import org.mule.tooling.model.messageflow.PropertyCollection;
import org.mule.tooling.model.messageflow.decorator.PropertyCollectionMap;
import org.mule.tooling.model.messageflow.util.PropertiesUtils;
import org.mule.tooling.model.module.NestedDefinition;
import org.mule.tooling.model.module.NodeDefinition;
import org.mule.tooling.ui.modules.core.widgets.DynamicErrorMappingTable;
import org.mule.tooling.ui.modules.core.widgets.ErrorMapping;
import org.mule.tooling.ui.modules.core.widgets.meta.AbstractComponentMeta;
import org.mule.tooling.ui.modules.core.widgets.utils.ValidationMessageUtils;
import org.mule.tooling.ui.widgets.IMessageLogger;

@SuppressWarnings("restriction")
public class ErrorMappingCustomPage implements ICustomPage, IMessageFlowNodeAware {

	public static final String ERROR_MAPPING_TITLE = "Error Mapping";
	/**
	 * Used as the source type when a stored mapping has none; a saved source type that is empty or
	 * equal to it gets an extra erased flag.
	 */
	private static final String DEFAULT_SOURCE_ANY = "ANY";

	public static final String TARGET_TYPE_ATTR = "targetType";
	public static final String SOURCE_TYPE_ATTR = "sourceType";
	public static final String ERROR_MAPPING_DEFINITION_ID = "http://www.garletia.org/schema/mule/core/error-mapping";

	/**
	 * Prefix shared by the names of all error-mapping property collections: loading, cleaning and
	 * addErrorMappingEntry match collections with startsWith on it, and saves append a numeric
	 * suffix.
	 */
	private static final String ERROR_MAPPING_PROPERTY_COLLECTION_ID = PropertiesUtils
			.createCollectionId(ERROR_MAPPING_DEFINITION_ID);

	private CustomPageComposite container;
	private ScrolledComposite scrolledComposite;
	private Composite wrapper;
	private DynamicErrorMappingTable table;
	/**
	 * True only while loadFrom runs, and saveTo writes nothing while it is set; loaded makes
	 * loadFrom build rows only on its first call.
	 */
	private boolean loading;
	private boolean loaded = false;
	/**
	 * Rows already linked to their XML element, either by loading or by an earlier save; used to
	 * detect deleted rows and to reuse elements instead of creating new ones.
	 */
	private List<ErrorMappingElementPair> loadedMappings = Lists.newArrayList();
	private IMessageLogger messageLogger;
	private List<Message> errors = new ArrayList<Message>();
	private NodeDefinition nodeDefinition;
	private IMessageFlowNode node;
	private NestedDefinition mappingDefinition;

	/**
	 * Nests container, group, scrolled composite and wrapper, with the table inside the wrapper;
	 * the wrapper grabs only horizontal space so its height follows its rows, which relayout uses
	 * for the scroll minimum.
	 */
	public CustomPageComposite createControl(Composite parent) {
		container = new CustomPageComposite(parent, SWT.NONE);
		GridLayoutFactory.fillDefaults().margins(5, 5).applyTo(container);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(container);
		Group containerGroup = new Group(container, SWT.SHADOW_ETCHED_OUT);
		GridLayoutFactory.fillDefaults().margins(5, 5).applyTo(containerGroup);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(containerGroup);
		scrolledComposite = new ScrolledComposite(containerGroup, SWT.H_SCROLL | SWT.V_SCROLL);
		scrolledComposite.setExpandHorizontal(true);
		scrolledComposite.setExpandVertical(true);
		GridLayoutFactory.fillDefaults().applyTo(scrolledComposite);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(scrolledComposite);
		wrapper = new Composite(scrolledComposite, SWT.NONE);
		GridLayoutFactory.fillDefaults().applyTo(wrapper);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(wrapper);
		scrolledComposite.setContent(wrapper);
		createTable(wrapper);
		return container;
	}

	private void createTable(Composite parent) {
		// The table receives whatever node is set at this moment, so setNode must be called before
		// createControl for the table to see it.
		table = new DynamicErrorMappingTable(this, SWT.NONE, node);
		table.createControls();
		GridLayoutFactory.fillDefaults().applyTo(table);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(table);
	}

	/**
	 * Called when rows are added or removed; the scroll size is recomputed because the row count
	 * changed.
	 */
	public void listChanged() {
		validate();
		relayout(scrolledComposite, wrapper);
		dirty();
	}

	/**
	 * Only values changed, so no relayout is needed.
	 */
	public void mappingChanged() {
		validate();
		dirty();
	}

	public void loadFrom(IMessageFlowNode node, PropertyCollectionMap props) {
		loading = true;
		// Rows are built only on the first load; later calls just reset the flags, so rows are not
		// added twice.
		if (!loaded) {
			// Children are copied into a set so getElement can remove each matched element, which
			// lets two identical mappings pair with two different elements.
			Set<IElementWrapper> elements = Sets.newHashSet();
			Iterator<IElementWrapper> iterator = node.getElement().getChildElements().iterator();
			iterator.forEachRemaining(e -> elements.add(e));
			for (String name : props.getPropertyCollectionNamesWithPrefix(ERROR_MAPPING_PROPERTY_COLLECTION_ID)) {
				PropertyCollectionMap propertyCollectionMap = props.getPropertyCollectionMap(name);
				// Missing values default to ANY for the source and empty for the target, the same
				// defaults getElement applies to element attributes, so they compare equal.
				String sourceType = propertyCollectionMap.getPropertiesMap().getProperty(SOURCE_TYPE_ATTR,
						DEFAULT_SOURCE_ANY);
				String targetType = propertyCollectionMap.getPropertiesMap().getProperty(TARGET_TYPE_ATTR, "");

				ErrorMapping mapping = table.createRow();
				mapping.createControl();
				mapping.setSourceType(sourceType);
				mapping.setTargetType(targetType);
				// The pair is recorded before the row goes into the table, so a later save reuses
				// this element.
				loadedMappings.add(new ErrorMappingElementPair(mapping, getElement(node, mapping.getProperties(), elements)));
				table.addRow(mapping);
			}
		}
		loaded = true;
		loading = false;
	}

	/**
	 * Erases the deleted rows first, then writes each remaining row with ids from 1 in table
	 * order; for example, after deleting the middle of three rows, the survivors are written as
	 * suffixes 1 and 2.
	 */
	public void saveTo(IMessageFlowNode node, PropertyCollectionMap props) {
		if (!loading) {
			List<ErrorMapping> mappings = table.getRows();
			cleanMappings(node, getDeletedMappings(mappings));
			int id = 1;
			for (ErrorMapping mapping : mappings) {
				saveMapping(node, props, mapping, id++);
			}
		}
	}

	/**
	 * Loaded rows minus current rows, matched through ErrorMapping equality in the HashSet; for
	 * example, loaded {A,B,C} and table [A,C] give {B}.
	 */
	private Set<ErrorMapping> getDeletedMappings(List<ErrorMapping> mappings) {
		Set<ErrorMapping> deleted = Sets
				.newHashSet(loadedMappings.stream().map(e -> e.getMapping()).collect(Collectors.toList()));
		mappings.forEach(m -> deleted.remove(m));
		return deleted;
	}

	/**
	 * Marks matching collections erased on a writable form of the node's properties and sets that
	 * form back on the node so the flags take effect.
	 */
	private void cleanMappings(IMessageFlowNode node, Set<ErrorMapping> set) {
		PropertyCollection writablePropertyCollection = PropertiesUtils
				.toWritablePropertyCollection((IPropertyCollectionReadCapability) node.getProperties());
		writablePropertyCollection.getPropertyCollections().forEach(p -> {
			if (isErrorMapping(p) && existsMapping(p, set)) {
				p.setErased(true);
			}
		});
		node.setProperties(writablePropertyCollection);
	}

	/**
	 * A collection matches a row when the row holds every property of the collection; a collection
	 * with no properties matches any row, and an empty set matches nothing.
	 */
	private boolean existsMapping(PropertyCollection p, Set<ErrorMapping> mappings) {
		for (ErrorMapping mapping : mappings) {
			Set<Property> mappingProperties = mapping.getProperties();
			List<Property> properties = p.getProperties();
			if (mappingProperties.containsAll(properties))
				return true;
		}
		return false;
	}

	private boolean isErrorMapping(PropertyCollection p) {
		return p.getName().startsWith(ERROR_MAPPING_PROPERTY_COLLECTION_ID);
	}

	private void saveMapping(IMessageFlowNode node, PropertyCollectionMap props, ErrorMapping mapping, int id) {
		IElementWrapper element = getOrCreateElement(node, mapping);
		PropertyCollectionMap prop = new PropertyCollectionMap(element);
		Set<Property> properties = mapping.getProperties();
		for (Property property : properties) {
			prop.addProperty(property);
		}
		String sourceType = mapping.getSourceType();
		// The default or empty source type gets an extra auxiliary property flagging sourceType as
		// erased, alongside the row's own properties.
		if (sourceType.isEmpty() || sourceType.equals(DEFAULT_SOURCE_ANY)) {
			prop.addProperty("auxiliary;erased;" + SOURCE_TYPE_ATTR, "true");
		}
		String name = PropertiesUtils.createCollectionIdWithSuffix(ERROR_MAPPING_DEFINITION_ID, id);
		prop.setName(name);
		props.addPropertyCollection(name, prop);
		// New rows are recorded after their first save, so later saves reuse the same element and
		// a later deletion is detected.
		if (notLoaded(mapping)) {
			loadedMappings.add(new ErrorMappingElementPair(mapping, element));
		}
	}

	private boolean notLoaded(ErrorMapping mapping) {
		// Compares by identity, so two rows with equal values stay distinct.
		return !loadedMappings.stream().filter(m -> m.getMapping() == mapping).findAny().isPresent();
	}

	/**
	 * Looks first for the element already paired with this row, then for a child whose source and
	 * target match, and finally creates a new error-mapping element at the component's XML order.
	 */
	private IElementWrapper getOrCreateElement(IMessageFlowNode node, ErrorMapping mapping) {
		for (ErrorMappingElementPair e : loadedMappings) {
			if (e.getMapping() == mapping) {
				return e.getElement();
			}
		}
		// The set is rebuilt from all current children for this lookup only.
		Set<IElementWrapper> elements = Sets.newHashSet();
		node.getElement().getChildElements().forEach(e -> elements.add(e));
		IElementWrapper element = getElement(node, mapping.getProperties(), elements);
		if (element != null)
			return element;
		NodeDefinition errorMappingDefinition = getErrorMappingDefinition();
		// The position comes from the AbstractComponentMeta service of the page's current node
		// definition.
		int xmlOrder = ((AbstractComponentMeta) getNode().getDefinition().getService(AbstractComponentMeta.class))
				.getXmlOrder(ERROR_MAPPING_DEFINITION_ID);
		return MessageFlowUtils.createElement(node, errorMappingDefinition, xmlOrder);
	}

	/**
	 * Adds a row only for collections with the error-mapping prefix and ignores the rest; no
	 * element is paired here, so saving the row looks one up or creates it.
	 */
	public void addErrorMappingEntry(PropertyCollectionMap propertyCollectionMap) {
		if (propertyCollectionMap.getName().startsWith(ERROR_MAPPING_PROPERTY_COLLECTION_ID)) {
			ErrorMapping mapping = table.createRow();
			String sourceType = propertyCollectionMap.getPropertiesMap().getProperty("sourceType", "ANY");
			String targetType = propertyCollectionMap.getPropertiesMap().getProperty("targetType", "");
			mapping.createControl();
			mapping.setSourceType(sourceType);
			mapping.setTargetType(targetType);
			table.addRow(mapping);
		}
	}

	/**
	 * Returns the first error-mapping child whose attributes agree with the given properties and
	 * removes it from the set. Properties other than sourceType and targetType are ignored, and an
	 * absent property counts as a match. For example, sourceType=X against an element with no
	 * sourceType attribute compares X with ANY and does not match.
	 */
	private IElementWrapper getElement(IMessageFlowNode node, Set<Property> properties, Set<IElementWrapper> elements) {
		for (IElementWrapper element : elements) {
			QName qName = element.getQName();
			if (qName.getLocalPart().equals("error-mapping")) {
				IAttributeWrapper sourceTypeAttr = element.getAttribute("sourceType");
				IAttributeWrapper targetTypeAttr = element.getAttribute("targetType");
				String sourceType = sourceTypeAttr != null ? sourceTypeAttr.getText() : "ANY";
				String targetType = targetTypeAttr != null ? targetTypeAttr.getText() : "";
				boolean sameSource = true;
				boolean sameTarget = true;
				for (Property property : properties) {
					if (property.getName().equals("sourceType") && !property.getValue().equals(sourceType)) {
						sameSource = false;
					}
					if (property.getName().equals("targetType") && !property.getValue().equals(targetType)) {
						sameTarget = false;
					}
				}
				if (sameSource && sameTarget) {
					elements.remove(element);
					return element;
				}
			}
		}
		return null;
	}

	public String getTitle() {
		return ERROR_MAPPING_TITLE;
	}

	public String getDescription() {
		return "Map error types to a custom type";
	}

	/**
	 * The minimum size is the wrapper's preferred size, so scrollbars appear once the rows exceed
	 * the visible area.
	 */
	private void relayout(ScrolledComposite scrolledComposite, Composite contributed) {
		table.requestLayout();
		Point panelSize = contributed.computeSize(SWT.DEFAULT, SWT.DEFAULT);
		scrolledComposite.setMinSize(panelSize.x, panelSize.y);
		scrolledComposite.layout(true, true);
	}

	/**
	 * Accepts a node only if it has a definition whose AbstractComponentMeta service explicitly
	 * allows the error-mapping nested definition; otherwise it returns false.
	 */
	public boolean accepts(IMessageFlowNode node) {
		NestedDefinition errorMappingDefinition = MuleCorePlugin.getModuleManager()
				.getNestedDefinition(ERROR_MAPPING_DEFINITION_ID);
		NodeDefinition definition = node.getDefinition();
		if (definition != null) {
			AbstractComponentMeta service = (AbstractComponentMeta) definition.getService(AbstractComponentMeta.class);
			if (service != null) {
				return service.isExplicitlyAllowed(errorMappingDefinition);
			}
		}
		return false;
	}

	/**
	 * Table errors are converted to messages only when a logger is set, and only a non-empty list
	 * is pushed to it.
	 */
	public void validate() {
		table.validate();
		if (messageLogger != null) {
			errors = table.getErrors().stream().map(messageText -> MessageBuilder.newErrorMessage(messageText).build())
					.collect(Collectors.toList());
			if (!errors.isEmpty()) {
				messageLogger.setMessages(ValidationMessageUtils.asValidationMessages(errors));
			}
		}
	}

	protected void dirty() {
		if (!container.isDisposed()) {
		}
	}

	public Composite getWrapper() {
		return wrapper;
	}

	public void setMessageLogger(IMessageLogger messageLogger) {
		this.messageLogger = messageLogger;
	}

	/**
	 * Resolved lazily from the node field unless set explicitly, and cached afterwards even if the
	 * node changes.
	 */
	public NodeDefinition getNodeDefinition() {
		if (nodeDefinition == null) {
			setNodeDefinition(CoreUtils.getAnyDefinition(node));
		}
		return nodeDefinition;
	}

	/**
	 * Looked up from the module manager once, then cached.
	 */
	private NodeDefinition getErrorMappingDefinition() {
		if (mappingDefinition == null) {
			mappingDefinition = MuleCorePlugin.getModuleManager().getNestedDefinition(ERROR_MAPPING_DEFINITION_ID);
		}
		return mappingDefinition;
	}

	public void setNodeDefinition(NodeDefinition nodeDefinition) {
		this.nodeDefinition = nodeDefinition;
	}

	public IMessageFlowNode getNode() {
		return node;
	}

	public void setNode(IMessageFlowNode node) {
		this.node = node;
	}

	/**
	 * Pairs a table row with the XML element that backs it; the element is null when loadFrom
	 * finds no matching child.
	 */
	private static class ErrorMappingElementPair {

		private ErrorMapping mapping;
		private IElementWrapper element;

		public ErrorMappingElementPair(ErrorMapping mapping, IElementWrapper element) {
			this.mapping = mapping;
			this.element = element;
		}

		public IElementWrapper getElement() {
			return element;
		}

		public ErrorMapping getMapping() {
			return mapping;
		}
	}

}
