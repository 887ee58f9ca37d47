/*
 * Checks a component's property map against groups of alternative attribute names and returns
 * either an error message or the OK message. Groups are added one comma-separated string at a
 * time, each becoming an ordered set, and validate then either hands off to a message provider
 * built from a custom class or counts how many groups are satisfied. In exclusive mode more than
 * one satisfied group is an error, and none is an error only when the required flag is set. In
 * non-exclusive mode with the flag set, at least one group must be fully present. A member counts
 * as present after it is resolved through the meta's multiway helpers and saveAs mapping, and the
 * resolved name is then looked up as an attribute value or a child element.
 */
package org.mule.tooling.ui.modules.core.widgets.meta;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.module.Artifact;
import org.mule.tooling.core.validation.Message;
import org.mule.tooling.core.validation.MessageBuilder;
import org.mule.tooling.core.validation.ValidationConstants;
import org.mule.tooling.model.messageflow.decorator.PropertyCollectionMap;
import org.mule.tooling.model.messageflow.util.PropertiesUtils;

/**
 * Represents a group of attributes which are somehow required. There are two approaches: either attribute A or attribute B
 * or ...(exclusive attibutes) or attribute A unless attribute B or attribute C(and/or) and so on. Another configuration works like that:
 * name or schedulingStrategy <br/>
 */
public class AttributeGroupRequirement
{
    /**
     * Each entry is one alternative group. LinkedHashSet keeps the listed order for error text and
     * drops a name repeated within one group.
     */
    protected List<LinkedHashSet<String>> requiredAttrs = new ArrayList<LinkedHashSet<String>>();
    /**
     * When non-null, validate skips every group check and returns whatever the provider built from
     * this class name reports.
     */
    protected String customClass;
    /**
     * Replaces the generated text in getErrorMessage but never changes whether an error is raised.
     */
    protected String customMessage;
    private Artifact muleArtifact;
    /**
     * Created on the first validate that has a custom class, then reused for later calls.
     */
    IMessageProvider provider;
    /**
     * Must be set before group checks run, because name resolution and the boolean and enum checks
     * all read attribute definitions from it.
     */
    AbstractComponentMeta meta;

    boolean exclusive = true;

    @SuppressWarnings("unchecked")
    public String getCustomMessage()
    {
        return customMessage;
    }

    @SuppressWarnings("unchecked")
    public void setCustomMessage(String customMessage)
    {
        this.customMessage = customMessage;
    }

    @SuppressWarnings("unchecked")
    public String getCustomClass()
    {
        return customClass;
    }

    public AttributeGroupRequirement(Artifact muleArtifact)
    {
        this.muleArtifact = muleArtifact;
    }

    @SuppressWarnings("unchecked")
    public void setCustomClass(String customClass)
    {
        this.customClass = customClass;
    }

    @SuppressWarnings("unchecked")
    public void addRequiredAttrsAlternative(String attrs)
    {
        // Example: " a, b ,,c" gives the group [a, b, c]. Blank pieces are dropped, so an
        // all-blank string adds an empty group, which validRequired always treats as satisfied.
        LinkedHashSet<String> altToAdd = new LinkedHashSet<String>();
        for (String alt : attrs.split(","))
        {
            String toAplit = alt.trim();
            if (toAplit.length() > 0)
            {
                altToAdd.add(toAplit);
            }
        }
        requiredAttrs.add(altToAdd);
    }

    public AbstractComponentMeta getMeta()
    {
        return meta;
    }

    @SuppressWarnings("unchecked")
    public void setMeta(AbstractComponentMeta meta)
    {
        this.meta = meta;
    }

    /**
     * @return true if only ONE of the attributes group is allowed. If allow more than one uncomplete set, must set this to FALSE.
     */
    @SuppressWarnings("unchecked")
    public boolean isExclusive()
    {
        return exclusive;
    }

    /**
     * @param exclusive true if only ONE of the attributes/group is allowed
     */
    @SuppressWarnings("unchecked")
    public void setExclusive(boolean exclusive)
    {
        this.exclusive = exclusive;
    }
    public Message validate(PropertyCollectionMap properties)
    {
        if (customClass != null)
        {
            if (provider == null)
            {
                try
                {
                    // The artifact resolves the class name and creates the instance; a failure
                    // here is only logged.
                    provider = (IMessageProvider) muleArtifact.newInstance(customClass);
                }
                catch (Exception e)
                {
                    MuleCorePlugin.logError("fail loading: " + customClass, e);
                }
            }
            return provider.getMessage(properties);
        }
        else
        {
            if(exclusive) {
                // A group counts when every member, after resolution, is present. Example: groups
                // [a] and [b, c] with a and b set but c empty give a count of 1, which passes.
                long requiredPresents = requiredAttrs.stream().filter(required -> validRequired(properties, required)).count();

                // Zero satisfied groups is accepted unless setRequired(true) was called; required
                // defaults to false.
                if(requiredPresents == 0 && required) {
                    return getErrorMessage(formAtLeastOneErrorMessage());
                } else if(requiredPresents > 1) {
                    return getErrorMessage(formTooManyErrorMessage());
                }
            } else if(required) {
                // Passes if any one group has all members present, checking each member on its
                // own; several complete groups are allowed here. Nothing is checked when required
                // is false.
                boolean requiredCompleted = requiredAttrs.stream().anyMatch(requiredSet -> requiredSet.stream().allMatch(required -> validRequired(properties, Collections.singleton(required))));

                if(!requiredCompleted) {
                    StringBuilder errorMessageBuilder = new StringBuilder();
                    addMessage(errorMessageBuilder);
                    return getErrorMessage(errorMessageBuilder.toString());
                }
            }
        }
        // Also reached in exclusive mode with exactly one satisfied group, or with none when
        // required is false.
        return ValidationConstants.MESSAGE_OK;
    }

    private Message getErrorMessage(String message) {
        if(customMessage != null) {
            message = customMessage;
        }

        return MessageBuilder.newErrorMessage(message).build();
    }

    private boolean validRequired(PropertyCollectionMap properties, Set<String> allRequired) {
        // A member that resolves to several XML names needs all of them present, each either as an
        // attribute with an accepted value or as a child element. An empty set yields true.
        return allRequired.stream()
                .flatMap(required -> getXMLNames(required, properties).stream())
                .allMatch(xmlName ->
                        isAttribute(xmlName, properties) || PropertiesUtils.isChildElement(xmlName, properties)
                        );
    }

    private Collection<String> getXMLNames(String required, PropertyCollectionMap properties) {
        // A multiway helper whose id equals the name and which is in child mode expands the name
        // into its XML names; this takes precedence over the saveAs lookup.
        Set<MultiWayHelper> multiwayHelpers = meta.getMultiwayHelpers();
        for(MultiWayHelper multiWayHelper : multiwayHelpers) {
            String helperId = multiWayHelper.getId();
            if(required.equals(helperId) && MultiWayHelper.isMultiwayInChildMode(properties, helperId)) {
                return multiWayHelper.getXmlNames();
            }
        }
        final AttributeHelper attribute = meta.getAttribute(required);
        if(attribute != null) {
            // For an attribute with a saveAs key, a non-blank property stored under that key names
            // the entry to test instead. Example: saveAs "x" holding "y" makes the check look for
            // "y".
            String saveAs = attribute.getSaveAs();
            if(StringUtils.isNotBlank(saveAs)) {
                String property = properties.getProperty(saveAs, null);
                if(StringUtils.isNotBlank(property)) {
                    return Collections.singleton(property);
                }
            }
        }
        return Collections.singleton(required);
    }

    private boolean hasValidValue(String required, String value) {
        final AttributeHelper attribute = meta.getAttribute(required);
        // Attributes that accept empty values pass even when the value is blank or null, which
        // leaves presence to the hasProperty check in isAttribute.
        return attribute != null && attribute.isAcceptsEmptyValue() ? true : StringUtils.isNotBlank(value);
    }

    private boolean isAttribute(String required, PropertyCollectionMap properties) {
        final String property = properties.getProperty(required, null);
        final boolean validValue = hasValidValue(required, property);
        final boolean booleanWithoutValue = isBooleanWithoutValue(required, property);
        final boolean enumWithoutValue = isEnumWithoutValue(required, property);

        // The property must exist, hold an accepted value, and not be a boolean at its default or
        // an enum left empty; such fields do not satisfy a group.
        if (properties.hasProperty(required) &&
                validValue &&
                !booleanWithoutValue &&
                !enumWithoutValue) {
            return true;
        } else{
            return false;
        }
    }

    private boolean isBooleanWithoutValue(String attrName, String currentValue)
    {
      final AttributeHelper attribute = meta.getAttribute(attrName);
      if (attribute instanceof BooleanAttributeHelper)
      {
        BooleanAttributeHelper boolAttr = (BooleanAttributeHelper) attribute;
        // Fields flagged to always be filled count as set whatever their value.
        if (boolAttr.isAlwaysFillSimple() || boolAttr.isAlwaysFill())
        {
          return false;
        }
        String defaultValue = boolAttr.getDefaultValue() != null ? boolAttr.getDefaultValue().toString() : null;
        // Example: with default "true", the value "true" counts as unset; with a null or blank
        // default, "false" in any case counts as unset.
        return (defaultValue != null && defaultValue.equals(currentValue)) ||
               (StringUtils.isBlank(defaultValue) && "false".equalsIgnoreCase(currentValue));
      }
      return false;
    }

    private boolean isEnumWithoutValue(String attrName, String currentValue)
    {
      final AttributeHelper attribute = meta.getAttribute(attrName);
      if (attribute instanceof EnumHelper)
      {
        EnumHelper enumAttr = (EnumHelper) attribute;
        if (enumAttr.isAlwaysFillSimple() || enumAttr.isAlwaysFill())
        {
          return false;
        }
        // Only null or the empty string counts as unset; a whitespace value counts as set.
        return (currentValue == null || "".equals(currentValue));
      }
      return false;
    }

    private String formAtLeastOneErrorMessage() {
      StringBuilder bld = new StringBuilder();
      bld.append("One of the following fields must be set ");
      // Example result: "One of the following fields must be set [a], [b, c] (all of them are
      // empty)".
      addMessageExclusize(bld);
      bld.append(" (all of them are empty)");
      return bld.toString();
    }

    private String formTooManyErrorMessage() {
      StringBuilder bld = new StringBuilder();
      bld.append("Fields sets ");
      addMessageExclusize(bld);
      // Example result: "Fields sets [a], [b] are mutually exclusive."
      bld.append(" are mutually exclusive.");
      return bld.toString();
    }

    protected void addMessage(StringBuilder errorMessageBuilder)
    {
        // Used for non-exclusive failures; each set prints through toString, so groups [a] and [b,
        // c] give "[a] or [b, c]".
        errorMessageBuilder.append(StringUtils.join(requiredAttrs, " or "));
    }

    protected void addMessageExclusize(StringBuilder errorMessageBuilder)
    {
        int i = 0;
        for (LinkedHashSet<String> set : requiredAttrs)
        {
          errorMessageBuilder.append(set.toString());
          // Adds a separator after every group except the last.
          if (i != requiredAttrs.size() - 1)
          {
            errorMessageBuilder.append(", ");
          }
          i++;
        }
    }

    @SuppressWarnings("unchecked")
    public List<LinkedHashSet<String>> getRequiredAttrs()
    {
        // Returns the live list, so changes made by callers alter what validate checks.
        return requiredAttrs;
    }

    @SuppressWarnings("unchecked")
    public static boolean accepted(AbstractComponentMeta meta, Set<String> set, PropertyCollectionMap properties)
    {
        // Passes only if every member has a non-blank value and no attribute known to meta has a
        // non-empty default. A member with a default fails the set even when a value is present,
        // and an empty set returns true.
        for (String s : set)
        {
            String property = properties.getProperty(s, null);
            if (property == null || property.trim().length() == 0)
            {
                return false;
            }
            AttributeHelper attribute = meta.getAttribute(s);
            if (attribute != null)
            {
                Object defaultValue = attribute.getDefaultValue();
                boolean hasDefaultValue = defaultValue != null && defaultValue.toString().length() > 0;
                if (hasDefaultValue)
                {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Only stored and exposed here; validate does not read it.
     */
    private boolean requiredForDataSense;

    public void setRequiredForDataSense(boolean required)
    {
        this.requiredForDataSense = required;
    }

    public boolean requiredForDataSense()
    {
        return requiredForDataSense;
    }

    /**
     * Read by validate to decide whether zero satisfied groups is an error.
     */
    private boolean required;

    public void setRequired(boolean required)
    {
        this.required = required;
    }
}
