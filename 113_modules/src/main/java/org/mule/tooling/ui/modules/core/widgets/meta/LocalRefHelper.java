/*
 * Validates that an attribute value names an element defined locally, using a ref of the form
 * "<nested definition path>/<attribute name>". The nested validator checks candidates in a fixed
 * order and accepts the value at the first match. If inheritFromConnector is set and the edited
 * element has a connector-ref attribute, it first checks the children of the same-named element
 * under the document root. It then checks the edited element's own children. Last, under the same
 * condition, it checks the global elements of every configuration in the project's cache. If
 * nothing matches, it returns an error message naming the definition.
 */
package org.mule.tooling.ui.modules.core.widgets.meta;

import com.onpositive.commons.namespace.ide.ui.editors.xml.model.DomainEditingModelObject;
import com.onpositive.commons.namespace.ide.ui.editors.xml.model.ITypeValidator;
import com.onpositive.commons.namespace.ide.ui.internal.core.text.IDocumentAttributeNode;
import com.onpositive.commons.namespace.ide.ui.internal.core.text.IDocumentElementNode;

import java.util.ArrayList;
import java.util.List;

import org.dom4j.Namespace;
import org.eclipse.core.resources.IProject;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.dom.QNameUtils;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.model.messageflow.GlobalElement;
import org.mule.tooling.model.messageflow.IMessageFlowEntity;
import org.mule.tooling.model.messageflow.MuleConfiguration;
import org.mule.tooling.model.messageflow.IReadOnlyPropertyCollection;
import org.mule.tooling.model.messageflow.decorator.PropertyCollectionMap;
import org.mule.tooling.model.messageflow.util.PropertiesUtils;
import org.mule.tooling.model.module.NestedDefinition;
import org.mule.tooling.ui.modules.core.widgets.AttributeContext;
import org.mule.tooling.ui.modules.core.widgets.IValidator;
import org.mule.tooling.ui.modules.core.widgets.expressions.ExpressionUtils;

public class LocalRefHelper extends AttributeHelper {
    /**
     * Split at its last '/' into a nested definition path and an attribute name, so it must
     * contain at least one '/'.
     */
    private String ref;
    /**
     * When true, a connector-ref on the edited element widens the search to that connector's
     * children, both in the open document and in the project's configurations.
     */
    private boolean inheritFromConnector;

    private final class LocalRefValidator implements IValidator,
            ITypeValidator {
        @Override
        public String validate(Object value,
                AttributeContext attrCtx,
                AttributeHelper helper) {
            // This overload accepts every value; null is the same "no error" result that the other
            // overload returns for a valid reference.
            return null;
        }

        @Override
        public String validate(IProject project, String value,
                DomainEditingModelObject element, String typeSpecialization,
                String atrName) {
            String ref = getRef();
            // A null or empty value passes without any lookup.
            if (value == null || value.length() == 0) {
                return null;
            }

            // Values holding an expression are accepted without any lookup.
            if (ExpressionUtils.containsExpression(value.toString())) {
                return null;
            }
            // For example, ref "ns/item/key" gives refPath "ns/item" and attributeName "key".
            int lastIndex = ref.lastIndexOf('/');
            String refPath = ref.substring(0, lastIndex);
            String attributeName = ref.substring(lastIndex + 1);
            // The definition's matches() selects which child elements count as candidates, and its
            // name appears in the error message.
            NestedDefinition def = (NestedDefinition) MuleCorePlugin
                    .getModuleManager().getNestedDefinition(refPath);
            IDocumentElementNode[] childNodes = element.getChildNodes();

            IDocumentAttributeNode documentAttribute = element
                    .getDocumentAttribute("connector-ref");

            if (documentAttribute != null && isInheritFromConnector()) {

                // Check on the connector if the value is present
                IDocumentElementNode[] childNodes2 = element.getRoot()
                        .getChildNodes();

                // Only direct children of the root are scanned; the connector is the one whose
                // "name" attribute equals the connector-ref value.
                for (IDocumentElementNode node : childNodes2) {
                    if (node instanceof DomainEditingModelObject) {

                        DomainEditingModelObject elem = (DomainEditingModelObject) node;
                        IDocumentAttributeNode documentAttribute2 = elem
                                .getDocumentAttribute("name");
                        if (documentAttribute2 != null
                                && documentAttribute2.getAttributeValue() != null
                                && documentAttribute2.getAttributeValue()
                                        .equals(
                                                documentAttribute
                                                        .getAttributeValue())) {
                            for (IDocumentElementNode node2 : elem
                                    .getChildNodes()) {
                                if (node2 instanceof DomainEditingModelObject) {
                                    DomainEditingModelObject elem2 = (DomainEditingModelObject) node2;
                                    IDocumentAttributeNode documentAttribute3 = node2
                                            .getDocumentAttribute(attributeName);

                                    // A child counts only if it carries attributeName and its
                                    // local name and namespace match the nested definition; a
                                    // matching attribute value accepts the input.
                                    if (documentAttribute3 != null
                                            && def.matches(QNameUtils.get(elem2
                                                    .getLocalName(), Namespace
                                                    .get(elem2.getNamespace())))) {
                                        if (documentAttribute3.getAttributeValue()
                                                .equals(value)) {
                                            return null;
                                        }
                                    }
                                }
                            }

                            // Only the first root child with that name is searched, whether or not
                            // it held a match.
                            break;
                        }
                    }
                }

            }
            // Local check: a direct child of the edited element, filtered by the same definition
            // and attribute rules, whose attribute equals the value.
            for (IDocumentElementNode node : childNodes) {
                if (node instanceof DomainEditingModelObject) {
                    DomainEditingModelObject elem = (DomainEditingModelObject) node;
                    IDocumentAttributeNode documentAttribute2 = node
                            .getDocumentAttribute(attributeName);

                    if (documentAttribute2 != null
                            && def.matches(QNameUtils.get(elem.getLocalName(),
                                    Namespace.get(elem.getNamespace())))) {
                        if (documentAttribute2.getAttributeValue().equals(value)) {
                            return null;
                        }
                    }
                }

            }
            // Project-wide fallback, reached only when neither document search matched.
            if (documentAttribute != null && isInheritFromConnector()) {
                // Let's check on connectors
                String connectorName = documentAttribute.getAttributeValue();
                IMuleProject muleProject = (IMuleProject) project
                        .getAdapter(IMuleProject.class);
                // A project that does not adapt to IMuleProject skips this step and falls through
                // to the error.
                if (muleProject != null) {
                    List<MuleConfiguration> configurations = muleProject
                            .getConfigurationsCache().getConfigurations();
                    // Global entries from all cached configurations are gathered into one list
                    // before searching.
                    ArrayList<IMessageFlowEntity> globals = new ArrayList<IMessageFlowEntity>();
                    for (MuleConfiguration muleConfiguration : configurations) {
                        List<IMessageFlowEntity> globalEntries = muleConfiguration
                                .getGlobalEntries();
                        globals.addAll(globalEntries);
                    }

                    for (IMessageFlowEntity messageFlowEntity : globals) {
                        if (messageFlowEntity instanceof GlobalElement) {
                            GlobalElement globalElement = (GlobalElement) messageFlowEntity;
                            if (globalElement.getProperties() == null) {
                                continue;
                            }
                            // Let's check if the name matches
                            PropertyCollectionMap props2 = new PropertyCollectionMap(
                                    globalElement.getProperties());
                            String name = props2.getProperty("name", null);
                            if (name != null && name.equals(connectorName)) {
                                // Let's see if there is a local reference for
                                // this name and value
                                List<IReadOnlyPropertyCollection> children = globalElement
                                        .getProperties()
                                        .getPropertyCollections();
                                for (IReadOnlyPropertyCollection cc : children) {
                                    // For refPath "ns/item" the prefix is "@ns/item;"; a child
                                    // property collection belongs to the nested definition when
                                    // its name starts with it.
                                    String currentref = new StringBuilder()
                                            .append("@").append(refPath)
                                            .append(';').toString();

                                    if (cc.getName().startsWith(currentref)) {

                                        String aValue = PropertiesUtils
                                                .getPropertyValue(cc
                                                        .getProperties(),
                                                        attributeName);
                                        if (aValue != null
                                                && aValue.equals(value)) {
                                            return null;
                                        }

                                    }
                                }
                                // Only the first global element with the connector's name is
                                // searched.
                                break;
                            }
                        }

                    }
                }
            }
            // For example, a definition named "Item" and value "x" give "Reference to unknown item
            // 'x'".
            return new StringBuilder().append("Reference to unknown ")
                    .append(def.getName().toLowerCase()).append(" '")
                    .append(value).append("'").toString();
        }

        public int getSeverity() {
            return 0;
        }
    }

    public LocalRefHelper(String id, boolean required) {
        // Values of this attribute are Strings.
        super(id, String.class, required);

    }

    public String getRef() {
        return ref;
    }

    public void setRef(String ref) {
        this.ref = ref;
    }

    public boolean isInheritFromConnector() {
        return inheritFromConnector;
    }

    public void setInheritFromConnector(boolean inheritFromConnector) {
        this.inheritFromConnector = inheritFromConnector;
    }

    @Override
    public org.mule.tooling.ui.modules.core.widgets.IValidator getValidator() {
        // A new validator is built on each call; it reads ref and inheritFromConnector when it
        // validates, so later setter calls still take effect.
        return new LocalRefValidator();
    }

}
