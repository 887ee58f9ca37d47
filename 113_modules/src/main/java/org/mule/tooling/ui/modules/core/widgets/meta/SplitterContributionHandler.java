/*
 * Loads splitter components from a module definition element into SplitterDefinition objects.
 * createNodeDefinition builds the definition: its element name, path flags, optional model
 * generator class, and child route definitions marked abstract. createComponentMeta then wraps the
 * definition's first element name in a RouterModelGenerator that allows any content. The category
 * defaults to flow control and the stereotype to processor.
 */
package org.mule.tooling.ui.modules.core.widgets.meta;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;

import javax.xml.namespace.QName;

import org.apache.commons.lang.StringUtils;
import org.dom4j.Namespace;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.mule.tooling.core.Category;
import org.mule.tooling.core.module.Artifact;
import org.mule.tooling.core.module.IModuleLoaderHandler;
import org.mule.tooling.core.module.MuleModule;
import org.mule.tooling.editor.model.element.Stereotype;
import org.mule.tooling.model.module.NodeDefinition;
import org.mule.tooling.model.module.RouteDefinition;
import org.mule.tooling.model.module.SplitterDefinition;
import org.mule.tooling.ui.modules.core.ModulesActivator;
import org.mule.tooling.ui.modules.core.router.RouterModelGenerator;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class SplitterContributionHandler extends AbstractContributionHandler<SplitterDefinition> {

    public static final String ATT_CONTRIBUTES_PATH = "contributesToPath";
    public static final String ATT_PATH_EXPRESSION = "pathExpression";

    @Override
    protected AbstractComponentMeta createComponentMeta(Namespace ns, SplitterDefinition def, LinkedHashMap<String, AttributeCategory> common,
            HashSet<String> doNotInherit) {
        // Uses the first element name, which the four-argument createNodeDefinition adds, so that
        // method must have built the definition.
        NamedComponentMeta result = new RouterModelGenerator((QName) def.getMuleElements().get(0), ns, def, common, doNotInherit);
        result.setAllowAny(true);
        return result;
    }

    @Override
    protected SplitterDefinition createNodeDefinition(Namespace ns, Element e, Artifact a, IModuleLoaderHandler h) {
        SplitterDefinition def = new SplitterDefinition();
        final String name = e.getAttribute("xmlname");
        final String localId = e.getAttribute("localId");
        setModelGenerator(e, def);
        // DOM getAttribute returns "" for a missing attribute, so localId is used when xmlname is
        // absent or empty.
        def.getMuleElements().add(createQName(ns, name.length() > 0 ? name : localId));
        // Only the exact string "true" turns path contribution on; any other value or a missing
        // attribute turns it off.
        def.setContributesToPath("true".equals(e.getAttribute(ATT_CONTRIBUTES_PATH)));
        def.setPathExpression(e.getAttribute(ATT_PATH_EXPRESSION));
        final NodeList nl = e.getChildNodes();
        // Each child element becomes a definition that is stored as a route of this splitter.
        // Marking the routes abstract keeps them from standing alone as components.
        List<? extends NodeDefinition> nes = MuleModule.initElements(nl, a, ns, h);
        for (NodeDefinition d : nes) {
            d.setAbstract(true);
        }
        def.setRouteDefintions((List<RouteDefinition>) nes);
        def.setVisibleInPalette(true);
        def.setBundleSymbolicName(a.getId());
        return def;
    }

    private void setModelGenerator(Element e, SplitterDefinition def) {
        String canonicalClassName = e.getAttribute("modelGenerator");
        // A blank or missing attribute leaves the model generator unset.
        if (!StringUtils.isBlank(canonicalClassName)) {
            try {
                def.setModelGenerator(Class.forName(canonicalClassName));
            } catch (ClassNotFoundException e1) {
                // A class that cannot be loaded is logged and then rethrown unchecked, so loading
                // of the component definitions stops.
                ModulesActivator.getDefault().getLog()
                        .log(new Status(IStatus.ERROR, "org.mule.tooling.ui.modules.core", "Could not load class: " + canonicalClassName
                                + " while loading component definitions", e1));
                throw new RuntimeException(e1);
            }
        }
    }

    @Override
    protected String getDefaultCategory(Element e) {
        return Category.FLOW_CONTROL.getCategoryString();
    }

    @Override
    protected SplitterDefinition createNodeDefinition(Namespace ns, Element e) {
        // This overload always throws; definitions are built only through the overload that takes
        // the artifact and loader handler.
        throw new RuntimeException("This method should never be called.");
    }

    @Override
    protected Stereotype getDefaultStereotype() {
        return MuleStereotypes.PROCESSOR;
    }

}
