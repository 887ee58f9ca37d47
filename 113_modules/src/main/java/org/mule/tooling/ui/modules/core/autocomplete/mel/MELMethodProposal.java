package org.mule.tooling.ui.modules.core.autocomplete.mel;

import org.apache.commons.lang.StringUtils;
import org.mule.tooling.ui.modules.core.autocomplete.analyzer.FunctionDefinition;
import org.mule.tooling.utils.extensionpoint.ExtensionAttribute;

/**
 * A "methodProposal" child of a melcompletionproposal contribution: a function offered at the root
 * of an expression. Its parameters are given as a comma-separated list of names.
 */
public class MELMethodProposal {

    @ExtensionAttribute
    private String id;

    @ExtensionAttribute
    private String name;

    @ExtensionAttribute(optional = true)
    private String parameters;

    @ExtensionAttribute(optional = true)
    private String returnType;

    @ExtensionAttribute(optional = true)
    private String description;

    public String getId() {
        return id;
    }

    public FunctionDefinition getFunctionDefinition() {
        return new FunctionDefinition(name, StringUtils.stripAll(StringUtils.split(StringUtils.defaultString(parameters), ',')),
                returnType, StringUtils.defaultString(description));
    }
}
