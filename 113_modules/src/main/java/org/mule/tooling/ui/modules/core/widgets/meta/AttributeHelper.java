/*
 * Describes one editable property of a flow component: how it appears in the attributes dialog and
 * how its value moves between the XML configuration and the message-flow model. Reading runs
 * through generate or fromElementToProperties. Both call parseProperty, which finds the value as
 * an XML attribute or as text inside the element or a nested child, converts it, and falls back to
 * the default value. Writing runs through fillElement, which reads the property map and then adds,
 * replaces or removes an attribute, or rewrites the TEXT or CDATA content. The remaining members
 * are flags and collaborators that UI code reads, plus an optional persistence transformer, loaded
 * by class name, whose hooks run around save and load.
 */
package org.mule.tooling.ui.modules.core.widgets.meta;

import com.google.common.base.Optional;
import com.onpositive.commons.namespace.ide.ui.editors.xml.model.ITypeHyperlinkProvider;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;

import javax.xml.namespace.QName;

import org.apache.commons.lang.StringUtils;
import org.dom4j.Namespace;
import org.eclipse.osgi.service.resolver.VersionRange;
import org.eclipse.swt.graphics.Image;
import org.mule.tooling.core.dom.IAttributeWrapper;
import org.mule.tooling.core.dom.IElementWrapper;
import org.mule.tooling.core.dom.INodeListWrapper;
import org.mule.tooling.core.dom.INodeWrapper;
import org.mule.tooling.core.dom.NodeType;
import org.mule.tooling.core.dom.QNameUtils;
import org.mule.tooling.core.generator.IFlowTransformerContext;
import org.mule.tooling.core.generator.IModelGenerator;
import org.mule.tooling.core.generator.MuleNamespaces;
import org.mule.tooling.core.module.Artifact;
import org.mule.tooling.core.utils.CoreUtils;
import org.mule.tooling.messageflow.util.MessageFlowUtils;
import org.mule.tooling.model.messageflow.EndpointDirection;
import org.mule.tooling.model.messageflow.EndpointNode;
import org.mule.tooling.model.messageflow.IMessageFlowNode;
import org.mule.tooling.model.messageflow.IReadOnlyProperty;
import org.mule.tooling.model.messageflow.IReadOnlyPropertyCollection;
import org.mule.tooling.model.messageflow.MessageFlowEntity;
import org.mule.tooling.model.messageflow.MessageFlowNode;
import org.mule.tooling.model.messageflow.Property;
import org.mule.tooling.model.messageflow.PropertyCollection;
import org.mule.tooling.model.messageflow.decorator.PropertyCollectionMap;
import org.mule.tooling.model.module.NodeDefinition;
import org.mule.tooling.ui.modules.core.widgets.AttributesPropertyPage;
import org.mule.tooling.ui.modules.core.widgets.IContentProposalProviderFactory;
import org.mule.tooling.ui.modules.core.widgets.IFieldEditor;
import org.mule.tooling.ui.modules.core.widgets.IValidator;
import org.mule.tooling.ui.modules.core.widgets.IValueConverter;
import org.mule.tooling.ui.modules.core.widgets.IValueFactory;
import org.mule.tooling.ui.modules.core.widgets.editors.ILoadedValueModifier;
import org.mule.tooling.ui.modules.core.widgets.editors.IModeUpdater;
import org.mule.tooling.ui.modules.core.widgets.editors.IValueCalculator;
import org.mule.tooling.ui.modules.core.widgets.editors.TextViewerCreator;
import org.mule.tooling.ui.palette.PaletteManager;
import org.mule.tooling.utils.TypeContainer;
import org.osgi.framework.Version;

public class AttributeHelper extends MetaDescriptionEntry implements
		IModelGenerator, Cloneable {

	protected IContentProposalProviderFactory proposalProvider;
	protected String requiredPropertyId;
	protected IValueFactory valueFactory;

	protected IValueConverter converter;
	protected ITypeHyperlinkProvider hyperLinkProvider;
	/**
	 * Alternative names collected through addAlternative; being a set, duplicates collapse.
	 * getAlternatives returns this same set, so callers that modify it change this helper.
	 */
	protected HashSet<String> logicalAlternatives = new HashSet<String>();
	protected boolean singleLineExp;
	protected String originalName;
	/**
	 * When non-null, this replaces id as the XML attribute name on write (fromPropertiesToElement,
	 * fillElement) and on read (getLookupAttributeName).
	 */
	protected String saveAs;
	protected String recalcWhen;
	private List<String> prerequisites;

	protected boolean visibleInDialog = true;
	private boolean alwaysFill;
	protected String typeString = ""; // $NON-NLS-1$
	private Image image;
	private IModeUpdater updater;
	protected String groupIn;

	/**
	 * Selects the storage form: true keeps the value in an attribute, false keeps it as TEXT or
	 * CDATA content of the element or of the nested child.
	 */
	protected boolean isAttribute = true;
	/**
	 * When non-null, element content lives in a child with this local name, built with the
	 * parent's namespace URI and prefix; null means the element itself.
	 */
	protected String nestedTagName = null;
	protected String canonicalPath = null; 
	protected boolean supportsExpressions = false;
	protected boolean requiresExpression = false;
	/**
	 * Only consulted when isAttribute is false; chooses a CDATA node over a TEXT node in
	 * fillElement.
	 */
	protected boolean isCData;
	protected boolean indented;

	protected int span = 0;
	protected int indentation = 0;

	private boolean hiddenForUser;
	protected int priority = 0;
	private boolean showOnlyInInbound;
	private boolean showOnlyInOutbound;
	private boolean fillWhenNotEmpty;
	private boolean alwaysCombo;
	/**
	 * On write, a value equal to this default's string form is dropped unless alwaysFill or
	 * fillWhenNotEmpty is set. On read, it fills a missing value only when its string form is
	 * non-empty.
	 */
	protected Object defaultValue;
	/**
	 * Fixed in the constructor. setType(String) changes typeString and never this field.
	 */
	protected final Class<?> type;
	protected boolean required;
	/**
	 * Decides what fillElement does with an empty value on the required path: true writes an empty
	 * attribute, false removes the attribute or writes the default.
	 */
	protected boolean acceptsEmptyValue;
	private boolean appearsAsRequired;
	protected IValidator validator;
	boolean transientA;
	private int setHeight;
	/**
	 * When true, fillElement returns at once and writes nothing to the XML element.
	 */
	private boolean storeInMflow;
	/**
	 * Null until a setPersistenceTransformer call succeeds. A failed creation also leaves null,
	 * and then every transform hook does nothing.
	 */
	private AttributesPersistenceTransformer persistenceTransformer = null;
	private String groupLabel = null;
	private boolean tiny;
	private boolean unchangeable;
	/**
	 * When set, click creates the action class through this artifact rather than through a class
	 * loader.
	 */
	private Artifact muleArtifact = null;
	private boolean alwaysFillSimple;
	private boolean revalidateOnEnablementChange;
	private String metadataStaticKey;
	private ILoadedValueModifier loadedValueModifier;
	private IValueCalculator calculator;
	private TextViewerCreator customTextViewerCreator;
	private VersionRange deprecatedRange;
	private String deprecatedMessage;
	private String warningMessage;
	private boolean relativeToProject;
	private boolean requiredForDataSense;
	/**
	 * -1 until configured. Passed to MessageFlowUtils when a nested element is created or parsed,
	 * to place it among its siblings.
	 */
	private int xmlOrder = -1;
	private boolean isTextArea;
	private int textAreaHeight = 100;
	private String placeholder = "";
	private boolean captionIsUp;
	private String parent = "";
	private boolean isTypeChooser;
	/**
	 * Per-class registry of extra components. Each helper gets its own instance at construction.
	 */
	private final TypeContainer components = new TypeContainer();

	/**
	 * The id is stored in the inherited id field, which getId, parseProperty and fillElement use
	 * as the property key.
	 */
	public AttributeHelper(String id, Class<?> type, boolean required) {
		super();
		this.id = id;
		this.type = type;
		this.required = required;
	}
	
	public int getXmlOrder() {
		return xmlOrder;
	}
	
	public void setXmlOrder(int xmlOrder) {
		this.xmlOrder = xmlOrder;
	}

	public String getRecalcWhen() {
		return recalcWhen;
	}

	public void setRecalcWhen(String recalcWhen) {
		this.recalcWhen = recalcWhen;
	}

	public boolean isSingleLineExp() {
		return singleLineExp;
	}

	public void setSingleLineExp(boolean singleLineExp) {
		this.singleLineExp = singleLineExp;
	}

	public boolean isCData() {
		return isCData;
	}

	public void setCData(boolean isCData) {
		this.isCData = isCData;
	}

	public boolean isAttribute() {
		return isAttribute;
	}

	public void setAttribute(boolean isAttribute) {
		this.isAttribute = isAttribute;
	}

	public String getNestedTagName() {
		return nestedTagName;
	}

	public void setNestedTagName(String nestedTagName) {
		this.nestedTagName = nestedTagName;
	}

	public String getCanonicalPath() {
		return canonicalPath;
	}

	public void setCanonicalPath(String canonicalPath) {
		this.canonicalPath = canonicalPath;
	}

	public String getGroupIn() {
		return groupIn;
	}

	/**
	 * A group path containing '/' blanks the inherited caption. For example, "General/Advanced"
	 * sets caption to "". A null argument throws NullPointerException, because indexOf is called
	 * on it.
	 */
	public void setGroupIn(String groupIn) {
		this.groupIn = groupIn;
		if (groupIn.indexOf('/') != -1) {
			caption = ""; 
		}
	}

	public String getSaveAs() {
		return saveAs;
	}

	public void setSaveAs(String saveAs) {
		this.saveAs = saveAs;
	}

	public String getOriginalName() {
		return originalName;
	}

	public void setOriginalName(String originalName) {
		this.originalName = originalName;
	}

	public boolean isSupportsExpressions() {
		return supportsExpressions;
	}

	public void setSupportsExpressions(boolean supportsExpressions) {
		this.supportsExpressions = supportsExpressions;
	}

	public boolean isRequiresExpression() {
		return requiresExpression;
	}

	public void setRequiresExpression(boolean requiresExpression) {
		this.requiresExpression = requiresExpression;
	}

	public HashSet<String> getAlternatives() {
		return logicalAlternatives;
	}

	public void addAlternative(String alternative) {
		logicalAlternatives.add(alternative);
	}

	public IValueFactory getValueFactory() {
		return valueFactory;
	}

	public void setValueFactory(IValueFactory valueFactory) {
		this.valueFactory = valueFactory;
	}

	public String getRequiredPropertyId() {
		return requiredPropertyId;
	}

	public void setRequiredPropertyId(String requiredPropertyId) {
		this.requiredPropertyId = requiredPropertyId;
	}

	/**
	 * Contributes no namespaces; the collection is left as given.
	 */
	public void addNamespaces(Collection<Namespace> namespaces,
			MessageFlowEntity entity) {

	}

	public Object getDefaultValue() {
		return defaultValue;
	}

	public void setDefaultValue(Object defaultValue) {
		this.defaultValue = defaultValue;
	}

	public void setValidator(IValidator validator) {
		this.validator = validator;
	}
	
	 /**
	  * An absent Optional keeps the current validator instead of clearing it.
	  */
	 public void setValidator(Optional<IValidator> validator) {
		 if(validator.isPresent()) {
			 this.validator = validator.get();
		 }
		 
	 }

	public IModeUpdater getUpdater() {
		return updater;
	}

	public boolean isAlwaysFill() {
		return alwaysFill;
	}

	public void setAlwaysFill(boolean alwaysFill) {
		this.alwaysFill = alwaysFill;
	}

	public boolean isVisible() {
		return visibleInDialog;
	}

	@Override
	public String getId() {
		return id;
	}

	public Class<?> getType() {
		return type;
	}

	public boolean isRequired() {
		return required;
	}

	public void setRequired(boolean required) {
		this.required = required;
	}

	public IValidator getValidator() {
		return validator;
	}

	public IContentProposalProviderFactory getProposalProvider() {
		return proposalProvider;
	}

	/**
	 * Copies the model value into an attribute named saveAs or id. Empty values are skipped, and
	 * so are values equal to the default. The comparison uses String.equals against the default
	 * object, so a non-String default such as a Boolean never matches. For example, with default
	 * "true" and property "true", nothing is added. The converter's convertXMLToModel runs before
	 * the value is written.
	 */
	protected void fromPropertiesToElement(PropertyCollectionMap map,
			IElementWrapper element) {
		if (map != null) {
			String property = map.getProperty(this.id, ""); //$NON-NLS-1$
			if (StringUtils.isNotEmpty(property)) {
				Object helperDefault = getDefaultValue();
				if (helperDefault != null && property.equals(helperDefault))
					return;
				if (converter != null) {
					property = converter.convertXMLToModel(property);
				}
				element.addAttribute(saveAs != null ? saveAs : id, property);
			}
		}
	}

	/**
	 * Adds an entry only when parseProperty yields a non-null value. An attribute that is missing
	 * and has no non-empty default therefore adds nothing to the map.
	 */
	protected void fromElementToProperties(IElementWrapper element,
			PropertyCollectionMap map) {
		Property property = parseProperty(element);
		if (property != null && property.getValue() != null) {
			map.addProperty(property.getName(), property.getValue());
		}
	}

	/**
	 * Builds a Property named by id. For attributes, three lookup names resolve to qualified names
	 * in the tracking or doc namespace, and every other name is a QName with no namespace URI. For
	 * element content, the text of the selected element is read and its xmlOrder is recorded. The
	 * attribute path always returns a Property, possibly with a null value. The element path
	 * returns null when there is no element and no usable default.
	 */
	private Property parseProperty(IElementWrapper element) {
		Property result = new Property();
		result.setName(this.id);
		if (isAttribute) {
			String lookupName = getLookupAttributeName();
			IAttributeWrapper attribute = null;
			if (lookupName.equals("tracking:enable-default-events")) {
				attribute = element.getAttribute(MuleNamespaces
						.getMuleTrackingEE("enable-default-events"));
				// Seeds "false" for a missing tracking flag. Control then reaches the
				// null-attribute branch, where a non-empty default overwrites it. With no default,
				// the result stays "false".
				if (attribute == null) {
					result.setValue("false");
				}
			} else if (lookupName.equals("tracking:transaction-id")) {
				attribute = element.getAttribute(MuleNamespaces
						.getMuleTrackingEE("transaction-id"));
			} else if (lookupName.equals("doc:sample")) {
				attribute = element.getAttribute(MuleNamespaces.getMuleDoc("sample")); 
			} else {
				attribute = element.getAttribute(new QName(lookupName));
            }
			if (attribute == null) {
				if (attribute == null) {
					setPropertyWithDefaultValue(result);
				}
				return result;
			}
			// The persisted text goes through the converter's convertModelToXML via convert before
			// it becomes the model value.
			String persistedValue = attribute.getText();
			String value = convert(persistedValue);
			result.setValue(value);
		} else {
			IElementWrapper selectedElement = selectElement(element);
			if (selectedElement == null) {
				// Returns a default-only Property when a default exists. Otherwise null signals
				// that the nested content is absent.
				boolean valueChanged = setPropertyWithDefaultValue(result);
				if (valueChanged)
					return result;
				return null;
			}
			String text = selectedElement.getScriptText();
			String value = convert(text);
			result.setValue(value);
			MessageFlowUtils.setElementXmlOrder(selectedElement, getXmlOrder());
		}
		return result;
	}

	/**
	 * Returns true only when the default is non-null and its toString is non-empty. For example,
	 * an Integer 0 sets "0" and returns true. A default of "" leaves the property untouched and
	 * returns false.
	 */
	private boolean setPropertyWithDefaultValue(Property property) {
		boolean valueChanged = false;
		Object defaultValue = getDefaultValue();
		if (defaultValue != null && !defaultValue.toString().isEmpty()) {
			property.setValue(defaultValue.toString());
			valueChanged = true;
		}
		return valueChanged;
	}

	/**
	 * The two tracking ids map to prefixed names, and these take precedence even over saveAs. For
	 * example, id "transaction-id" with saveAs "x" still yields "tracking:transaction-id".
	 * Otherwise saveAs wins over id.
	 */
	public String getLookupAttributeName() {
		if (getId().equals("enable-default-events")) {
			return "tracking:enable-default-events"; 
		}
		if (id.equals("transaction-id")) {
			return "tracking:transaction-id"; 
		}
		if (getSaveAs() != null) {
			return getSaveAs();
		}

		return getId();

	}

	/**
	 * Identity when no converter is set.
	 */
	protected String convert(String persistedValue) {
		return converter != null ? converter
				.convertModelToXML(persistedValue) : persistedValue;
	}

	/**
	 * Returns the element itself when there is no nested tag. Otherwise it asks for the child
	 * named nestedTagName in the parent's namespace URI and prefix. A null result is treated by
	 * parseProperty as missing content.
	 */
	private IElementWrapper selectElement(IElementWrapper element) {
		if (nestedTagName == null) {
			return element;
		}
		QName elementQName = element.getQName();
		QName qName = new QName(elementQName.getNamespaceURI(), nestedTagName,
				elementQName.getPrefix());
		return element.getElement(qName);
	}

	/**
	 * Appends the parsed property to the node's edit collection for this element, but only when it
	 * carries a value. Entities that are not message flow nodes are rejected with
	 * IllegalStateException.
	 */
	@Override
	public void generate(IElementWrapper element, MessageFlowEntity entity) {
		if (entity instanceof IMessageFlowNode) {
			IMessageFlowNode node = (IMessageFlowNode) entity;
			PropertyCollection properties = node
					.getPropertiesForEdit(element);
			Property property = parseProperty(element);
			if (property != null && property.getValue() != null) {
				properties.getProperties().add(property);
			}
		} else {
			throw new IllegalStateException("should only be used with:"
					+ MessageFlowNode.class.getName() + " instances"); 
		}
	}

	/**
	 * Writes this property from the map into el. The early exits are storeInMflow, an accepted
	 * attribute group, and an endpoint direction that does not match mode. For attributes, the
	 * attribute is removed, replaced or left alone depending on the erased flag, the default,
	 * alwaysFill, fillWhenNotEmpty, required, alwaysFillSimple and acceptsEmptyValue. For content,
	 * old text or nested children are erased or rewritten. handledElements receives the tag names
	 * of nested elements created here and the "TEXT"/"CDATA" markers.
	 */
	public void fillElement(IElementWrapper el, IMessageFlowNode node,
			PropertyCollectionMap propertyCollectionMap,
			IFlowTransformerContext context,
			IReadOnlyPropertyCollection properties,
			HashSet<String> handledElements) {
		
		String nodeType = node.getType();
		if (this.isStoreInMflow()) {
			return;
		}
		// With alwaysFill set, the helper writes nothing when some required attribute group that
		// contains this id is already accepted by the current map. el is then left exactly as it
		// was. This check reads the field, not the alwaysFill() method.
		if (alwaysFill && isAttribute && nodeType != null) {
			NodeDefinition definition = node.getDefinition();
			if (definition != null) {
				AbstractComponentMeta meta = (AbstractComponentMeta) definition
						.getService(AbstractComponentMeta.class);
				if (meta != null) {
					List<AttributeGroupRequirement> requirements = meta
							.getAttributeGroupRequirements();
					for (AttributeGroupRequirement requirement : requirements) {
						List<LinkedHashSet<String>> requiredAttrs = requirement
								.getRequiredAttrs();
						for (LinkedHashSet<String> requieredAttributeGroup : requiredAttrs) {
							if (requieredAttributeGroup.contains(id)) {
								boolean accepted = AttributeGroupRequirement
										.accepted(meta,
												requieredAttributeGroup,
												propertyCollectionMap);
								if (accepted) {
									return;
								}
							}
						}
					}

				}
			}
		}
		// A missing property reads as "". The empty-value branches below depend on this.
		String propertyValue = propertyCollectionMap.getProperty(id, "");  
		// A separate flag key, for example "auxiliary;erased;host" for id "host". The value "true"
		// forces the attribute to be removed.
		boolean erased = Boolean.parseBoolean(propertyCollectionMap
				.getProperty("auxiliary;erased;" + id, Boolean.FALSE.toString()));
		
        if (isAttribute) {
        	String attributeXmlName = saveAs != null ? saveAs : id;
        	
            if (!erased) {
            	// mode is inherited. An "inbound" helper skips outbound endpoints and an
            	// "outbound" helper skips inbound ones, returning without touching the attribute.
            	if (node instanceof EndpointNode && mode != null) {
    				EndpointNode en = (EndpointNode)node;
    				if (mode.equals("inbound") && en.getDirection() == EndpointDirection.OUTBOUND)
    					return;
    				if (mode.equals("outbound") && en.getDirection() == EndpointDirection.INBOUND)
    					return;
    			}
				if (this.converter != null) {
					propertyValue = converter.convertModelToXML(propertyValue);
				}
				// The length test runs on the converted value, so a converter that maps to ""
				// sends control into the empty branches.
				if (propertyValue.length() > 0) {
					Object defaultStr = getDefaultValue();
					if (defaultStr == null) {
						defaultStr="";
					}
					// A null default compares as "". For example, with default "8080", value
					// "8080" and neither alwaysFill nor fillWhenNotEmpty set, the attribute is
					// removed.
					if (propertyValue.equals(String.valueOf(defaultStr)) && !alwaysFill() && !isFillWhenNotEmpty()) {
						el.removeAttribute(attributeXmlName);
					} else  if(!attributeNewValueIsSameAsCurrent(el,propertyValue,attributeXmlName)) {
						el.addAttribute(attributeXmlName, propertyValue);
					}
				} else if (alwaysFill() && getDefaultValue() != null && !propertyCollectionMap.hasProperty(id)) {
					el.addAttribute(attributeXmlName, getDefaultValue().toString());
				} else if (((isRequired() && !isFillWhenNotEmpty())) || isAlwaysFillSimple()) {
					if (getDefaultValue() != null && !acceptsEmptyValue) {
						el.addAttribute(attributeXmlName, getDefaultValue().toString());
					} else if(!acceptsEmptyValue) {
						el.removeAttribute(attributeXmlName);
					} else {
						el.addAttribute(attributeXmlName, "");
					}
				} else if(!acceptsEmptyValue)  {
					el.removeAttribute(attributeXmlName);
				}
            } else  {
				el.removeAttribute(attributeXmlName);
			}
        } else {
			IElementWrapper elementToFill = el;
			boolean isNested = nestedTagName != null;
			// A null default compares as "" for the erase decision.
			Object defaultValueNotNull = getDefaultValue();
			if(defaultValueNotNull == null) {
				defaultValueNotNull = "";
			}
			// An empty value, or one equal to the default, removes the content instead of writing
			// it.
			if(oldContentShouldBeErased(propertyValue, defaultValueNotNull)) {
				eraseOldContent(elementToFill,isNested);
			} else {
				if (isNested) {
					QName elementName = QNameUtils.get(nestedTagName,
							elementToFill.getNamespacePrefix(),
							elementToFill.getNamespaceURI());
					INodeListWrapper<IElementWrapper> childElements = elementToFill
							.getChildElements(elementName);
					// Only the first matching child is reused. Its non-blank text or CDATA is
					// cleared before the new value is set.
					if (!childElements.isEmpty()) {
						elementToFill = childElements.get(0);
						clearTextCdataContents(elementToFill);
					} else {
						// A newly created child is placed by xmlOrder, and its tag name is
						// recorded in handledElements.
						IElementWrapper createElement = MessageFlowUtils
								.createElement(context.getDocumentWrapper(),
										elementName, getXmlOrder());
						elementToFill.add(createElement);
						handledElements.add(createElement.getTagName());
						
						elementToFill = createElement;
					}

				} else {
					clearTextCdataContents(elementToFill);
				}
				if (isCData) {
					// When handledElements already contains CDATA and this value is blank, no
					// CDATA write happens, so CDATA written earlier through the same set is kept.
					if (!(handledElements.contains("CDATA") && StringUtils  
							.isBlank(propertyValue))) {
						handledElements.add("CDATA"); 
						addOrSetNodeWithValue(context, elementToFill,
								NodeType.CDATA, propertyValue);

					}
				} else {
					handledElements.add("TEXT"); 
					addOrSetNodeWithValue(context, elementToFill,
							NodeType.TEXT, propertyValue);
				}
			}
		}
	}

	/**
	 * True only when the attribute exists and its text equals the new value. A missing attribute
	 * always counts as different.
	 */
	private boolean attributeNewValueIsSameAsCurrent(IElementWrapper el,
			String currentPropertyValue, String attributeXmlName) {
		IAttributeWrapper currentValue = el.getAttribute(attributeXmlName);
		if(currentValue != null && StringUtils.equals(currentValue.getText(), currentPropertyValue)) {
			return true;
		}
		return false;
	}

	/**
	 * In nested mode, every child with nestedTagName is removed. The list is fetched again after
	 * each removal until none are left. Otherwise only non-blank TEXT/CDATA of the element is
	 * cleared.
	 */
	private void eraseOldContent(IElementWrapper elementToFill, boolean isNested) {
		if (isNested) {
			QName elementName = QNameUtils.get(nestedTagName,
					elementToFill.getNamespacePrefix(),
					elementToFill.getNamespaceURI());
			INodeListWrapper<IElementWrapper> childElements = elementToFill
					.getChildElements(elementName);
			while (!elementToFill.getChildElements(elementName).isEmpty()) {
				elementToFill.removeChild(childElements.get(0));
				childElements = elementToFill
						.getChildElements(elementName);
			}
		}else {
		clearTextCdataContents(elementToFill); 
		}
	}

	/**
	 * True for "" or for a value equal to the default's string form when neither alwaysFill nor
	 * fillWhenNotEmpty is set. A whitespace-only value is not "" and is written.
	 */
	private boolean oldContentShouldBeErased(String propertyValue,
			Object defaultValueNotNull) {
		boolean valueIsEmpty = propertyValue.equals(""); 
		boolean propertyShouldntBeShown = propertyValue.equals(defaultValueNotNull.toString()) && !alwaysFill() && !isFillWhenNotEmpty();  
		if(valueIsEmpty || propertyShouldntBeShown) {
			return true;
		} else {
			return false;
		}
	}
	
		
	/**
	 * Removes TEXT and CDATA children whose text is not blank. Whitespace-only nodes and all other
	 * node types stay.
	 */
	private void clearTextCdataContents(IElementWrapper el) {
		INodeListWrapper<INodeWrapper> childNodes = el.getChildNodes();
		for (INodeWrapper childNode : childNodes) {
			boolean isCDATA = childNode.getNodeType() == NodeType.CDATA;
			boolean isText = childNode.getNodeType() == NodeType.TEXT;
			if ((isCDATA || isText) && StringUtils.isNotBlank(childNode.getText())) {
				el.removeChild(childNode);
			}
		}
	}

	/**
	 * Reuses the first child node of the requested type and sets its value. If none exists, a new
	 * node is appended.
	 */
	private void addOrSetNodeWithValue(IFlowTransformerContext context,
			IElementWrapper el, NodeType nodeType, String property) {
		INodeListWrapper<INodeWrapper> childNodes = el.getChildNodes();
		INodeWrapper existingNode = null;
		for (INodeWrapper childNode : childNodes) {
			if (childNode.getNodeType() == nodeType) {
				existingNode = childNode;
				break;
			}
		}
		String value = NodeType.CDATA == nodeType ? escapeCdata(property) : property;
		if (existingNode == null) {
			el.add(createElement(context, nodeType, value));
		} else {
			existingNode.setNodeValue(value);
		}
	}

	/**
	 * Builds a TEXT or CDATA node through the document wrapper. Any other node type yields null.
	 */
	private INodeWrapper createElement(IFlowTransformerContext context,
			NodeType nodeType, String property) {
		INodeWrapper node = null;
		switch (nodeType) {
		case TEXT:
			node = context.getDocumentWrapper().createText(property);
			break;
		case CDATA:
			node = context.getDocumentWrapper().createCDATA(property);
			break;

		default:
			break;
		}
		return node;
	}

	private String escapeCdata(String property) {
    	return property;
    }
	
	/**
	 * fillElement and oldContentShouldBeErased call this method rather than reading the field, so
	 * an override here changes both.
	 */
	protected boolean alwaysFill() {
		return this.alwaysFill;
	}

	public ITypeHyperlinkProvider getHyperLinkProvider() {
		return this.hyperLinkProvider;
	}

	public void setHyperLinkProvider(ITypeHyperlinkProvider hyperLinkProvider) {
		this.hyperLinkProvider = hyperLinkProvider;
	}

	public void setVisibleInDialog(boolean visible) {
		this.visibleInDialog = visible;
	}

	/**
	 * Sets only the descriptive typeString. The Class passed to the constructor is unaffected.
	 */
	public void setType(String typeName) {
		this.typeString = typeName;
	}

	public String getTypeString() {
		return this.typeString;
	}

	public Image getImage() {
		return this.image;
	}

	public void setImage(Image image) {
		this.image = image;
	}

	/**
	 * This converter is used by convert on read, by fillElement on write, and by
	 * fromPropertiesToElement.
	 */
	public void setValuePersistence(IValueConverter newInstance) {
		this.converter = newInstance;
	}

	public IValueConverter getPersistence() {
		return this.converter;
	}

	public IModeUpdater getModeUpdater() {
		return this.updater;
	}

	public void setUpdater(IModeUpdater updater) {
		this.updater = updater;
	}

	/**
	 * Copies through super.clone. CloneNotSupportedException is rethrown as
	 * IllegalArgumentException with no message.
	 */
	@Override
	public AttributeHelper clone() {
		try {
			return (AttributeHelper) super.clone();
		} catch (CloneNotSupportedException e) {
			throw new IllegalArgumentException();
		}
	}

	public void setIndented(boolean indented) {
		this.indented = indented;
	}

	public boolean isIndented() {
		return this.indented;
	}

	public void setSpan(int span) {
		this.span = span;
	}

	public int getSpan() {
		return this.span;
	}

	public boolean isHiddenForUser() {
		return this.hiddenForUser;
	}

	public void setHiddenForUser(boolean hiddenForUser) {
		this.hiddenForUser = hiddenForUser;
	}

	public boolean isAlwaysCombo() {
		return this.alwaysCombo;
	}

	public void setAlwaysCombo(boolean always) {
		this.alwaysCombo = always;
	}

	public void setTransient(boolean transientFlag) {
		this.transientA = transientFlag;

	}

	public boolean isTransient() {

		return this.transientA;
	}

	public boolean isStoreInMflow() {
		return this.storeInMflow;
	}

	public void setStoreInMFlow(boolean storeInMflow) {
		this.storeInMflow = storeInMflow;

	}

	public void setIndentation(int indentation) {
		this.indentation = indentation;

	}

	public int getIndentation() {
		return this.indentation;
	}

	public int getSetHeight() {
		return this.setHeight;
	}

	public void setSetHeight(int setHeight) {
		this.setHeight = setHeight;
	}

	/**
	 * Loads the class with Class.forName and calls its public no-argument constructor. Any
	 * Throwable, including a missing class or a failing constructor, is printed to standard error,
	 * and null is returned.
	 */
	public static AttributesPersistenceTransformer createPersistenceTransformer(
			String classname) {
		try {
			@SuppressWarnings("unchecked")
			Class<AttributesPersistenceTransformer> cls = (Class<AttributesPersistenceTransformer>) Class
					.forName(classname);
			Class[] parTypes = new Class[] {};
			Object arguments[] = new Object[] {};
			Constructor<AttributesPersistenceTransformer> ct = cls
					.getConstructor(parTypes);
			return ct.newInstance(arguments);
		} catch (Throwable e) {
			System.err.println(e);
		}
		return null;
	}

	/**
	 * Same as the one-argument form, but picks the constructor matching parTypes and passes args.
	 * Both arrays must line up in length and type, or the failure path returns null.
	 */
	private static AttributesPersistenceTransformer createPersistenceTransformer(
			String classname, Class<?>[] parTypes, Object[] args) {
		try {
			@SuppressWarnings("unchecked")
			Class<AttributesPersistenceTransformer> cls = (Class<AttributesPersistenceTransformer>) Class
					.forName(classname);

			Constructor<AttributesPersistenceTransformer> ct = cls
					.getConstructor(parTypes);
			return ct.newInstance(args);

		} catch (Throwable e) {
			System.err.println(e);
		}
		return null;
	}

	/**
	 * Replaces any earlier transformer. A failed creation therefore removes the previous one.
	 */
	public void setPersistenceTransformer(String classname) {
		persistenceTransformer = createPersistenceTransformer(classname);
	}

	public void setPersistenceTransformer(String classname, Class<?>[] parTypes,
			Object[] args) {
		persistenceTransformer = createPersistenceTransformer(classname,
				parTypes, args);
	}

	public boolean hasPersistenceTransformer() {
		if (this.persistenceTransformer != null) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Calls onSave only when a transformer exists. Otherwise the props are left untouched.
	 */
	public void transformBeforeSave(IMessageFlowNode node,
			PropertyCollectionMap props) {
		if (this.persistenceTransformer != null) {
			persistenceTransformer.onSave(node, props);
		}
	}

	public void transformBeforeLoad(IMessageFlowNode node,
			PropertyCollectionMap props) {
		if (this.persistenceTransformer != null) {
			persistenceTransformer.onLoad(node, props);
		}
	}

	/**
	 * The after-save and after-load hooks run only when the transformer also implements the
	 * matching correction interface.
	 */
	public boolean hasAfterSaveCorrection() {
		return persistenceTransformer instanceof AfterSaveCorrection;
	}

	public boolean hasAfterLoadCorrection() {
		return persistenceTransformer instanceof AfterLoadCorrection;
	}

	public void transformAfterSave(IMessageFlowNode node,
			PropertyCollectionMap props) {
		if (persistenceTransformer instanceof AfterSaveCorrection) {
			AfterSaveCorrection correction = (AfterSaveCorrection) persistenceTransformer;
			correction.afterSave(node, props);
		}
	}

	public void transformAfterLoad(IMessageFlowNode node,
			PropertyCollectionMap props) {
		if (persistenceTransformer instanceof AfterLoadCorrection) {
			AfterLoadCorrection correction = (AfterLoadCorrection) persistenceTransformer;
			correction.afterLoad(node, props);
		}
	}

	public String getGroupLabel() {
		return this.groupLabel;
	}

	public void setGroupLabel(String groupLabel) {
		this.groupLabel = groupLabel;
	}

	public boolean isFillWhenNotEmpty() {
		return fillWhenNotEmpty;
	}

	public void setFillWhenNotEmpty(boolean fillWhenNotEmpty) {
		this.fillWhenNotEmpty = fillWhenNotEmpty;
	}

	public boolean isAppearsAsRequired() {
		return appearsAsRequired;
	}

	public void setAppearsAsRequired(boolean appearsAsRequired) {
		this.appearsAsRequired = appearsAsRequired;
	}

	public int getPriority() {
		return priority;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	public void setTiny(boolean tiny) {
		this.tiny = tiny;

	}

	public boolean isTiny() {
		return tiny;
	}

	public boolean isUnchangeable() {
		return unchangeable;
	}

	public void setUnchangeable(boolean unchangeable) {
		this.unchangeable = unchangeable;

	}

	/**
	 * Creates the action named by className, through the artifact when one is set or else through
	 * ButtonAttributeHelper's class loader, and forwards the click. If any exception occurs,
	 * nothing further happens and no error reaches the caller.
	 */
	public void click(IFieldEditor editor, AttributesPropertyPage page,
			String className) {
		try {
			if (muleArtifact == null) {
				IDialogAction ac = (IDialogAction) (ButtonAttributeHelper.class
						.getClassLoader().loadClass(className).newInstance());
				ac.click(editor, page);
			} else {
				IDialogAction ac = (IDialogAction) (muleArtifact
						.newInstance(className));
				ac.click(editor, page);
			}
		} catch (Exception e) {
		}
	}

	public void setAlwaysFillSimple(boolean alwaysFillSimple) {
		this.alwaysFillSimple = alwaysFillSimple;
	}

	public boolean isAlwaysFillSimple() {
		return alwaysFillSimple;
	}

	public boolean isShowOnlyInInbound() {
		return showOnlyInInbound;
	}

	public void setShowOnlyInInbound(boolean showOnlyInInbound) {
		this.showOnlyInInbound = showOnlyInInbound;
	}

	public boolean isShowOnlyInOutbound() {
		return showOnlyInOutbound;
	}

	public void setShowOnlyInOutbound(boolean showOnlyInOutbound) {
		this.showOnlyInOutbound = showOnlyInOutbound;
	}

	public void setRevalidateOnEnablementChange(
			boolean revalidateOnEnablementChange) {
		this.revalidateOnEnablementChange = revalidateOnEnablementChange;
	}

	public boolean isRevalidateOnEnablementChange() {
		return revalidateOnEnablementChange;
	}

	public void setMetaDataStaticKey(String metaDataStaticKey) {
		this.metadataStaticKey = metaDataStaticKey;
	}

	public String getMetaDataStaticKey() {
		return this.metadataStaticKey;
	}
	
	public ILoadedValueModifier getLoadedValueModifier() {
		return loadedValueModifier;
	}
	
	public void setLoadedValueModifier(ILoadedValueModifier loadedValueModifier) {
		this.loadedValueModifier = loadedValueModifier;
	}

	/**
	 * Matches the attribute's tag name against the lookup name, so saveAs and the two tracking
	 * names are honoured.
	 */
	public boolean isWellKnownAttribute(IAttributeWrapper attribute) {
		return getLookupAttributeName().equals(attribute.getTagName());
	}

	/**
	 * True when the property name equals id, the version lies in getRange (a null range includes
	 * every version), and the property is not deprecated in that version, or the palette is set to
	 * show deprecated components. For example, a deprecated property matches only while that
	 * palette setting is on.
	 */
	public boolean isWellKnownProperty(IReadOnlyProperty property,
			Version currentVersion) {
		boolean isIncluded = (getRange() == null || (getRange() != null && getRange().isIncluded(
				currentVersion)));
		boolean isDeprecated = isDeprecatedIn(currentVersion.toString());
		boolean showDeprecatedElements = PaletteManager.INSTANCE.showDeprecatedComponents(currentVersion.toString());
	
		if (getId().equals(property.getName()) && isIncluded
				&& (!isDeprecated || showDeprecatedElements))
			return true;
		return false;
	}

	public IValueCalculator getCalculator() {
		return calculator;
	}

	public void setCalculator(IValueCalculator calculator) {
		this.calculator = calculator;
	}

	public void setProposalProvider(
			IContentProposalProviderFactory proposalProvider) {
		this.proposalProvider = proposalProvider;
	}

	/**
	 * Strings count only when non-empty; any other non-null default counts. For example, "" gives
	 * false, while Integer 0 gives true.
	 */
	public boolean hasDefaultValue() {
		Object defaultValue = getDefaultValue();
		if (defaultValue != null)
			return defaultValue instanceof String ? StringUtils
					.isNotEmpty((String) defaultValue) : true;
		return false;
	}

	/**
	 * The empty choice is withheld only when expressions are unsupported and the property is
	 * required or has a default. For example, a required combo without expression support gets no
	 * empty entry.
	 */
	public boolean shouldAddEmptyOption() {
		final boolean disableEmptyOption = !isSupportsExpressions() && (isRequired() || hasDefaultValue());
		return disableEmptyOption ? false : true;
	}

	public TextViewerCreator getCustomTextViewerCreator() {
		return customTextViewerCreator;
	}

	public void setCustomTextViewerCreator(
			TextViewerCreator customTextViewerCreator) {
		this.customTextViewerCreator = customTextViewerCreator;
	}

	public VersionRange getDeprecatedRange() {
		return deprecatedRange;
	}

	public void setDeprecatedRange(VersionRange deprecatedRange) {
		this.deprecatedRange = deprecatedRange;
	}

	public String getDeprecatedMessage() {
		return deprecatedMessage;
	}

	public void setDeprecatedMessage(String deprecatedMessage) {
		this.deprecatedMessage = deprecatedMessage;
	}

	public boolean isDeprecatedIn(String version) {
		return CoreUtils.isDeprecated(deprecatedRange, version);
	}

	public void setRelativeToProject(boolean relative) {
		this.relativeToProject = relative;
	}

	public boolean shouldBeRelativeToProject() {
		return relativeToProject;
	}

	public boolean isRequiredForDataSense() {
		return requiredForDataSense;
	}

	public void setRequiredForDataSense(boolean requiredForDataSense) {
		this.requiredForDataSense = requiredForDataSense;
	}

	public boolean isAcceptsEmptyValue() {
		return acceptsEmptyValue;
	}

	public void setAcceptsEmptyValue(boolean acceptsEmptyValue) {
		this.acceptsEmptyValue = acceptsEmptyValue;
	}

	public String getWarningMessage() {
		return warningMessage;
	}

	public void setWarningMessage(String warningMessage) {
		this.warningMessage = warningMessage;
	}

	public boolean isTextArea() {
		return isTextArea;
	}

	public void setTextArea(boolean isTextArea) {
		this.isTextArea = isTextArea;
	}

	public int getTextAreaHeight() {
		return textAreaHeight;
	}

	public void setTextAreaHeight(int textAreaHeight) {
		this.textAreaHeight = textAreaHeight;
	}

	/**
	 * Always false here.
	 */
	public boolean ignoreGroupCaption() {
		return false;
	}

	public Artifact getMuleArtifact() {
		return muleArtifact;
	}

	public void setMuleArtifact(Artifact muleArtifact) {
		this.muleArtifact = muleArtifact;
	}

	public String getPlaceholder() {
		return placeholder;
	}

	public void setPlaceholder(String placeholder) {
		this.placeholder = placeholder;
	}

	public boolean isCaptionIsUp() {
		return captionIsUp;
	}

	public void setCaptionIsUp(boolean captionIsUp) {
		this.captionIsUp = captionIsUp;
	}

	public String getParent() {
		return parent;
	}

	public void setParent(String parent) {
		this.parent = parent;
	}

	/**
	 * Absent until setPrerequisites is called with a non-null list.
	 */
	public Optional<List<String>> getPrerequisites() {
		return Optional.fromNullable(this.prerequisites);
	}
	
	public void setPrerequisites(List<String> prerequisites) {
		this.prerequisites = prerequisites;
	}
	
	public boolean isTypeChooser() {
		return isTypeChooser;
	}

	public void setTypeChooser(boolean isTypeChooser) {
		this.isTypeChooser = isTypeChooser;
	}

	public <T extends AttributeHelperComponent> java.util.Optional<T> getComponent(final Class<T> clazz) {
		return components.getType(clazz);
	}

	/**
	 * Collects the instance stored for every registered type. The cast to T is unchecked, so T
	 * must be a type shared by every registered component.
	 */
	@SuppressWarnings("unchecked")
	public <T extends AttributeHelperComponent> List<T> getAllComponents() {
		final List<T> list = new ArrayList<>();
		components.getRegisteredTypes().stream().forEach(x -> components.getType(x).ifPresent(y -> list.add((T) y)));
		return list;
	}

	/**
	 * The key may be a supertype of element, so a later getComponent with that supertype finds it.
	 */
	public <T> void registerComponent(Class<? super T> clazz, T element) {
		components.putType(clazz, element);
	}
}
