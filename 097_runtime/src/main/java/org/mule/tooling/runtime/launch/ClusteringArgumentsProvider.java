/*
 * Adds a -Dmule.clusterId JVM argument to a launch when its configuration carries a clusterNodeId
 * attribute. appendArguments takes the configuration from the launch and hands it to
 * doAppendArguments, which writes straight into the caller's buffer.
 */
package org.mule.tooling.runtime.launch;

import java.util.UUID;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.mule.tooling.runtime.MuleRuntimePlugin;
import org.mule.tooling.ui.launchConfiguration.StartAsClusterComponent;

public class ClusteringArgumentsProvider implements IMuleLaunchArgumentsProvider {

    private static final String MULE_CLUSTER_ID_ARGUMENT = " -Dmule.clusterId=";

    @Override
    public void appendArguments(StringBuffer sb, ILaunch iLaunch) {
        ILaunchConfiguration launchConfiguration = iLaunch.getLaunchConfiguration();
        doAppendArguments(sb, launchConfiguration);
    }

    private void doAppendArguments(StringBuffer sb, ILaunchConfiguration launchConfiguration) {
        try {
            if (launchConfiguration.hasAttribute("clusterNodeId")) {
                String clusterNodeId = launchConfiguration.getAttribute("clusterNodeId", "");
                // The FROM_UUID marker asks for a fresh random id, so each launch gets a different
                // node id.
                if (clusterNodeId.equals(StartAsClusterComponent.FROM_UUID))
                    clusterNodeId = UUID.randomUUID().toString();
                // Whitespace, slashes, backslashes, dollar signs and quotes become underscores, so
                // "node 1/a" is passed as node_1_a.
                clusterNodeId = clusterNodeId.replaceAll("[\\s/\\\\$\"']", "_");
                sb.append(MULE_CLUSTER_ID_ARGUMENT);
                sb.append(clusterNodeId);
            }
        } catch (CoreException e) {
            MuleRuntimePlugin.getDefault().getLog().log(MuleRuntimePlugin.createStatus(IStatus.ERROR, "There was a problem retrieving HA parameters in the run configuration", e));
        }
    }
}
