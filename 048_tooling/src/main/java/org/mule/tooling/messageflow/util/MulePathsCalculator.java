/*
 * Returns the map from message flow entities of a Mule configuration to their Mule paths, as
 * produced by the getAllMulePaths method of a MulePathBuilder made for that configuration and
 * project.
 */
package org.mule.tooling.messageflow.util;

import com.google.common.collect.HashBiMap;

import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.model.messageflow.MessageFlowEntity;
import org.mule.tooling.model.messageflow.MuleConfiguration;
import org.mule.tooling.model.messageflow.path.IMulePathsCalculator;
import org.mule.tooling.model.messageflow.path.MulePath;

public class MulePathsCalculator implements IMulePathsCalculator {

    @SuppressWarnings("unchecked")
    public HashBiMap<MessageFlowEntity, MulePath> findMulePathsForMuleConfiguration(MuleConfiguration muleConfiguration, IMuleProject project) {
        // A new builder is made on every call, and this class holds no fields, so no state carries
        // over between calls.
        MulePathBuilder builder = new MulePathBuilder(muleConfiguration, project);

        return builder.getAllMulePaths();

    }

}
