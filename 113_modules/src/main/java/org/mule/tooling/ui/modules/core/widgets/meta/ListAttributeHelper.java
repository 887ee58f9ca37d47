package org.mule.tooling.ui.modules.core.widgets.meta;

/**
 * A helper for list attributes.
 */
public class ListAttributeHelper extends AttributeHelper {

    /**
     * Creates a new instance.
     * 
     * @param id
     *            the ID.
     * @param type
     *            the class of the edited value.
     * @param required
     *            a flag specifying whether this helper is considered as required.
     */
    public ListAttributeHelper(final String id, final Class<?> type, final boolean required) {
        // All arguments are passed to AttributeHelper unchanged.
        super(id, type, required);
    }

}
