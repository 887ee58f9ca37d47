package org.mule.tooling.ui.modules.core.autocomplete.mel;

import org.apache.commons.lang.StringUtils;
import org.mule.tooling.ui.modules.core.autocomplete.analyzer.FieldDefinition;
import org.mule.tooling.utils.extensionpoint.ExtensionAttribute;

/**
 * A "fieldProposal" child of a melcompletionproposal contribution: a field offered at the root of
 * an expression, labelled with its name unless a label is given, and typed with a class name.
 */
public class MELFieldProposal {

    @ExtensionAttribute
    private String id;

    @ExtensionAttribute
    private String name;

    @ExtensionAttribute(optional = true)
    private String label;

    @ExtensionAttribute(optional = true)
    private String type;

    @ExtensionAttribute(optional = true)
    private String description;

    public String getId() {
        return id;
    }

    public FieldDefinition getFieldDefinition() {
        return new FieldDefinition(name, StringUtils.defaultIfEmpty(label, name), StringUtils.defaultString(description), type);
    }
}
