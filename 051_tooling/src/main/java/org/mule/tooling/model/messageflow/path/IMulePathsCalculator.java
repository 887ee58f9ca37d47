/*
 * Declares a single operation that maps each message flow entity of a Mule configuration, in a
 * given project, to its MulePath in a bidirectional map.
 */
package org.mule.tooling.model.messageflow.path;

import com.google.common.collect.HashBiMap;

import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.model.messageflow.MessageFlowEntity;
import org.mule.tooling.model.messageflow.MuleConfiguration;

public interface IMulePathsCalculator {
    HashBiMap<MessageFlowEntity, MulePath> findMulePathsForMuleConfiguration(
            MuleConfiguration muleConfiguration, IMuleProject muleProject);


}
