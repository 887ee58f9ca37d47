/*
 * Maps one configurable property that can be written either as an XML attribute (expression, bean
 * or global reference) or as an inline child element, optionally nested inside a wrapper element,
 * to and from the message flow model. parseSpecificAttributes fills the mode bit mask and the
 * allowed element, wrapper and stereotype settings from a definition element. generate and
 * fromElementToProperties read XML into properties, and fillElement writes them back, deleting
 * whichever form is not in use. A companion property named AUXILIARY_MODE plus the id records the
 * chosen form as NONE, ATTR or CHILD. getEditingModes builds one attribute helper per supported
 * mode, and validateMultiWay reports a required value that is missing in every allowed form.
 */
package org.mule.tooling.ui.modules.core.widgets.meta;

import com.onpositive.commons.namespace.ide.ui.editors.xml.model.DomainEditingModelObject;
import com.onpositive.commons.namespace.ide.ui.editors.xml.model.IProblemReporter;
import com.onpositive.commons.namespace.ide.ui.internal.core.text.IDocumentElementNode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.xml.namespace.QName;

import org.apache.commons.lang3.StringUtils;
import org.dom4j.Namespace;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.dom.ElementUtils;
import org.mule.tooling.core.dom.IAttributeWrapper;
import org.mule.tooling.core.dom.IDocumentWrapper;
import org.mule.tooling.core.dom.IElementWrapper;
import org.mule.tooling.core.dom.INodeListWrapper;
import org.mule.tooling.core.dom.QNameUtils;
import org.mule.tooling.core.generator.IFlowTransformerContext;
import org.mule.tooling.core.module.Artifact;
import org.mule.tooling.core.module.IMuleModuleManager;
import org.mule.tooling.editor.model.element.Stereotype;
import org.mule.tooling.messageflow.util.MessageFlowUtils;
import org.mule.tooling.model.messageflow.IMessageFlowNode;
import org.mule.tooling.model.messageflow.IReadOnlyProperty;
import org.mule.tooling.model.messageflow.IReadOnlyPropertyCollection;
import org.mule.tooling.model.messageflow.MessageFlowEntity;
import org.mule.tooling.model.messageflow.MessageFlowNode;
import org.mule.tooling.model.messageflow.Property;
import org.mule.tooling.model.messageflow.PropertyCollection;
import org.mule.tooling.model.messageflow.decorator.PropertyCollectionMap;
import org.mule.tooling.model.messageflow.util.PropertiesUtils;
import org.mule.tooling.model.module.NestedDefinition;
import org.mule.tooling.model.module.NodeDefinition;
import org.mule.tooling.ui.modules.core.widgets.meta.creators.AttributeReader;
import org.mule.tooling.ui.modules.internal.meta.StereotypeParser;
import org.mule.tooling.ui.palette.PaletteManager;
import org.osgi.framework.Version;
import org.w3c.dom.Element;

public class MultiWayHelper extends AbstractCompositeAttributeHelper {

	/**
	 * The mode marker property is named this prefix followed by the helper id, for example
	 * "auxiliary;MODE;" + id, and its value is MODE_NONE, MODE_ATTR or MODE_CHILD; fillElement and
	 * isMultiwayInChildMode read it back.
	 */
	public static final String AUXILIARY_MODE = "auxiliary;MODE;";
	public static final String MODE_NONE = "NONE";
	public static final String MODE_ATTR = "ATTR";
	public static final String MODE_CHILD = "CHILD";
	/**
	 * Rebuilt from scratch on every getEditingModes call; the LinkedHashMap keeps insertion order,
	 * so attribute modes come first and the child definitions follow in their sorted order.
	 */
	private final Map<String, AttributeHelper> editingModes = new LinkedHashMap<String, AttributeHelper>();
	public static final String EXPRESSION_MODE = "REF";
	public static final String GLOBAL_MODE = "GLOBAL";
	public static final String INLINE_MODE = "INLINE";
	public static final String BEAN_MODE = "BEAN";
	/**
	 * Bit flags combined in modes; each is a distinct power of two, so isMode can test one with a
	 * mask.
	 */
	public static int NONE = 0;
	private static int EXPRESSION = 1;
	private static int GLOBAL = 2;
	private static int INLINE = 4;
	private static int BEAN = 8;

	/**
	 * Accumulated with bitwise OR while parsing, so it starts at NONE (0); setModes replaces the
	 * whole mask.
	 */
	private int modes = NONE;

	public int getModes() {
		return modes;
	}

	public void setModes(int modes) {
		this.modes = modes;
	}

	/**
	 * Element type ids from the comma separated allowedElements attribute; resolved to nested
	 * definitions by getAllowedDefinitions.
	 */
	private List<String> allowedElements;
	private boolean allowsSubTypes;
	/**
	 * Wrapper element id in the form namespace URI, '/', local name; a blank value means children
	 * are written directly under the owning element.
	 */
	private String wrapIn;
	private List<String> globalTypes;
	/**
	 * Child definition id that createEmpty excludes from empty creation.
	 */
	private String defaultType;
	private String emptyLabel;
	/**
	 * Starts as an empty list so getAllowedDefinitions can stream it before any stereotypes are
	 * configured.
	 */
	private List<Stereotype> allowedStereotypes = Collections.emptyList();
	private boolean hideOnEmpty;

	public MultiWayHelper(final String id, final boolean required, final String description) {
		super(id, Object.class, required, description);
	}

	@Override
	protected void parseSpecificAttributes(final Element element) {
		final String mode = element.getAttribute("modes");
		String caption = element.getAttribute("caption");
		String description = element.getAttribute("description");
		// Stays -1 when no xmlOrder attribute is given; a non-numeric value makes Integer.valueOf
		// throw NumberFormatException.
		int xmlOrder = -1;
		final String order = element.getAttribute("xmlOrder");
		if (StringUtils.isNotBlank(order)) {
			xmlOrder = Integer.valueOf(order);
		}
		setDescription(description);
		setXmlOrder(xmlOrder);
		setCaption(caption);
		setHideOnEmpty(Boolean.parseBoolean(element.getAttribute("hideOnEmpty")));
		wrapIn = element.getAttribute("wrapIn");
		allowsSubTypes = Boolean.valueOf(element.getAttribute("allowSubTypes"));
		// Arrays.asList returns a fixed-size list backed by the split array, so entries cannot be
		// added to or removed from these lists later.
		allowedElements = Arrays.asList(element.getAttribute("allowedElements").split(","));
		globalTypes = Arrays.asList(element.getAttribute("globalTypes").split(","));
		final String label = element.getAttribute("emptyLabel");
		// emptyLabel stays null unless a non-blank label is configured, so getEmptyLabel returns
		// an empty Optional in that case.
		if (StringUtils.isBlank(label) == false) {
			emptyLabel = label;
		}
		setDefaultType(element.getAttribute("defaultType"));
		// Each '|' separated token must be one of the four mode names, otherwise a
		// RuntimeException stops parsing; for example "REF|GLOBAL" gives modes = 1 | 2 = 3.
		final String[] configuredModes = mode.split("\\|");
		for (final String item : configuredModes) {
			switch (item) {
			case GLOBAL_MODE:
				modes = modes | GLOBAL;
				break;
			case EXPRESSION_MODE:
				modes = modes | EXPRESSION;
				break;
			case INLINE_MODE:
				modes = modes | INLINE;
				break;
			case BEAN_MODE:
				modes = modes | BEAN;
				break;
			default:
				throw new RuntimeException("Unexpected mode " + item);
			}
		}
		// Each allowed-stereotypes child replaces the stereotype list, so if several are present
		// the last one wins.
		final List<Element> childs = ElementUtils.toElemList(element.getChildNodes());
		for (final Element child : childs) {
			if (child.getNodeName().equals("allowed-stereotypes")) {
				configureStereotypes(child);
			}
		}
	}

	/**
	 * Parses only the stereotype children and stores the result as the new allowed stereotype
	 * list, replacing any previous one.
	 */
	private void configureStereotypes(final Element allowedStereotypesNode) {
		final StereotypeParser parser = new StereotypeParser();
		final List<Stereotype> stereotypes = new ArrayList<>();
		for (final Element child : ElementUtils.toElemList(allowedStereotypesNode.getChildNodes())) {
			if (child.getNodeName().equals("stereotype")) {
				final Stereotype stereotype = parser.processStereotype(child);
				stereotypes.add(stereotype);
			}
		}
		setAllowedStereotypes(stereotypes);
	}

	/**
	 * Adds one inline child helper per allowed definition, keyed by the definition id, which is
	 * the key fillElement later uses to find the helper for each definition; every child helper
	 * shares this helper's XML order.
	 */
	protected void processChildModes() {
		getAllowedDefinitions().forEach(def -> {
			final ChildElementAttributeHelper childHelper = new ChildElementAttributeHelper(def.getId(), false);
			childHelper.setInplace(true);
			childHelper.setXmlOrder(getXmlOrder());
			childHelper.setSubtypes(false);
			childHelper.setCreateEmpty(createEmpty(def));
			childHelper.setCaption(def.getName());
			editingModes.put(def.getId(), childHelper);
		});
	}

	/**
	 * Example: with defaultType "ns/a", definition "ns/a" gives false and "ns/b" gives true; an
	 * empty defaultType gives true for every definition.
	 */
	private boolean createEmpty(final NodeDefinition def) {
		return StringUtils.isEmpty(defaultType) || defaultType.equals(def.getId()) == false;
	}

	/**
	 * A new plain string attribute under the same id, with expressions enabled and the
	 * description, required flag and canonical path copied from this helper.
	 */
	public AttributeHelper getExpressionModeAttributeHelper() {
		final AttributeHelper ref = new AttributeHelper(getId(), String.class, false);
		configureCommonProperties(ref);
		ref.setSupportsExpressions(true);
		return ref;
	}

	private void configureCommonProperties(final AttributeHelper helper) {
		helper.setDescription(getDescription());
		helper.setRequired(isRequired());
		helper.setCanonicalPath(getCanonicalPath());
	}

	/**
	 * Same string attribute as the expression mode, without expression support, captioned as a
	 * bean reference.
	 */
	public AttributeHelper getBeanModeAttributeHelper() {
		final AttributeHelper ref = new AttributeHelper(getId(), String.class, false);
		configureCommonProperties(ref);
		ref.setCaption("Bean Reference");
		return ref;
	}

	/**
	 * Builds the global reference editor with validation, hyperlinks and an id image, saved under
	 * this helper's id.
	 */
	public GlobalRefAttributeHelper getGlobalModeAttributeHelper() {
		final GlobalRefAttributeHelper hp = new GlobalRefAttributeHelper(getId(), String.class, false);
		configureCommonProperties(hp);
		hp.setCaption("Global reference");
		hp.setType("globalRef");
		hp.setAllowsSubTypes(allowsSubTypes);
		// Several global types are joined and prefixed with '$', a single one is used as is:
		// ["a","b"] gives "$a,b", ["a"] gives "a".
		hp.setRequiredType(globalTypes.size() > 1 ? "$" + globalTypes.stream().collect(Collectors.joining(","))
				: globalTypes.stream().collect(Collectors.joining(",")));
		hp.setValidator(new AttributeReader.XMLAwareGlobalRefValidator(hp));
		hp.setHyperLinkProvider(new AttributeReader.GlobalRefHyperlinkProvider());
		hp.setImage(AttributeReader.idAtr);
		hp.setSaveAs(getId());
		return hp;
	}

	/**
	 * No nested attribute helpers are read from the definition element; child elements are handled
	 * through the allowed definitions instead.
	 */
	@Override
	protected List<AttributeHelper> parseChildNodes(final Element element, final AttributeGroup currentGroup,
			final Artifact muleArtifact) {
		return Collections.emptyList();
	}

	/**
	 * Returns the shared map field, so a later call to this method or to getChildHelperFor changes
	 * a map a caller still holds. When both REF and BEAN are enabled only the expression helper is
	 * added, under REF. Example: modes REF|BEAN|INLINE with two allowed definitions yields keys
	 * REF, then the two definition ids.
	 */
	public Map<String, AttributeHelper> getEditingModes() {
		editingModes.clear();
		if (supportsExpressionMode() && supportsBeanMode()) {
			final AttributeHelper refModeAttributeHelper = getExpressionModeAttributeHelper();
			editingModes.put(EXPRESSION_MODE, refModeAttributeHelper);
		} else {
			if (supportsExpressionMode()) {
				final AttributeHelper refModeAttributeHelper = getExpressionModeAttributeHelper();
				editingModes.put(EXPRESSION_MODE, refModeAttributeHelper);
			}
			if (supportsBeanMode()) {
				final AttributeHelper refModeAttributeHelper = getBeanModeAttributeHelper();
				editingModes.put(BEAN_MODE, refModeAttributeHelper);
			}
		}
		if (supportsGlobalMode()) {
			final GlobalRefAttributeHelper globalModeAttributeHelper = getGlobalModeAttributeHelper();
			editingModes.put(GLOBAL_MODE, globalModeAttributeHelper);
		}
		if (supportsInlineMode()) {
			processChildModes();
		}
		return editingModes;
	}

	public boolean isAllowsSubTypes() {
		return allowsSubTypes;
	}

	public void setAllowsSubTypes(final boolean allowsSubTypes) {
		this.allowsSubTypes = allowsSubTypes;
	}

	public List<String> getGlobalTypes() {
		return globalTypes;
	}

	public void setGlobalTypes(final List<String> globalTypes) {
		this.globalTypes = globalTypes;
	}

	/**
	 * Only MessageFlowNode entities are handled. The attribute is looked up both by a no-namespace
	 * QName and by plain name, and the QName match is preferred. Only when neither exists are
	 * child elements searched.
	 */
	@Override
	public void generate(final IElementWrapper element, final MessageFlowEntity messageFlowEntity) {
		if (messageFlowEntity instanceof MessageFlowNode) {
			boolean found = false;
			final MessageFlowNode node = (MessageFlowNode) messageFlowEntity;
			final PropertyCollection nodeProperties = node.getPropertiesForEdit(element);
			String mode = null;
			final String lookupName = getLookupAttributeName();
			final IAttributeWrapper attrByQname = element.getAttribute(new QName(lookupName));
			final IAttributeWrapper attrByName = element.getAttribute(lookupName);
			if (attrByQname != null || attrByName != null) {
				found = true;
				addAttributeProperty(nodeProperties, attrByQname == null ? attrByName : attrByQname);
			} else {
				found = addChildPropertyCollectionIfPresent(element, found, nodeProperties);
			}
			// Nothing found in XML: a required property defaults to ATTR if any attribute mode is
			// enabled, to CHILD if only inline is, and an optional one to NONE; when something was
			// found the helpers called above have already recorded the mode.
			if (!found) {
				if (isRequired()) {
					if (supportsExpressionMode() || supportsGlobalMode() || supportsBeanMode()) {
						mode = MODE_ATTR;
					} else {
						mode = MODE_CHILD;
					}
				} else {
					mode = MODE_NONE;
				}
				addAuxiliaryMode(nodeProperties, mode);
			}
		}
	}

	/**
	 * Returns the incoming found flag unchanged when nothing matches.
	 */
	protected boolean addChildPropertyCollectionIfPresent(final IElementWrapper element, boolean found,
			final PropertyCollection nodeProperties) {
		final List<NestedDefinition> nestedElementsFor = getAllowedDefinitions();
		final INodeListWrapper<IElementWrapper> childElementList = element.getChildElements();
		// With a wrapper every matching wrapper child is processed, because the loop does not stop
		// at the first one; each adds its own collection and its own CHILD marker.
		if (StringUtils.isNotBlank(wrapIn)) {
			final QName wrapInQName = getWrapInQName();
			for (final IElementWrapper childElement : childElementList) {
				if (wrapInQName.equals(childElement.getQName())) {
					found = true;
					final PropertyCollectionMap innerMap = new PropertyCollectionMap(childElement);
					final PropertyCollection wrapperCollection = innerMap.asPropertyCollection();
					final PropertyCollection asPropertyCollection = generateProperty(nestedElementsFor, childElement);
					if (asPropertyCollection != null) {
						wrapperCollection.addPropertyCollection(asPropertyCollection);
					}
					// fillElement recovers wrapIn from this name by dropping the first character
					// and everything from the first ';', so the generated name must keep that
					// shape.
					wrapperCollection.setName(PropertiesUtils.createNewCollectionId(wrapIn));
					nodeProperties.addPropertyCollection(wrapperCollection);
					addAuxiliaryMode(nodeProperties, MODE_CHILD);
					MessageFlowUtils.setElementXmlOrder(childElement, getXmlOrder());
				}
			}
			return found;
		} else {
			// Without a wrapper generateProperty returns only the first matching child, so at most
			// one child collection is added here.
			final PropertyCollection asPropertyCollection = generateProperty(nestedElementsFor, element);
			if (asPropertyCollection != null) {
				found = true;
				nodeProperties.addPropertyCollection(asPropertyCollection);
				addAuxiliaryMode(nodeProperties, MODE_CHILD);
			}
			return found;
		}
	}

	/**
	 * Stores the attribute text under the helper id after passing it through convert, then marks
	 * the mode as ATTR.
	 */
	protected void addAttributeProperty(final PropertyCollection nodeProperties, final IAttributeWrapper attribute) {
		final Property property = new Property();
		property.setName(id);
		final String persistedValue = attribute.getText();
		final String value = convert(persistedValue);
		property.setValue(value);
		nodeProperties.getProperties().add(property);
		addAuxiliaryMode(nodeProperties, MODE_ATTR);
	}

	/**
	 * Always appends a new marker property and does not replace one already present.
	 */
	private void addAuxiliaryMode(final PropertyCollection nodeProperties, final String mode) {
		final Property propertyMode = new Property();
		propertyMode.setName(AUXILIARY_MODE + id);
		propertyMode.setValue(mode);
		nodeProperties.getProperties().add(propertyMode);
	}

	/**
	 * Splits at the last '/': "a/b/ns/wrap" gives namespace URI "a/b/ns", local part "wrap" and
	 * prefix "ns", the URI's last segment. wrapIn must contain a '/', otherwise substring(0, -1)
	 * throws StringIndexOutOfBoundsException.
	 */
	public QName getWrapInQName() {
		final int lastIndexOfSlash = wrapIn.lastIndexOf('/');
		final String namespaceURI = wrapIn.substring(0, lastIndexOfSlash);
		final String localPart = wrapIn.substring(lastIndexOfSlash + 1);
		final Namespace ns = Namespace.get(namespaceURI.substring(namespaceURI.lastIndexOf('/') + 1), namespaceURI);

		return QNameUtils.get(localPart, ns.getPrefix(), ns.getURI());
	}

	/**
	 * Same split as getWrapInQName, applied to a definition id, so ids must also contain a '/'.
	 */
	public static QName getQName(final NestedDefinition def) {
		final String definitionId = def.getId();
		final int lastIndexOfSlash = definitionId.lastIndexOf('/');
		final String namespaceURI = definitionId.substring(0, lastIndexOfSlash);
		final String localPart = definitionId.substring(lastIndexOfSlash + 1);
		final Namespace ns = Namespace.get(namespaceURI.substring(namespaceURI.lastIndexOf('/') + 1), namespaceURI);

		return QNameUtils.get(localPart, ns.getPrefix(), ns.getURI());
	}

	@Override
	public boolean isWellKnownProperty(final IReadOnlyProperty property, final Version currentVersion) {
		// A missing version range counts as included in every version.
		final boolean isIncluded = getRange() == null || getRange().isIncluded(currentVersion);
		final boolean isDeprecated = isDeprecatedIn(currentVersion.toString());
		final boolean showDeprecatedElements = PaletteManager.INSTANCE
				.showDeprecatedComponents(currentVersion.toString());
		// True only for a property named like this helper, in the version range, and either not
		// deprecated or deprecated while the palette shows deprecated components for that version.
		return getId().equals(property.getName()) && isIncluded
				&& (isDeprecated == false || isDeprecated && showDeprecatedElements);
	}

	@Override
	public void fillElement(final IElementWrapper el, final IMessageFlowNode node,
			final PropertyCollectionMap propertyCollectionMap, final IFlowTransformerContext context,
			final IReadOnlyPropertyCollection collection, final HashSet<String> handledElements) {
		// A missing marker counts as NONE, which takes the child branch below: the attribute is
		// removed and the children are filled.
		final String mode = propertyCollectionMap.getProperty(AUXILIARY_MODE + id, MODE_NONE);
		final List<NestedDefinition> allowedDefinitions = getAllowedDefinitions();
		if (!MODE_ATTR.equals(mode)) {
			el.removeAttribute(id);
			final Map<String, AttributeHelper> editingModes = getEditingModes();
			// Without a wrapper each allowed definition's child helper writes its own element into
			// el; with more than one definition, children whose definition has no property
			// collection are then deleted.
			if (!needsWrapper()) {
				for (final NestedDefinition def : allowedDefinitions) {
					final AttributeHelper attributeHelper = editingModes.get(def.getId());
					if (attributeHelper != null) {
						attributeHelper.fillElement(el, node, propertyCollectionMap, context, collection,
								handledElements);
					} else {
						MuleCorePlugin.logWarning("No attribute helper for:" + def.getId());
					}
				}
				if (allowedDefinitions.size() > 1) {
					deleteOtherChilds(el, collection, allowedDefinitions);
				}
			} else {
				// With a wrapper but no collection, the XML is left as it is.
				if (collection == null) {
					return;
				}
				for (final IReadOnlyPropertyCollection nestedPropertyCollection : collection.getPropertyCollections()) {
					String nestedPropertyCollectionName = nestedPropertyCollection.getName();
					// Collection names are parsed by skipping the first character and cutting at
					// the first ';', so "@ns/wrap;1" gives "ns/wrap"; a name without ';' makes
					// substring throw.
					nestedPropertyCollectionName = nestedPropertyCollectionName.substring(1,
							nestedPropertyCollectionName.indexOf(';'));
					if (wrapIn.equals(nestedPropertyCollectionName) == false) {
						continue;
					}
					// found the inner property collection, at this level it
					// means that the related property collection exists
					IElementWrapper element = nestedPropertyCollection.getElement();
					// No element is bound to the wrapper collection, so an existing wrapper child
					// of el is reused, or a new one is created at this helper's XML order; its
					// parent is checked after filling.
					if (element == null) {
						final IDocumentWrapper document = node.getElement().getDocument();
						final QName childQName = getWrapInQName();
						final int xmlOrder = getXmlOrder();
						final Optional<IElementWrapper> maybeChildElement = Optional
								.ofNullable(el.getElement(childQName));
						element = maybeChildElement
								.orElse(MessageFlowUtils.createElement(document, childQName, xmlOrder));
					}
					if (nestedPropertyCollection.isErased()) {
						// remove the wrapper element
						if (element.getParent() != null) {
							element.getParent().removeChild(element);
						}
					} else {
						// Each wrapped collection whose name matches an allowed definition is
						// filled through that definition's child helper, using the map two levels
						// down (wrapper, then child) and the wrapper collection as the collection.
						for (final IReadOnlyPropertyCollection wrappedCollection : nestedPropertyCollection
								.getPropertyCollections()) {
							String wrappedCollectionName = wrappedCollection.getName();
							wrappedCollectionName = wrappedCollectionName.substring(1,
									wrappedCollectionName.indexOf(';'));
							NestedDefinition matchingDef = null;
							for (final NestedDefinition def : allowedDefinitions) {
								if (def.getId().equals(wrappedCollectionName)) {
									matchingDef = def;
									break;
								}
							}
							if (matchingDef == null) {
								continue;
							}
							final PropertyCollectionMap parentCollectionMap = propertyCollectionMap
									.getPropertyCollectionMap(nestedPropertyCollection.getName());
							editingModes.get(matchingDef.getId()).fillElement(element, node,
									parentCollectionMap.getPropertyCollectionMap(wrappedCollection.getName()),
									context, nestedPropertyCollection, handledElements);
							// The wrapper is kept only if filling left a child with the
							// definition's QName in it: a detached wrapper is then attached to el,
							// an attached one has its other definitions' children pruned. An empty
							// but attached wrapper is removed from el.
							final boolean hasParent = element.getParent() != null;
							final boolean shouldPreserveWrapper = !element.getChildElements(getQName(matchingDef))
									.isEmpty();
							if (shouldPreserveWrapper) {
								if (hasParent == false) {
									el.add(element);
								} else {
									deleteOtherChilds(element, nestedPropertyCollection, allowedDefinitions);
								}
							} else {
								if (hasParent) {
									el.removeChild(element);
								}
							}
						}
					}
				}
			}
		} else {
			// Attribute mode: write the attribute, then delete every allowed child element, or
			// every wrapper element, so the XML holds only the attribute form.
			handleAttributeValue(el, propertyCollectionMap);
			if (!needsWrapper()) {
				for (final NestedDefinition def : allowedDefinitions) {
					deleteMatchingElements(el, getQName(def));
				}
			} else {
				deleteMatchingElements(el, getWrapInQName());
			}
		}
	}

	protected void deleteOtherChilds(final IElementWrapper el, final IReadOnlyPropertyCollection collection,
			final List<NestedDefinition> allowedDefinitions) {
		for (final NestedDefinition def : allowedDefinitions) {
			boolean found = false;
			for (final IReadOnlyPropertyCollection wrappedCollection : collection.getPropertyCollections()) {
				String wrappedCollectionName = wrappedCollection.getName();
				wrappedCollectionName = wrappedCollectionName.substring(1, wrappedCollectionName.indexOf(';'));
				if (def.getId().equals(wrappedCollectionName)) {
					found = true;
					break;
				}
			}
			if (found == false) {
				deleteMatchingElements(el, getQName(def));
			}
		}
	}

	/**
	 * Re-queries the children after each removal and stops once none with that name remain; each
	 * removed child gets this helper's XML order first.
	 */
	protected void deleteMatchingElements(final IElementWrapper el, final QName elementName) {
		INodeListWrapper<IElementWrapper> childElements = el.getChildElements(elementName);
		while (!el.getChildElements(elementName).isEmpty()) {
			final IElementWrapper childElement = childElements.get(0);
			MessageFlowUtils.setElementXmlOrder(childElement, getXmlOrder());
			el.removeChild(childElement);
			childElements = el.getChildElements(elementName);
		}
	}

	/**
	 * Writes the attribute under saveAs when set, else under id; an erased property removes it.
	 */
	protected void handleAttributeValue(final IElementWrapper el, final PropertyCollectionMap propertyCollectionMap) {
		String propertyValue = propertyCollectionMap.getProperty(id, "");
		final boolean erased = Boolean
				.parseBoolean(propertyCollectionMap.getProperty("auxiliary;erased;" + id, Boolean.FALSE.toString()));
		final String attributeXmlName = saveAs != null ? saveAs : id;
		if (!erased) {
			if (converter != null) {
				propertyValue = converter.convertModelToXML(propertyValue);
			}
			// A non-empty value equal to the default (a null default counts as "") is removed
			// unless alwaysFill or fillWhenNotEmpty is set; example: value "5" with default 5
			// removes the attribute.
			if (propertyValue.length() > 0) {
				Object defaultValue = getDefaultValue();
				if (defaultValue == null) {
					defaultValue = "";
				}
				if (propertyValue.equals(defaultValue.toString()) && !alwaysFill() && !isFillWhenNotEmpty()) {
					el.removeAttribute(attributeXmlName);
				} else {
					el.addAttribute(attributeXmlName, propertyValue);
				}
			} else if (alwaysFill() && getDefaultValue() != null && !propertyCollectionMap.hasProperty(id)) {
				el.addAttribute(attributeXmlName, getDefaultValue().toString());
			} else if ((isRequired() && !isFillWhenNotEmpty()) || isAlwaysFillSimple()) {
				if (getDefaultValue() != null && !acceptsEmptyValue) {
					el.addAttribute(attributeXmlName, getDefaultValue().toString());
				} else {
					el.addAttribute(attributeXmlName, "");
				}
			}
		} else {
			el.removeAttribute(attributeXmlName);
		}
	}

	/**
	 * Scans children in document order and returns the collection for the first one matching any
	 * allowed definition, named from the definition id with suffix 0, or null when none matches;
	 * the definition's service must be a NestedComponentMeta or the cast fails.
	 */
	protected PropertyCollection generateProperty(final List<NestedDefinition> nestedElementsFor,
			final IElementWrapper rootElement) {
		for (final IElementWrapper childElement : rootElement.getChildElements()) {
			for (final NestedDefinition nestedDefinition : nestedElementsFor) {
				if (nestedDefinition.matches(childElement.getQName())) {
					final PropertyCollectionMap innerMap = new PropertyCollectionMap(childElement);
					final NestedComponentMeta service = (NestedComponentMeta) nestedDefinition
							.getService(AbstractComponentMeta.class);
					service.generate(childElement, innerMap);
					final PropertyCollection asPropertyCollection = innerMap.asPropertyCollection();
					final String value = PropertiesUtils.createCollectionIdWithSuffix(nestedDefinition.getId(), 0L);
					asPropertyCollection.setName(value);
					MessageFlowUtils.setElementXmlOrder(childElement, getXmlOrder());
					return asPropertyCollection;
				}
			}
		}
		return null;
	}

	@Override
	public void fromElementToProperties(final IElementWrapper muleModel, final PropertyCollectionMap ms) {
		// The inherited conversion runs first; if it stored a value under the id, the attribute
		// form wins and the mode is ATTR.
		super.fromElementToProperties(muleModel, ms);
		if (ms.hasProperty(getId())) {
			final Property propertyMode = new Property();
			propertyMode.setName(AUXILIARY_MODE + id);
			propertyMode.setValue(MODE_ATTR);
			ms.addProperty(propertyMode);
		} else {
			final List<NestedDefinition> nestedElementsFor = getAllowedDefinitions();
			INodeListWrapper<IElementWrapper> childElements = muleModel.getChildElements();
			PropertyCollectionMap parent = ms;
			// Only the first wrapper child is used; its children become the search list and its
			// map the parent. If no wrapper is found the search stays on the direct children of
			// muleModel and on ms.
			if (needsWrapper()) {
				final QName qName = getWrapInQName();
				for (final IElementWrapper element : childElements) {
					if (qName.equals(element.getQName())) {
						childElements = element.getChildElements();
						final PropertyCollectionMap map = new PropertyCollectionMap(element);
						final Property propertyMode = new Property();
						propertyMode.setName(AUXILIARY_MODE + id);
						propertyMode.setValue(MODE_CHILD);
						parent.addProperty(propertyMode);
						parent.addPropertyCollection(PropertiesUtils.createNewCollectionId(wrapIn), map);
						MessageFlowUtils.setElementXmlOrder(element, getXmlOrder());
						parent = map;
						break;
					}
				}
			}
			// Each matching child adds its own collection and CHILD marker, and matches at most
			// one definition because of the inner break.
			for (final IElementWrapper element : childElements) {
				for (final NestedDefinition d : nestedElementsFor) {
					if (d.matches(element.getQName())) {
						final AbstractComponentMeta service = (AbstractComponentMeta) d
								.getService(AbstractComponentMeta.class);
						final PropertyCollectionMap map = new PropertyCollectionMap(element);
						service.generate(element, map);
						final Property propertyMode = new Property();
						propertyMode.setName(AUXILIARY_MODE + id);
						propertyMode.setValue(MODE_CHILD);
						parent.addProperty(propertyMode);
						parent.addPropertyCollection(PropertiesUtils.createNewCollectionId(d.getId()), map);
						MessageFlowUtils.setElementXmlOrder(element, getXmlOrder());
						break;
					}
				}
			}
		}
	}

	/**
	 * Built fresh on every call from the module manager. With subtypes each type contributes every
	 * definition the manager returns for it; otherwise only exact matches, skipping unknown types.
	 * Stereotype matches are added only if not already in the list, and the result is sorted by
	 * definition name.
	 */
	public List<NestedDefinition> getAllowedDefinitions() {
		final List<NestedDefinition> nestedElementsFor = new ArrayList<>();
		final IMuleModuleManager moduleManager = MuleCorePlugin.getModuleManager();
		if (allowsSubTypes) {
			for (final String type : allowedElements) {
				nestedElementsFor.addAll(moduleManager.getNestedDefinitionFor(type));
			}
		} else {
			for (final String type : allowedElements) {
				final NestedDefinition nestedElement = moduleManager.getNestedDefinition(type);
				if (nestedElement != null) {
					nestedElementsFor.add(nestedElement);
				}
			}
		}
		getAllowedStereotypes().stream().forEach(stereotype -> {
			final List<NestedDefinition> collect = moduleManager.getNestedDefinitionFor(stereotype).stream()
					.filter(x -> !nestedElementsFor.contains(x)).collect(Collectors.toList());
			nestedElementsFor.addAll(collect);
		});
		return nestedElementsFor.stream().sorted(new NodeDefinitionNameComparator()).collect(Collectors.toList());
	}

	/**
	 * Rebuilds the whole editing mode map on each call, so the returned helper is a new instance
	 * every time.
	 */
	public AttributeHelper getChildHelperFor(final String caseId) {
		return getEditingModes().get(caseId);
	}

	public String getWrapIn() {
		return wrapIn;
	}

	public void setWrapIn(final String wrapIn) {
		this.wrapIn = wrapIn;
	}

	public boolean needsWrapper() {
		return StringUtils.isNotBlank(wrapIn);
	}

	/**
	 * One caption per allowed definition, in sorted order: the local part of its Mule element when
	 * present, otherwise its name.
	 */
	private List<String> getRequiredChildrenCaptions() {
		final List<String> result = new ArrayList<>();
		final List<NestedDefinition> allowedDefinitions = getAllowedDefinitions();
		allowedDefinitions.forEach(def -> {
			if (def.getMuleElement() != null) {
				result.add(def.getMuleElement().getLocalPart());
			}
			else {
				result.add(def.getName());
			}
		});

		return result;
	}

	private boolean hasAnyChildren(final IReadOnlyPropertyCollection property) {
		final List<NestedDefinition> allowedDefinitions = getAllowedDefinitions();
		final List<String> possibleChildrenName = allowedDefinitions.stream().map(def -> def.getId()).collect(Collectors.toList());
		final List<IReadOnlyPropertyCollection> childrenPropertyCollections = property.getPropertyCollections();
		for (final IReadOnlyPropertyCollection childPropertyCollection : childrenPropertyCollections) {
			final String childName = childPropertyCollection.getName();
			if (childName != null) {
				// A child collection counts when its name starts with '@' followed by an allowed
				// definition id.
				final Optional<String> exists = possibleChildrenName.stream().filter(possible -> childName.startsWith("@" + possible)).findAny();
				if (exists.isPresent()) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Only required properties are checked. With no REF and no GLOBAL mode only the children are
	 * checked, and only when inline is enabled; BEAN mode alone does not affect this branch.
	 */
	public void validateMultiWay(final IReadOnlyPropertyCollection propertyCollection, final IProblemReporter reporter,
			final DomainEditingModelObject pNode, final int number) {
		if (isRequired()) {
			final IDocumentElementNode node = pNode;
			if (!supportsExpressionMode() && !supportsGlobalMode()) {
				if (supportsInlineMode()) {
					final ChildrenValidation childrenValidation = validateChildren(propertyCollection, node);
					if (StringUtils.isNotBlank(childrenValidation.getMessage())) {
						reporter.accept(4, childrenValidation.getNode().getOffset(),
								evalEnd(childrenValidation.getNode()), childrenValidation.getMessage(), number);
					}
				}
			} else if (supportsInlineMode()) {
				final String attributeMessage = validateAttribute(propertyCollection);
				if (StringUtils.isBlank(attributeMessage)) {
					return;
				}
				final ChildrenValidation childrenValidation = validateChildren(propertyCollection, node);
				if (StringUtils.isBlank(childrenValidation.getMessage())) {
					return;
				}
				if (childrenValidation.getNode() != node) {
					reporter.accept(4, childrenValidation.getNode().getOffset(),
							evalEnd(childrenValidation.getNode()), childrenValidation.getMessage(), number);
				} else {
					reporter.accept(4, node.getOffset(), evalEnd(node),
							"To configure '" + getCaption() + "', attribute '" + getId() + "' or child element "
									+ getRequiredChildrenCaptions() + " needs to be specified",
							number);
				}
			} else {
				// Attribute modes only: a missing attribute is reported on the owning node.
				final String attributeMessage = validateAttribute(propertyCollection);
				if (StringUtils.isNotBlank(attributeMessage)) {
					reporter.accept(4, node.getOffset(), evalEnd(node), "Attribute '" + getId() + "' is required",
							number);
				}
			}
		}
	}

	/**
	 * Returns an empty message when the children are present. A missing wrapper is reported on
	 * node; a wrapper without allowed children is reported on node's first child node, or on node
	 * if it has none. The parameter is reassigned to the wrapper collection so the child check
	 * runs inside it.
	 */
	private ChildrenValidation validateChildren(IReadOnlyPropertyCollection propertyCollection,
			final IDocumentElementNode node) {
		final ChildrenValidation result = new ChildrenValidation();
		if (needsWrapper()) {
			final String wrapperCollectionPrefix = PropertiesUtils.createCollectionId(getWrapIn());
			final Optional<IReadOnlyPropertyCollection> wrapperCollection = PropertiesUtils
					.findPropertyCollectionWithNamePrefix(propertyCollection, wrapperCollectionPrefix);
			if (!wrapperCollection.isPresent()) {
				return result.withMessage("One of the following elements: " + getRequiredChildrenCaptions()
						+ " is required and must be wrapped in " + getWrapInQName().getLocalPart()).withNode(node);
			}
			propertyCollection = wrapperCollection.get();
			if (!hasAnyChildren(propertyCollection)) {
				final IDocumentElementNode[] childNodes = node.getChildNodes();
				return result.withMessage("One of the following elements: " + getRequiredChildrenCaptions()
						+ " is required").withNode(childNodes.length > 0 ? childNodes[0] : node);
			}
		} else if (!hasAnyChildren(propertyCollection)) {
			return result.withMessage("One of the following elements: " + getRequiredChildrenCaptions() + " is required")
					.withNode(node);
		}
		return result.withNode(node);
	}

	/**
	 * Callers only test whether the result is blank; validateMultiWay builds its own message text.
	 */
	private String validateAttribute(final IReadOnlyPropertyCollection propertyCollection) {
		if (!hasAttribute(propertyCollection)) {
			return "Attribute '" + getId() + "' is required";
		}
		return "";
	}

	/**
	 * Present means a property named like the id exists and either empty values are accepted or
	 * its value is not blank.
	 */
	private boolean hasAttribute(final IReadOnlyPropertyCollection propertyCollection) {
		final IReadOnlyProperty property = (IReadOnlyProperty) propertyCollection.getProperty(getId());
		if (property != null) {
			return acceptsEmptyValue || StringUtils.isNotBlank(property.getValue());
		}
		return false;
	}

	// End offset of the node's first line when it is an XML tag, otherwise of its whole text
	private static int evalEnd(final IDocumentElementNode node) {
		// Example: offset 10 with text "<a\nb" gives end 10 + 2 = 12; offset 10 with text "abc"
		// gives 13.
		final String s = node.toString();
		final int indexOfNewLine = s.indexOf('\n');
		final int start = node.getOffset();
		return start + (s.startsWith("<") && indexOfNewLine != -1 ? indexOfNewLine : s.length());
	}

	public String getDefaultType() {
		return defaultType;
	}

	public void setDefaultType(final String defaultType) {
		this.defaultType = defaultType;
	}

	/**
	 * Blank or null default type counts as none.
	 */
	public boolean hasDefaultType() {
		return StringUtils.isNotBlank(getDefaultType());
	}

	public Optional<String> getEmptyLabel() {
		return Optional.ofNullable(emptyLabel);
	}

	public void setEmptyLabel(final String emptyLabel) {
		this.emptyLabel = emptyLabel;
	}

	/**
	 * Result of validateChildren; an empty message means no problem, and the with methods return
	 * this so they can be chained.
	 */
	private static class ChildrenValidation {
		private String message = "";
		private IDocumentElementNode node;

		public ChildrenValidation withMessage(String message) {
			this.message = message;
			return this;
		}

		public ChildrenValidation withNode(IDocumentElementNode node) {
			this.node = node;
			return this;
		}

		public String getMessage() {
			return message;
		}

		public IDocumentElementNode getNode() {
			return node;
		}
	}

	public boolean supportsExpressionMode() {
		return isMode(EXPRESSION);
	}

	public boolean supportsBeanMode() {
		return isMode(BEAN);
	}

	public boolean supportsGlobalMode() {
		return isMode(GLOBAL);
	}

	public boolean supportsInlineMode() {
		return isMode(INLINE);
	}

	/**
	 * Mask test: with modes 3 (REF|GLOBAL), GLOBAL gives 3 & 2 = 2, so true; INLINE gives 3 & 4 =
	 * 0, so false.
	 */
	private boolean isMode(final int mode) {
		return (this.modes & mode) == mode;
	}


	/**
	 * A missing marker counts as NONE, so the result is false.
	 */
	public static boolean isMultiwayInChildMode(final PropertyCollectionMap properties, final String helperId) {
		final String modeProperty = AUXILIARY_MODE + helperId;
		final String mode = properties.getProperty(modeProperty, MODE_NONE);
		return MODE_CHILD.equals(mode);
	}

	/**
	 * With a wrapper this is only the wrapper's local name; otherwise one local name per allowed
	 * definition, in sorted order.
	 */
	public Collection<String> getXmlNames() {
		Collection<String> xmlNames;
		if (needsWrapper()) {
			xmlNames = Collections.singleton(getWrapInQName().getLocalPart());
		}
		else {
			xmlNames = getAllowedDefinitions().stream()
											.map(definition -> getQName(definition).getLocalPart())
											.collect(Collectors.toList());
		}
		return xmlNames;
	}

	public List<Stereotype> getAllowedStereotypes() {
		return allowedStereotypes;
	}

	public void setAllowedStereotypes(List<Stereotype> allowedStereotypes) {
		this.allowedStereotypes = allowedStereotypes;
	}

	/**
	 * Parsed with Boolean.parseBoolean, so it is true only when the attribute reads "true",
	 * ignoring case.
	 */
	public boolean isHideOnEmpty() {
		return this.hideOnEmpty;
	}

	public void setHideOnEmpty(boolean hideOnEmpty) {
		this.hideOnEmpty = hideOnEmpty;
	}
}
