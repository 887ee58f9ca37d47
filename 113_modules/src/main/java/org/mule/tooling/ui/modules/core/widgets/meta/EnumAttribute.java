/*
 * Describes an attribute whose value is chosen from a collection of options, each holding a value
 * string and a name string. The options field drives two things: the content-assist proposals
 * built in initialize and the option check returned by getValidator. Both read the field at the
 * moment they run, so replacing it with setOptions changes later proposals and checks. The other
 * members are stored flags with accessors: auto sort, custom values, the empty option, radio
 * group, horizontal layout and label display.
 */
package org.mule.tooling.ui.modules.core.widgets.meta;

import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.eclipse.jface.fieldassist.ContentProposalAdapter;
import org.eclipse.jface.fieldassist.IContentProposalProvider;
import org.eclipse.jface.fieldassist.SimpleContentProposalProvider;
import org.mule.tooling.core.dom.IElementWrapper;
import org.mule.tooling.model.messageflow.MessageFlowEntity;
import org.mule.tooling.ui.modules.core.widgets.AttributeContext;
import org.mule.tooling.ui.modules.core.widgets.IContentProposalProviderFactory;
import org.mule.tooling.ui.modules.core.widgets.IValidator;

public class EnumAttribute extends AttributeHelper
{
    /**
     * One selectable entry. value is the string offered as a proposal and compared by the
     * validator. versions is an extra string that equals and hashCode ignore.
     */
    public static class Option
    {
        public final String value;
        public final String name;
        protected String versions;

        public String getVersions()
        {
            return this.versions;
        }

        public void setVersions(String versions)
        {
            this.versions = versions;
        }

        public Option(String value, String name)
        {
            this.value = value;
            this.name = name;
        }

        /**
         * Uses the same text for both value and name, so Option("a") equals Option("a", "a").
         */
        public Option(String text)
        {
            value = text;
            name = text;
        }

        /**
         * Combines name and then value with the usual multiplier of 31, counting null as 0. It
         * uses the same two fields that equals compares, so equal options hash alike.
         */
        @Override
        public int hashCode()
        {
            final int prime = 31;
            int result = 1;
            result = prime * result + ((name == null) ? 0 : name.hashCode());
            result = prime * result + ((value == null) ? 0 : value.hashCode());
            return result;
        }

        /**
         * Two options are equal only when they have the exact same runtime class and equal name
         * and value. A null field matches only another null.
         */
        @Override
        public boolean equals(Object obj)
        {
            if (this == obj)
            {
            return true;
            }
            if (obj == null)
            {
            return false;
            }
            if (getClass() != obj.getClass())
            {
            return false;
            }
            Option other = (Option)obj;
            if (name == null)
            {
                if (other.name != null)
                {
                return false;
                }
            }
            else
                if (!name.equals(other.name))
                {
                return false;
                }
            if (value == null)
            {
                if (other.value != null)
                {
                return false;
                }
            }
            else
                if (!value.equals(other.value))
                {
                return false;
                }
            return true;
        }

        /**
         * Sorts the list in place by value. NONE leaves the order unchanged, ASC uses natural
         * string order, and any other mode sorts descending. For values b, a, c, ASC gives a, b, c
         * and the other modes give c, b, a.
         */
        public static void sortOptions(List<Option> options, ModeAttribute.Sort sortMethod)
        {
            if (sortMethod == ModeAttribute.Sort.NONE)
            {
                return;
            }
            Comparator<Option> comparator = sortMethod == ModeAttribute.Sort.ASC ? new Comparator<Option>()
            {
                @Override
                public int compare(Option lhs, Option rhs)
                {
                    return lhs.value.compareTo(rhs.value);
                }
            } : new Comparator<Option>()
            {
                @Override
                public int compare(Option lhs, Option rhs)
                {
                    return rhs.value.compareTo(lhs.value);
                }
            };
            Collections.sort(options, comparator);
        }
    }

    public boolean isAutoSort()
    {
        return autoSort;
    }

    public void setAutoSort(boolean adutoSort)
    {
        this.autoSort = adutoSort;
    }

    public Collection<Option> getOptions()
    {
        return options;
    }

    public void setOptions(Collection<Option> options)
    {
        this.options = options;
    }

    private Collection<Option> options;

    private boolean autoSort;

    public EnumAttribute(String id, Class<?> type, boolean required, boolean autoSort, Collection<Option> options)
    {
        super(id, type, required);
        initialize(autoSort, options);
    }

    /**
     * Differs from the other constructor only in setting removeEmptyOption afterwards. initialize
     * never touches that flag, and the other constructor leaves it false.
     */
    public EnumAttribute(String id, Class<?> type, boolean required, boolean autoSort, Collection<Option> options, boolean removeEmptyOption)
    {
        super(id, type, required);
        initialize(autoSort, options);
        this.removeEmptyOption = removeEmptyOption;
    }

    /**
     * Shared by both constructors. It stores the options and sort flag, then installs a proposal
     * factory in the inherited proposalProvider field.
     */
    private void initialize(boolean autoSort, Collection<Option> options)
    {
        this.options = options;
        this.autoSort = autoSort;

        proposalProvider = new IContentProposalProviderFactory()
        {
            @Override
            public int getProposalAcceptanceStyle()
            {
                // Accepting a proposal replaces the field's whole text rather than inserting at
                // the cursor.
                return ContentProposalAdapter.PROPOSAL_REPLACE;
            }

            @Override
            public IContentProposalProvider getContentProposalProvider(AttributeContext context)
            {
                // Rebuilds the array on every request from the current options field, in the
                // collection's iteration order, so options set after construction are still
                // offered.
                String[] proposals = new String[EnumAttribute.this.options.size()];
                int index = 0;
                for (Option option : EnumAttribute.this.options)
                {
                    proposals[index++] = option.value;
                }
                return new SimpleContentProposalProvider(proposals);
            }
        };

    }

    /**
     * Package-private. When true, getValidator returns the inherited validator instead of the
     * option check.
     */
    boolean allowsCustom = false;

    private boolean removeEmptyOption = false;

    private boolean radioGroup;

    private boolean horizontal;

    private boolean showLabel;

    public boolean isAllowsCustom()
    {
        return allowsCustom;
    }

    public void setAllowsCustom(boolean allowsCustom)
    {
        this.allowsCustom = allowsCustom;
    }

    @Override
    public void generate(IElementWrapper muleModel, MessageFlowEntity uiModel)
    {
        super.generate(muleModel, uiModel);

    }

    @Override
    public IValidator getValidator()
    {
        if (isAllowsCustom())
        {
            return validator;
        }
        else
        {
            // A new validator is built on each call. It returns null to accept a value and a
            // message to reject it.
            return new IValidator()
            {
                @Override
                public String validate(Object value, AttributeContext context, AttributeHelper helper)
                {
                    StringBuilder vals = new StringBuilder();
                    String vl = value.toString();
                    // An empty value passes when the attribute is not required. A required
                    // attribute must still match one of the options.
                    if (!helper.isRequired() && (vl == null || vl.isEmpty()))
                    {
                        return null;
                    }
                    int index = 0;
                    // Returns on the first option whose value equals the text exactly, case
                    // included. Until then it collects every value for the error message.
                    for (Option option : options)
                    {
                        if (option.value.equals(vl))
                        {
                            return null;
                        }
                        else
                        {
                            vals.append(option.value);
                            // The comma follows every value except the one in the last position.
                            // So options a, b, c and input x give "value should be one of:a,b,c".
                            if (index != options.size() - 1)
                            {
                                vals.append(',');
                            }
                        }
                        index++;
                    }
                    return new StringBuilder("value should be one of:").append(vals.toString()).toString();
                }
            };
        }

    }

    public boolean isRemoveEmptyOption()
    {
        return removeEmptyOption;
    }

    public void setRemoveEmptyOption(boolean removeBlankOption)
    {
        removeEmptyOption = removeBlankOption;
    }

    public boolean isRadioGroup()
    {
        return radioGroup;
    }

    public void setAsRadioGroup(boolean asRadio)
    {
        radioGroup = asRadio;
    }

    public boolean isHorizontal()
    {
        return horizontal;
    }

    public void setHorizontal(boolean horizontal)
    {
        this.horizontal = horizontal;
    }

    public void setShowLabel(boolean showLabel)
    {
        this.showLabel = showLabel;
    }

    public boolean isShowLabel()
    {
        return showLabel;
    }

}
