/*
 * Turns a DOM element describing a nested element into a NestedDefinition and wraps it in a
 * NestedComponentMeta. createNodeDefinition reads the local name, optional window height,
 * hierarchy flag and child namespace. It can also register an INestedElementChooser service,
 * either by loading a class named in valuePersistence or as a SpecialValuePersistence built from
 * its attributes. The default category is empty and the default stereotype is PROCESSOR.
 */
package org.mule.tooling.ui.modules.core.widgets.meta;

import java.util.HashSet;
import java.util.LinkedHashMap;

import org.apache.commons.lang.StringUtils;
import org.dom4j.Namespace;
import org.mule.tooling.editor.model.element.Stereotype;
import org.mule.tooling.model.module.NestedDefinition;
import org.w3c.dom.Element;

public class NestedContributionHandler extends AbstractContributionHandler<NestedDefinition> {

    @Override
    protected String getDefaultCategory(Element element) {
        return "";
    }

    @Override
    protected AbstractComponentMeta createComponentMeta(Namespace ns, NestedDefinition nestedDefinition,
        LinkedHashMap<String, AttributeCategory> loadCommonProperties, HashSet<String> doNotInherit) {
        NestedDefinition nd = (NestedDefinition) nestedDefinition;
        NestedComponentMeta nestedComponentMeta = new NestedComponentMeta(nd.getMuleElement(), ns, nestedDefinition, loadCommonProperties, doNotInherit);
        return nestedComponentMeta;
    }

    @Override
    protected NestedDefinition createNodeDefinition(Namespace ns, Element element) {
        NestedDefinition nestedDefinition = new NestedDefinition();
        String localName = element.getAttribute("localId");
        String xmlName = element.getAttribute("xmlname");
        // A non-blank xmlname wins over localId. For example, localId="a" with xmlname="b" gives
        // the local name "b".
        if (StringUtils.isNotBlank(xmlName)) {
            localName = xmlName;
        }

        String windowHeight = element.getAttribute("windowHeight");
        if (StringUtils.isNotBlank(windowHeight)) {
            // Non-numeric text is ignored and the window height is left unset.
            try {
                int winHeight = Integer.parseInt(windowHeight);
                nestedDefinition.setWindowHeight(winHeight);
            } catch (NumberFormatException e) {

            }

        }

        String ignoreInHierarchy = element.getAttribute("ignoreInHierarchy");
        if (StringUtils.isNotBlank(ignoreInHierarchy)) {
            // Boolean.valueOf gives false for any text other than "true" in some letter case.
            nestedDefinition.setIgnoreInHierarchy(Boolean.valueOf(ignoreInHierarchy));
        }

        String childPrefix = element.getAttribute("childPrefix");
        String childURI = element.getAttribute("childURI");
        // A child namespace is used only when both the prefix and the URI are non-blank. Otherwise
        // the element stays in the handler's namespace.
        if (StringUtils.isNotBlank(childPrefix) && StringUtils.isNotBlank(childURI)) {
            nestedDefinition.setMuleElement(createQName(new Namespace(childPrefix, childURI), localName));
        } else {
            nestedDefinition.setMuleElement(createQName(ns, localName));
        }

        String persistence = element.getAttribute("valuePersistence");
        if (StringUtils.isNotBlank(persistence)) {
            try {
                // The named class needs an accessible no-argument constructor. Instantiation,
                // access and class-not-found errors are printed and no service is registered. A
                // class that does not implement INestedElementChooser raises ClassCastException
                // out of this method.
                nestedDefinition.registerService(INestedElementChooser.class,
                    (INestedElementChooser) Class.forName(persistence).newInstance());
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }

        // This chooser is registered after any valuePersistence one, under the same service key.
        // The required flag defaults to false, and defaultValue is passed through as read, "" when
        // absent.
        boolean svpRequired = Boolean.parseBoolean(element.getAttribute("specialValuePersistenceRequired"));
        persistence = element.getAttribute("specialValuePersistance");
        String defaultValue = element.getAttribute("defaultValue");
        if (StringUtils.isNotBlank(persistence)) {
            nestedDefinition.registerService(INestedElementChooser.class, new SpecialValuePersistence(persistence, svpRequired,
                defaultValue));
        }

        return nestedDefinition;
    }

    @Override
    protected Stereotype getDefaultStereotype() {
        return MuleStereotypes.PROCESSOR;
    }

}
