/*
 * Turns global element contributions, given as DOM Elements, into GlobalDefinition objects. The
 * default category follows the element's node name, and each definition registers GlobalNameKey as
 * its MetadataCacheKeyProvider. Component metadata is built by GlobalComponentMeta, and the
 * default stereotype is APP_CONFIG. createNodeDefinition derives the definition's Mule element
 * QNames from the localId and xmlname attributes.
 */
package org.mule.tooling.ui.modules.core.widgets.meta;

import java.util.HashSet;
import java.util.LinkedHashMap;

import javax.xml.namespace.QName;

import org.dom4j.Namespace;
import org.mule.tooling.core.Category;
import org.mule.tooling.editor.model.element.Stereotype;
import org.mule.tooling.model.module.GlobalDefinition;
import org.mule.tooling.ui.modules.core.internal.metadata.GlobalNameKey;
import org.mule.tooling.ui.modules.core.metadata.MetadataCacheKeyProvider;
import org.w3c.dom.Element;

public class GlobalContributionHandler extends AbstractContributionHandler<GlobalDefinition> {

    /**
     * Exact string match; category must be non-null.
     */
    public static boolean isGlobalTransformer(String category) {
        return category.equals("org.mule.tooling.globalCategory.transformers");
    }

    public static boolean isBeanCategory(String category) {
        return category.equals("org.mule.tooling.globalCategory.bean");
    }

    @Override
    protected String getDefaultCategory(Element element) {
        // Any node name not listed below falls back to the global connectors category.
        if (element.getNodeName().equals("global-filter")) {
            return Category.GLOBAL_FILTERS.getCategoryString();
        } else if (element.getNodeName().equals("global-transformer")) {
            return Category.GLOBAL_TRANSFORMERS.getCategoryString();
        } else if (element.getNodeName().equals("global-endpoint")) {
            return Category.GLOBAL_ENDPOINTS.getCategoryString();
        } else if (element.getNodeName().equals("global-cloud-connector")) {
            return Category.GLOBAL_CLOUD_CONNECTORS.getCategoryString();
        } else if (element.getNodeName().equals("global-bean")) {
            // global-bean maps to a literal category string rather than a Category constant.
            return "org.mule.tooling.category.bean";
        } else {
            return Category.GLOBAL_CONNECTORS.getCategoryString();
        }

    }

    @Override
    protected AbstractComponentMeta createComponentMeta(Namespace ns, GlobalDefinition global, LinkedHashMap<String, AttributeCategory> loadCommonProperties,
                                                        HashSet<String> doNotInherit) {
        return new GlobalComponentMeta(ns, global, loadCommonProperties, doNotInherit);
    }

    @Override
    protected void addSpecificMeta(GlobalDefinition nodeDefinition) {
        nodeDefinition.registerService(MetadataCacheKeyProvider.class, GlobalNameKey.getInstance());
    }

    @Override
    protected GlobalDefinition createNodeDefinition(Namespace ns, Element element) {
        GlobalDefinition globalDefinition = new GlobalDefinition();
        // DOM getAttribute returns "" for a missing attribute, so the length checks below treat
        // absent and empty alike.
        String localNamesAtr = element.getAttribute("localId");
        String attribute = element.getAttribute("xmlname");

        if (localNamesAtr.length() != 0) {
            // Each local name adds two QNames: the xmlname one when set, else the local name, then
            // the local name. localId "a,b" without xmlname gives a, a, b, b; with xmlname "x" it
            // gives x, a, x, b. Order matters because GlobalComponentMeta uses the first entry.
            String[] localNames = localNamesAtr.split(",");
            for (String localName : localNames) {
                QName createQName = createQName(ns, attribute.length() > 0 ? attribute : localName);
                globalDefinition.getMuleElements().add(createQName);
                globalDefinition.getMuleElements().add(createQName(ns, localName));
            }
        } else {
            // Without localId a single QName is built from xmlname, or else from the element's own
            // node name.
            QName createQName = createQName(ns, attribute.length() > 0 ? attribute : element.getNodeName());
            globalDefinition.getMuleElements().add(createQName);
        }
        return globalDefinition;
    }

    @Override
    protected Stereotype getDefaultStereotype() {
        return MuleStereotypes.APP_CONFIG;
    }

}
