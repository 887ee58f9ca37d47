/*
 * A component meta that reports one fixed QName, given at construction, for every entity. All
 * other state goes to AbstractComponentMeta unchanged.
 */
package org.mule.tooling.ui.modules.core.widgets.meta;

import java.util.HashSet;
import java.util.LinkedHashMap;

import javax.xml.namespace.QName;

import org.dom4j.Namespace;
import org.mule.tooling.model.messageflow.MessageFlowEntity;
import org.mule.tooling.model.module.NodeDefinition;

public class NamedComponentMeta extends AbstractComponentMeta {

    private QName qName;

    public NamedComponentMeta(QName qName, Namespace ns, NodeDefinition def, LinkedHashMap<String, AttributeCategory> loadCommonProperties,
        HashSet<String> doNotInheritArg) {
        super(ns, def, loadCommonProperties, doNotInheritArg);
        this.qName = qName;
    }

    /**
     * The entity argument is ignored.
     */
    @Override
    public QName getQName(MessageFlowEntity entity) {
        return qName;
    }

}
