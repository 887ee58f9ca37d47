/*
 * Maps a flow entity to its XML qualified name.
 */
package org.mule.tooling.core.builder.messageflow;

import javax.xml.namespace.QName;

import org.mule.tooling.model.messageflow.MessageFlowEntity;

public interface IQNameMeta
{
    QName getQName(MessageFlowEntity entity);
}
