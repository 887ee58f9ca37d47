/*
 * AttributeGroup holds an ordered map of attribute helpers keyed by id. The add* factory methods
 * build a typed helper, set its caption, description and defaults, and register it through add.
 * Between startGeneratingComposite and finishGeneratingComposite, add parks the helper in
 * lastHelper instead of the map, and getGeneratedCompositePart hands it out once. Helpers are
 * narrowed by version before output: generate uses the project's server version, while fillElement
 * uses the transform context and also sorts the helpers into XML schema order. merge, copy and the
 * remove methods reshape the helper set.
 */
package org.mule.tooling.ui.modules.core.widgets.meta;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.dom.IAttributeWrapper;
import org.mule.tooling.core.dom.IElementWrapper;
import org.mule.tooling.core.generator.IFlowTransformerContext;
import org.mule.tooling.core.generator.IModelGenerator;
import org.mule.tooling.core.utils.ExpressionUtils;
import org.mule.tooling.model.messageflow.IMessageFlowNode;
import org.mule.tooling.model.messageflow.IReadOnlyProperty;
import org.mule.tooling.model.messageflow.IReadOnlyPropertyCollection;
import org.mule.tooling.model.messageflow.MessageFlowEntity;
import org.mule.tooling.model.messageflow.decorator.PropertyCollectionMap;
import org.mule.tooling.ui.modules.core.widgets.AttributeContext;
import org.mule.tooling.ui.modules.core.widgets.IContentProposalProviderFactory;
import org.mule.tooling.ui.modules.core.widgets.IValidator;
import org.osgi.framework.Version;

public class AttributeGroup extends MetaDescriptionEntry implements IModelGenerator {
    /**
     * Keyed by helper id in insertion order, which is the order helpers are read, merged and
     * listed. Adding a helper with an existing id replaces it in its original slot.
     */
    private LinkedHashMap<String, AttributeHelper> attrHelpersMap = new LinkedHashMap<String, AttributeHelper>();

    /**
     * Holds only the last helper added while generatingComposite is true; a second add in that
     * mode overwrites the first before it is fetched.
     */
    private AttributeHelper lastHelper = null;

    private boolean collapsable = false; 
    
	public AttributeGroup(String caption) {
		setCaption(caption);
	}

	public AttributeHelper addStringHelper(String id, String caption, String description, boolean required,
	    IValidator validator, IContentProposalProviderFactory provider) {
		// The validator and proposal provider are assigned straight to the helper's fields.
		AttributeHelper hp = new AttributeHelper(id, String.class, required);
		hp.setCaption(caption);
		hp.setDescription(description);
		hp.validator = validator;
		hp.proposalProvider = provider;
		add(hp);
		return hp;
	}

    public AttributeHelper addPasswordStringHelper(String id, String caption,
                                                   String description, boolean required, IValidator validator, IContentProposalProviderFactory provider) {
        AttributeHelper hp = new PasswordAttributeHelper(id, String.class, required);
        hp.setCaption(caption);
        hp.setDescription(description);
        hp.validator = validator;
        hp.proposalProvider = provider;
        add(hp);
        return hp;
    }
    
	public LinkedHashMap<String, AttributeHelper> getAttrHelpersMap() {
		return attrHelpersMap;
	}

	public BooleanAttributeHelper addBooleanHelper(String id, String caption, String description,
	    Boolean defaultValue) {
		return addBooleanHelper(id, caption, description, defaultValue, false);
	}

	public BooleanAttributeHelper addBooleanHelper(String id, String caption, String description,
	    Boolean defaultValue, boolean isNegative) {
		// Boolean helpers are always created as not required; this method takes no required flag.
		BooleanAttributeHelper hp = new BooleanAttributeHelper(id, Boolean.class, false);
		hp.setCaption(caption);
		hp.validator = new IValidator() {

			@Override
			public String validate(Object value, AttributeContext attributeContext, AttributeHelper attributeHelper) {
				// Returning null means valid, so null and empty input pass. Only the exact
				// lowercase strings "true" and "false" are accepted directly. A value such as
				// "True" passes only if ExpressionUtils recognises it as an expression or
				// property; otherwise the error message is returned.
				if (value != null && value.toString().length() != 0) {
					if (value.toString().equals("true") || value.toString().equals("false")) {
						return null;
					} else {
						if (ExpressionUtils.isExpressionOrProperty(value.toString())){
							return null;
						}
						return "boolean value or expression is expected";
					}
				}
				return null;
			}
		};
		hp.setDefaultValue(defaultValue);
		hp.setDescription(description);
		hp.setNegative(isNegative);
		add(hp);
		return hp;
	}

	public IntegerAttributeHelper addIntHelper(String id, String caption, String description, boolean required,
	    String defaultValueStr, String javaType, String min, String max, String step) {
		// Default, min, max and step arrive as strings; turning them into numbers is left to
		// IntegerAttributeHelper.
		IntegerAttributeHelper hp = new IntegerAttributeHelper(id, Integer.class, required, javaType, min, max, step,
		    defaultValueStr);
		hp.setCaption(caption);
		hp.setDescription(description);
		add(hp);
		return hp;
	}

	public DateTimeAttributeHelper addDateTimeHelper(String id, String caption, String description, boolean required,
	    DateTimeAttributeHelper.InputType inputType, String outputFormat) {
		DateTimeAttributeHelper h = new DateTimeAttributeHelper(id, Date.class, required);
		h.setCaption(caption);
		h.setDescription(description);
		h.setInputType(inputType);
		h.setOutputFormat(outputFormat);
		add(h);
		return h;
	}

	public LongAttributeHelper addLongHelper(String id, String caption, String description, boolean required,
	    Long defaultValue, long min, long max, long step) {
		LongAttributeHelper hp = new LongAttributeHelper(id, Integer.class, required);
		hp.setCaption(caption);
		hp.setDefaultValue(defaultValue);
		hp.setDescription(description);
		hp.setMin(min);
		hp.setMax(max);
		hp.setStep(step);
		add(hp);
		return hp;
	}

	public TimeAttributeHelper addTimeHelper(String id, String caption, String description, boolean required, Integer defaultValue, int min,
	                                         int max, boolean isShowMilliseconds) {
		TimeAttributeHelper hp = new TimeAttributeHelper(id, Integer.class, required);
		hp.setCaption(caption);
		hp.setDefaultValue(defaultValue);
		hp.setDescription(description);
		hp.setMin(min);
		hp.setMax(max);
		hp.setShowMilliseconds(isShowMilliseconds);
		add(hp);
		return hp;
	}

	public AttributeHelper addEnumHelper(String id, String caption, boolean required, String description,
	    String defaultValue, boolean isAutoSort, Collection<EnumOption> options,
	    boolean isRadio, boolean isH, boolean removeEmptyOption) {
		AttributeHelper hp = null;
		// isRadio chooses the widget: radio buttons, laid out horizontally when isH is true, or a
		// drop-down EnumHelper. removeEmptyOption is passed on only in the EnumHelper branch.
		if (isRadio) {
			RadioButtonsAtr r = new RadioButtonsAtr(id, String.class, required, isAutoSort, options);
			r.setHorizontal(isH);
			hp = r;
		} else {
			hp = new EnumHelper(id, String.class, required, isAutoSort, options, removeEmptyOption);
		}
		hp.setCaption(caption);
		hp.setDefaultValue(defaultValue);
		hp.setDescription(description);
		add(hp);
		return hp;
	}

  public AttributeHelper addEnumHelper(String id, String caption, boolean required, String description,
      String defaultValue, boolean isAutoSort, Collection<EnumOption> options,
      boolean isRadio, boolean isH) {
    // Same as the full overload with removeEmptyOption set to false.
    return addEnumHelper(id, caption, required, description, defaultValue, isAutoSort, options, isRadio, isH, false);
  }

  public SetAttributeHelper addSetHelper
      (String id, String caption, boolean required, String description, List<EnumOption> options, Sort sortMethod, String delimiter) {
    SetAttributeHelper setHelper = new SetAttributeHelper(id, Set.class, required, options);
    setHelper.setCaption(caption);
    setHelper.setDescription(description);
    // The options are ordered with EnumOption.sortOptions before they are set on the helper.
    EnumOption.sortOptions(options, sortMethod);
    setHelper.setOptions(options);
    setHelper.setDelimiter(delimiter);
    add(setHelper);
    return setHelper;
  }

	public void add(AttributeHelper hp) {
		// In composite mode the helper is not registered in the map at all. It can only be reached
		// through getGeneratedCompositePart until the next add replaces it.
		if (generatingComposite) {
			lastHelper = hp;
		} else {
			attrHelpersMap.put(hp.getId(), hp);
		}
	}

	protected void fromPropertiesToElement(org.mule.tooling.model.messageflow.decorator.PropertyCollectionMap map,
	    org.mule.tooling.core.dom.IElementWrapper element) {
		for (AttributeHelper h : attrHelpersMap.values()) {
			h.fromPropertiesToElement(map, element);
		}
	}

	protected void fromElementToProperties(org.mule.tooling.core.dom.IElementWrapper element,
	    org.mule.tooling.model.messageflow.decorator.PropertyCollectionMap map) {
		for (AttributeHelper h : attrHelpersMap.values()) {
			h.fromElementToProperties(element, map);
		}
	}

	@Override
	public void generate(IElementWrapper element, MessageFlowEntity messageFlowEntity) {

		// Get the current Mule version
		Version currentVersion = new Version(MuleCorePlugin.getDesignContext().getMuleProject().getServerDefinition().getVersion());
		
		// Get all filtered attributes
		for (final AttributeHelper ah : getAttributes(currentVersion)) {			
			ah.generate(element, messageFlowEntity);
		}
	}
	
	/**
	 * Return the attributes to be generated filtered by current Mule version
	 * @param currentVersion
	 *         The Mule version that should be considered to avoid generation some attributes
	 * @return
	 *         A list with all the filtered attribute helper accordingly to current version of Mule ESB
	 */
	public List<AttributeHelper> getAttributes(Version currentVersion) {
		// A fresh list is returned, so callers can change it without touching the helper map.
		List<AttributeHelper> result = new ArrayList<AttributeHelper>();

		Collection<AttributeHelper> attributeHelpers = getAttrHelpersMap().values();
		Collection<AttributeHelper> filteredHelpers = VersionFilter.getInstance().filter(attributeHelpers, currentVersion);
		for (AttributeHelper attributeHelper : filteredHelpers) {
			result.add(attributeHelper);
		}
		return result;
	}

	public void fillElement(IElementWrapper el, IMessageFlowNode node, PropertyCollectionMap propertyCollectionMap,
	                        IFlowTransformerContext context, IReadOnlyPropertyCollection properties, HashSet<String> handledElements) {
		// This path filters against the transform context, unlike generate, which uses the
		// project's server version.
		Collection<AttributeHelper> filteredHelpers = getFilteredHelpers(context);
		//Copy the collection to be able to sort it, and sort to get the attributes ordened according to the XML schema.
		List<AttributeHelper> helpers = new ArrayList<AttributeHelper>(filteredHelpers.size());
		helpers.addAll(filteredHelpers);
		// Collections.sort is stable, so helpers the comparator ranks equal keep their map order.
		Collections.sort(helpers, new XmlOrderComparator());
		for (AttributeHelper attributeHelper : helpers) {
			// Every helper receives the same handledElements set that the category shares across
			// groups.
			attributeHelper.fillElement(el, node, propertyCollectionMap, context, properties, handledElements);	
		}
	}

	public Collection<AttributeHelper> getFilteredHelpers(IFlowTransformerContext context) {
		Collection<AttributeHelper> attributeHelpers = attrHelpersMap.values();
		return VersionFilter.getInstance().filter(attributeHelpers, context);
	}

	/**
	 * The incoming group wins on shared ids, the reverse of AttributeCategory.merge, which keeps
	 * its own group. Incoming helpers come first in their order, then own helpers with new ids.
	 * Example: own {a,b} merged with incoming {b',c} gives {b',c,a}. Only the helper map changes;
	 * caption and other settings stay as they were.
	 */
	public void merge(AttributeGroup attributeGroup) {
		LinkedHashMap<String, AttributeHelper> newMap = new LinkedHashMap<String, AttributeHelper>();
		for (AttributeHelper m : attributeGroup.attrHelpersMap.values()) {
			newMap.put(m.getId(), m);
		}
		for (Map.Entry<String, AttributeHelper> entry : attrHelpersMap.entrySet()) {
			if (!newMap.containsKey(entry.getKey())) {
				newMap.put(entry.getKey(), entry.getValue());
			}
		}
		attrHelpersMap = newMap;
	}

	public void remove(String id) {
		// Removing an id that is absent does nothing.
		attrHelpersMap.remove(id);
	}

	public void removeAll(Collection<String> ids) {
		for (String s : ids) {
			// Every listed id ends up removed, "httpLabel" included, and ids that are absent are
			// ignored.
			if (s.equals("httpLabel")) {
				AttributeHelper removedHelper = attrHelpersMap.remove(s);
				if (removedHelper != null) continue;
			}
			attrHelpersMap.remove(s);
		}
	}

	public Collection<AttributeHelper> elements() {
		// This is a live view of the current map. merge replaces the map, so a view taken before a
		// merge keeps showing the old helpers.
		return attrHelpersMap.values();
	}

	public AttributeGroup copy() {
		// Only the map is new; the helper instances are shared with this group, so changing a
		// helper affects both groups. Collapsable, collapsed, controlledBy and composite state are
		// not copied.
		AttributeGroup gs = new AttributeGroup(caption);
		gs.setRange(getRange());
		gs.setEEOnly(isEEOnly());
		gs.setDescription(description);
		gs.id = id;
		gs.mode = mode;
		gs.setTopAnchor(getTopAnchor());
		gs.setBottomAnchor(getBottomAnchor());
		LinkedHashMap<String, AttributeHelper> map2 = attrHelpersMap;
		for (Map.Entry<String, AttributeHelper> entry : map2.entrySet()) {
			gs.attrHelpersMap.put(entry.getKey(), entry.getValue());
		}
		return gs;
	}

	public int size() {
		return attrHelpersMap.size();
	}

	/**
	 * Turned on and off only by startGeneratingComposite and finishGeneratingComposite; while
	 * true, add diverts helpers to lastHelper.
	 */
	private boolean generatingComposite = false;

	private String controlled;

	private boolean defaultCollapsed;

	public void setControlledBy(String attribute) {
		// Null or empty input leaves any earlier controlling attribute in place, so this can set a
		// value but never clear it.
		if (attribute != null && !(attribute.length() <= 0)) controlled = attribute;
	}

	public String getControlledBy() {
		return controlled;
	}

	public ButtonAttributeHelper addActionHelper(String name, String attribute,
                                                 String decription, boolean required, Object object,
                                                 Object object2) {
		// name becomes the helper id and attribute becomes its caption.
		ButtonAttributeHelper hp = new ButtonAttributeHelper(name, String.class, required);
		hp.setCaption(attribute);
		hp.setDescription(decription);
		add(hp);
		return hp;
	}

	public DoubleAttributeHelper addDoubleHelper(String id, String caption, String description, boolean required,
                                                 Double defaultValue, double min, double max, double step) {
        DoubleAttributeHelper hp = new DoubleAttributeHelper(id, Double.class, required);
        hp.setCaption(caption);
        hp.setDefaultValue(defaultValue);
        hp.setDescription(description);
        hp.setMin(min);
        hp.setMax(max);
        hp.setStep(step);
        add(hp);
        return hp;
	}

	public void startGeneratingComposite() {
		// From here until finishGeneratingComposite, each add is held back from the map. Call
		// getGeneratedCompositePart after each add, or the next add overwrites it.
		generatingComposite = true;
	}

	public void finishGeneratingComposite() {
		generatingComposite = false;
	}

	public AttributeHelper getGeneratedCompositePart() {
		// Hands out the parked helper and clears it, so a second call without another add returns
		// null.
		AttributeHelper result = lastHelper;
		lastHelper = null;
		return result;
	}

	public boolean isWellKnownAttribute(IAttributeWrapper attribute) {
		// Stops at the first helper that recognises the attribute; an empty group returns false.
		for (AttributeHelper helper : attrHelpersMap.values()) {
			if (helper.isWellKnownAttribute(attribute)) {
				return true;
			}
		}

		return false;
	}

	public boolean isWellKnownProperty(IReadOnlyProperty property, Version version) {		
		for (AttributeHelper helper : attrHelpersMap.values()) {
			if (helper.isWellKnownProperty(property, version)) {
				return true;
			}
		}

		return false;
	}

    public AttributeHelper addResourceAttributeHelper(String name,
                                                      String attribute, String decription, boolean required,
                                                      String containerLevelValue, String resourceTypeValue,
                                                      String initialPatternValue, IValidator validator) {
        // Name and caption go to the constructor together with the resource settings and
        // validator; only the description is set afterwards.
        AttributeHelper hp = new ResourceAttributeHelper(name, attribute, String.class, required,
                containerLevelValue, resourceTypeValue, initialPatternValue, validator);
        hp.setDescription(decription);
        add(hp);
        return hp;
    }

    public boolean isCollapsable() {
        return collapsable;
    }

    public void setCollapsable(boolean collapsable) {
        this.collapsable = collapsable;
    }

	/**
	 * Reports the group's initial collapsed state, which is stored apart from whether it can
	 * collapse at all.
	 */
	public boolean isCollapsed() {
        return defaultCollapsed;
    }

	public void setCollapsed(boolean isCollapsedByDefault) {
        this.defaultCollapsed = isCollapsedByDefault;
    }

}
