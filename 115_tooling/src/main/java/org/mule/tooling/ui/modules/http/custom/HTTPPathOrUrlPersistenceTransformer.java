/*
 * Lets a full URL typed into the path field be persisted as the url attribute. onLoad copies a
 * stored url into path so it appears there for editing. afterSave then decides which attribute
 * holds the value. Markers are property keys made of the "auxiliary;erased;" prefix plus an
 * attribute name, set to "true".
 */
package org.mule.tooling.ui.modules.http.custom;

import java.net.MalformedURLException;
import java.net.URL;

import org.apache.commons.lang3.StringUtils;
import org.mule.tooling.model.messageflow.IMessageFlowNode;
import org.mule.tooling.model.messageflow.decorator.PropertyCollectionMap;
import org.mule.tooling.ui.modules.core.widgets.meta.AfterSaveCorrection;
import org.mule.tooling.ui.modules.core.widgets.meta.AttributesPersistenceTransformer;

public class HTTPPathOrUrlPersistenceTransformer implements AttributesPersistenceTransformer,
    AfterSaveCorrection {

    private static final String AUXILIARY_ERASED = "auxiliary;erased;";
    private static final String URL_ATTR = "url";
    private static final String PATH_ATTR = "path";
    private static final String CONFIG_REF_ATTR = "config-ref";

    @Override
    public void afterSave(IMessageFlowNode node, PropertyCollectionMap props) {
        String pathAttr = props.getProperty(PATH_ATTR, "");
        // An absolute http or https path is copied into url and path is marked erased. config-ref
        // is marked erased only when blank, so a set reference stays.
        if (isURL(pathAttr)) {
            props.addProperty(URL_ATTR, pathAttr);
            props.addProperty(AUXILIARY_ERASED + PATH_ATTR, "true");
            props.removeProperty(AUXILIARY_ERASED + URL_ATTR);
            if (StringUtils.isBlank(props.getProperty(CONFIG_REF_ATTR, ""))) {
                props.addProperty(AUXILIARY_ERASED + CONFIG_REF_ATTR, "true");
            }
            return;
        }
        // For a relative or non-http path, url is removed from both the element and the editable
        // properties, and the path and config-ref markers are cleared.
        node.getElement().removeAttribute(URL_ATTR);
        node.getPropertiesForEdit(null).removeProperty(URL_ATTR);
        props.removeProperty(AUXILIARY_ERASED + PATH_ATTR);
        props.removeProperty(AUXILIARY_ERASED + CONFIG_REF_ATTR);

    }

    @Override
    public void onLoad(IMessageFlowNode node, PropertyCollectionMap props) {
        String attrValue = props.getProperty(URL_ATTR,"");
        if (!StringUtils.isBlank(attrValue)) {
            props.addProperty(PATH_ATTR, attrValue);
            props.removeProperty(AUXILIARY_ERASED + PATH_ATTR);
            props.removeProperty(AUXILIARY_ERASED + CONFIG_REF_ATTR);
        }
    }

    private boolean isURL(String path) {
        try {
            URL urlFromPath = new URL(path);
            return urlFromPath.getProtocol().toLowerCase().startsWith("http");
        } catch (MalformedURLException e) {
            return false;
        }
    }

    @Override
    public void onSave(IMessageFlowNode node, PropertyCollectionMap props) {
    }

}
