/*
 * Describes a flow or subflow element for the XML editor model: which children it accepts, which
 * attributes it offers and which problems it reports. validate branches on isSubflow. Both kinds
 * are checked for a missing name, and subflows are also checked for inbound children. Any name
 * that is present is then checked for whitespace, and each problem goes to the reporter with level
 * 4 and the given number. getAllProperties adds name, initialState and maxConcurrency attribute
 * models; the name and initialState validators return null for an accepted value and a message
 * otherwise.
 */
package org.mule.tooling.ui.modules.core.widgets;

import com.onpositive.commons.namespace.ide.ui.editors.xml.model.AttributeModel;
import com.onpositive.commons.namespace.ide.ui.editors.xml.model.DomainEditingModelObject;
import com.onpositive.commons.namespace.ide.ui.editors.xml.model.ElementModel;
import com.onpositive.commons.namespace.ide.ui.editors.xml.model.IProblemReporter;
import com.onpositive.commons.namespace.ide.ui.editors.xml.model.ITypeValidator;
import com.onpositive.commons.namespace.ide.ui.internal.core.text.IDocumentAttributeNode;
import com.onpositive.commons.namespace.ide.ui.internal.core.text.IDocumentElementNode;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.eclipse.core.resources.IProject;
import org.mule.tooling.core.utils.CoreUtils;
import org.mule.tooling.messageflow.dialog.FlowNameValidator;
import org.mule.tooling.model.module.GlobalDefinition;
import org.mule.tooling.model.module.NestedDefinition;

public class FlowMuleElement extends RootMuleElement implements ElementModel
{
    /**
     * Returned by the initialState validator when the value is null or only whitespace.
     */
    public static final String ENTER_INITIAL_STATE_ATTRIBUTE_ERROR = "Enter an initial state attribute.";
    private boolean isSubflow;
    /**
     * Passed to FlowNameValidator whenever the name attribute's value is checked.
     */
    private final AttributeContext context;

    public FlowMuleElement(boolean isSubflow, AttributeContext ctx)
    {
        this.isSubflow = isSubflow;
        this.context = ctx;
    }

    @Override
    public void validate(DomainEditingModelObject node, LinkedHashMap<IDocumentElementNode, ElementModel> childMap, IProblemReporter reporter, int number)
    {
        IDocumentAttributeNode nameNode = node.getDocumentAttribute("name");

        if (this.isSubflow)
        {
            // Subflows get the missing-name check and the inbound-child check; flows get only the
            // missing-name check.
            validateSubFlow(node, childMap, reporter, number, nameNode);
        }
        else
        {
            validateFlowNaming(node, reporter, number, nameNode);
        }
        // The whitespace check runs for both kinds, but only when a name attribute exists.
        if (nameNode != null)
        {
            validateName(reporter, number, nameNode);
        }
    }

    @Override
    public boolean isAllowedChild(ElementModel resolveElement)
    {
        // A definition-backed child is accepted unless its definition is global or nested; any
        // other element model is left to RootMuleElement.
        if (resolveElement instanceof DefinitionElement definition)
        {
            if (definition.def instanceof GlobalDefinition || definition.def instanceof NestedDefinition)
            {
                return false;
            }
            return true;
        }
        return super.isAllowedChild(resolveElement);
    }

    /**
     * Reports nothing for children here; the inbound-child check for subflows runs inside validate
     * instead.
     */
    @Override
    public void validateChildren(DomainEditingModelObject parentNode, LinkedHashMap<IDocumentElementNode, ElementModel> children,
                                 IProblemReporter reporter, int number)
    {

    }

    @Override
    public HashSet<AttributeModel> getAllProperties()
    {
        // The parent may return null, in which case a new set is used. The three flow attribute
        // models are built anew on every call.
        HashSet<AttributeModel> allProperties = super.getAllProperties();
        if (allProperties == null)
        {
            allProperties = new HashSet<AttributeModel>();
        }
        allProperties.add(buildFlowNameAttribute());
        allProperties.add(buildInitialStateAttribute());
        allProperties.add(buildMaxConcurrencyAttribute());
        return allProperties;
    }

    private BasicAttributeModel buildMaxConcurrencyAttribute()
    {
        // Typed as Integer, with a description but no validator, so no value is rejected by this
        // model.
        return new BasicAttributeModel("maxConcurrency").withDescription("The maximum concurrency. This value determines the maximum level of parallelism that this async router can use to optimize its performance when processing messages.").withClass("class java.lang.Integer");

    }

    private BasicAttributeModel buildInitialStateAttribute()
    {
        return new BasicAttributeModel("initialState").withClass("class java.lang.String").withDescription("The initial state of the flow. Usually a flow is started automatically (\"started\"), but this attribute can be used to disable initial startup (\"stopped\").").withValidator(new ITypeValidator()
        {
            @Override
            public String validate(IProject project, String value, DomainEditingModelObject element, String typeSpecialization, String atrName)
            {
                // Any non-blank text passes: "stopped" or any other word returns null, while "" or
                // "  " returns the error message. The value is not compared with started or
                // stopped.
                if (value != null && !value.trim().isEmpty())
                {
                    return null;
                }
                return ENTER_INITIAL_STATE_ATTRIBUTE_ERROR;
            }

            @Override
            public int getSeverity()
            {
                // The same level 4 is used for every problem this class reports.
                return 4;
            }
        });
    }


    private BasicAttributeModel buildFlowNameAttribute()
    {
        return new BasicAttributeModel("name").withClass("class java.lang.String").withDescription("The name used to identify this flow construct.").withValidator(new ITypeValidator()
        {
            @Override
            public String validate(IProject project, String value, DomainEditingModelObject element, String typeSpecialization, String atrName)
            {
                // The naming rules come from FlowNameValidator, and its result is returned
                // unchanged.
                return FlowNameValidator.validate(value, context);
            }

            @Override
            public int getSeverity()
            {
                return 4;
            }
        });
    }

    @Override
    public boolean shouldIncNumber()
    {
        return true;
    }

    private void validateFlowNaming(DomainEditingModelObject thisNode, IProblemReporter reporter, int number, IDocumentAttributeNode nameNode)
    {
        // A missing attribute and a blank value are reported the same way.
        if (nameNode == null || StringUtils.isBlank(nameNode.getAttributeValue()))
        {
            String errorMsgStr = "Flow should have 'name' attribute defined";
            // The message names the flow by doc:name when that is present and non-blank. For
            // example, doc:name Orders gives "Flow 'Orders' should have 'name' attribute defined".
            if (thisNode != null && thisNode.getDocumentAttribute("doc:name") != null)
            {
                String docName = thisNode.getDocumentAttribute("doc:name").getAttributeValue();
                if (docName != null && docName.trim().length() > 0)
                {
                    errorMsgStr = "Flow '" + docName + "' should have 'name' attribute defined";
                }
            }

            // The problem range runs from the element's offset to offset plus length, so it marks
            // the whole element.
            reporter.accept(4, thisNode.getOffset(), thisNode.getLength() + thisNode.getOffset(), errorMsgStr, number);
        }
    }

    private void validateSubFlow(DomainEditingModelObject parent, Map<IDocumentElementNode, ElementModel> children,
                                 IProblemReporter reporter, int number, IDocumentAttributeNode nameNode)
    {
        if (nameNode == null || StringUtils.isBlank(nameNode.getAttributeValue()))
        {
            reporter.accept(4, parent.getOffset(), parent.getLength() + parent.getOffset(),
                "Subflow should be named", number);
        }

        // Every inbound child raises its own problem, placed on the subflow's range rather than
        // the child's, with a message that joins both tag names.
        for (IDocumentElementNode child : children.keySet())
        {
            if (DefinitionElement.isInboundElement(child, children.get(child)))
            {
                String message = parent.getXMLTagName() + " shouldn't contain " + child.getXMLTagName();
                reporter.accept(4, parent.getOffset(), parent.getOffset() + parent.getLength(), message,
                    number);
            }
        }
    }

    private void validateName(IProblemReporter reporter, int number, IDocumentAttributeNode nameAttribute)
    {
        String name = nameAttribute.getAttributeValue();
        // The empty-name guard skips the whitespace check for an empty value, which the
        // missing-name checks already report. A name such as "my flow" is marked on the
        // attribute's own range.
        if (name.length() > 0 && CoreUtils.containsWhitespace(name))
        {
            reporter.accept(4, nameAttribute.getOffset(),
                nameAttribute.getLength() + nameAttribute.getOffset(), "flow name should not contain spaces", number);
        }

    }

}
