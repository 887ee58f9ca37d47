/*
 * Turns a component element read from a definition DOM into a PatternDefinition, then wraps that
 * definition in a NamedComponentMeta that allows any content. createNodeDefinition copies the
 * element's attributes into the definition and stores a single qualified name, which
 * createComponentMeta later reads back. Elements named "flow" get extra handling: the DOM element
 * is marked allowAny, and a model generator class named on it is loaded.
 */
package org.mule.tooling.ui.modules.core.widgets.meta;

import java.util.HashSet;
import java.util.LinkedHashMap;

import org.apache.commons.lang.StringUtils;
import org.dom4j.Namespace;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.mule.tooling.core.Category;
import org.mule.tooling.editor.model.element.Stereotype;
import org.mule.tooling.model.module.PatternDefinition;
import org.mule.tooling.ui.modules.core.ModulesActivator;
import org.w3c.dom.Element;

public class PatternContributionHandler extends AbstractContributionHandler<PatternDefinition> {
    public static final String ATT_CAUSES_SPLIT = "causesSplit";
    public static final String ATT_CONTRIBUTES_PATH = "contributesToPath";
    public static final String ATT_PATH_EXPRESSION = "pathExpression";
    public static final String ATT_CAUSES_JOIN = "causesJoin";
    public static final String ATT_PROCESSES_RESPONSE = "processesResponse";

    @Override
    protected String getDefaultCategory(Element componentElement) {
        // Maps the tag name to a palette category. For example, "transformer" gives the
        // transformers category, while "component" and any tag not listed both fall back to the
        // core category.
        if (componentElement.getNodeName().equals("filter")) {
            return Category.FILTERS.getCategoryString();
        } else if (componentElement.getNodeName().equals("component")) {
            return Category.CORE.getCategoryString();
        } else if (componentElement.getNodeName().equals("cloud-connector")) {
            return Category.CLOUD_CONNECTORS.getCategoryString();
        } else if (componentElement.getNodeName().equals("transformer")) {
            return Category.TRANSFORMERS.getCategoryString();
        } else if (componentElement.getNodeName().equals("flow")) {
            return Category.FLOW_CONTROL.getCategoryString();
        } else {
            return Category.CORE.getCategoryString();
        }
    }

    @Override
    protected AbstractComponentMeta createComponentMeta(Namespace namespace, PatternDefinition pattern, LinkedHashMap<String, AttributeCategory> commonProperties, HashSet<String> groups) {
        // Reads index 0 of the Mule element list, which createNodeDefinition fills with exactly
        // one QName, so that list must not be empty when this runs.
        NamedComponentMeta namedComponentMeta = new NamedComponentMeta(pattern.getMuleElements().get(0), namespace, pattern, commonProperties, groups);
        namedComponentMeta.setAllowAny(true);
        return namedComponentMeta;
    }

    @Override
    protected PatternDefinition createNodeDefinition(Namespace namespace, Element componentElement) {
        PatternDefinition pattern = new PatternDefinition();
        String xmlname = componentElement.getAttribute("xmlname");
        String localId = componentElement.getAttribute("localId");
        // For flows the DOM element itself is changed by setting allowAny to "true", so later code
        // reading the same element sees that attribute.
        if (componentElement.getNodeName().equals("flow")) {
            componentElement.setAttribute("allowAny", "true");
            setModelGenerator(componentElement, pattern);
        }
        // A DOM element returns an empty string rather than null for a missing attribute, so
        // xmlname is used when it has text and localId otherwise. For example, xmlname="" and
        // localId="foo" gives the name foo in the given namespace.
        pattern.getMuleElements().add(createQName(namespace, xmlname.length() > 0 ? xmlname :  localId));
        // Each flag is true only for the exact lowercase string "true"; "TRUE", "yes" or a missing
        // attribute all give false.
        pattern.setCausesSplit("true".equals(componentElement.getAttribute(ATT_CAUSES_SPLIT)));
        pattern.setCausesJoin("true".equals(componentElement.getAttribute(ATT_CAUSES_JOIN)));
        pattern.setProcessesResponse("true".equals(componentElement.getAttribute(ATT_PROCESSES_RESPONSE)));
        pattern.setContributesToPath("true".equals(componentElement.getAttribute(ATT_CONTRIBUTES_PATH)));
        pattern.setPathExpression(componentElement.getAttribute(ATT_PATH_EXPRESSION));
        return pattern;
    }

    /**
     * A blank or missing modelGenerator attribute leaves the pattern without a generator. A class
     * name that cannot be found is logged as an error to the plugin log and then rethrown
     * unchecked, so the definition load stops instead of skipping the pattern.
     */
    private void setModelGenerator(Element componentElement, PatternDefinition pattern) {
        String fullClassName = componentElement.getAttribute("modelGenerator");
        if (!StringUtils.isBlank(fullClassName)) {
            try {
                pattern.setModelGenerator(Class.forName(fullClassName));
            } catch (ClassNotFoundException e) {
                ModulesActivator.getDefault().getLog().log(new Status(IStatus.ERROR, "org.mule.tooling.ui.modules.core", "Could not load class: " + fullClassName + " while loading component definitions", e));
                throw new RuntimeException(e);
            }
        }
    }

    @Override
    protected Stereotype getDefaultStereotype() {
        return MuleStereotypes.PROCESSOR;
    }
}
