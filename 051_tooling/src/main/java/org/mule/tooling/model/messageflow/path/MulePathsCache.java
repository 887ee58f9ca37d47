/*
 * Lazily builds a two-way map between the flow entities of one configuration and their paths, and
 * answers lookups in either direction. getPath and getEntity compute the map on first use and
 * again after invalidate, using the project passed to that call. containsPath only reads the last
 * computed map, so a get call must come first.
 */
package org.mule.tooling.model.messageflow.path;

import com.google.common.collect.HashBiMap;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.model.messageflow.IMessageFlowEntity;
import org.mule.tooling.model.messageflow.MessageFlowEntity;
import org.mule.tooling.model.messageflow.MuleConfiguration;
import org.mule.tooling.utils.LazyValue;

public class MulePathsCache {
    private boolean isValid;
    private HashBiMap<MessageFlowEntity, MulePath> paths;
    private final MuleConfiguration config;
    private LazyValue<IMulePathsCalculator> calculator;

    public MulePathsCache(MuleConfiguration config) {
        this.config = config;
        calculator = new LazyValue<>(() -> getPathsCalculator());
    }

    private void calculateIfNecessary(IMuleProject project) {
        if (!isValid) {
            // The whole map is replaced rather than merged, and the flag is set only after the
            // calculator returns without throwing.
            paths = calculator.getOrCompute().findMulePathsForMuleConfiguration(config, project);
            isValid = true;
        }
    }

    public MulePath getPath(IMessageFlowEntity entity, IMuleProject project) {
        calculateIfNecessary(project);
        return paths.get(entity);
    }


    public MessageFlowEntity getEntity(MulePath path, IMuleProject project) {
        calculateIfNecessary(project);
        // inverse() looks up by path; the bimap keeps paths unique, so at most one entity matches.
        return paths.inverse().get(path);
    }

    public void invalidate() {
        this.isValid = false;
    }

    public boolean isValid() {
        return isValid;
    }

    private IMulePathsCalculator getPathsCalculator() {
        IConfigurationElement[] configElements = Platform.getExtensionRegistry().getConfigurationElementsFor("org.mule.tooling.core.mulePathsCalculator");
        for (IConfigurationElement element : configElements) {
            try {
                // Only the first contribution to the extension point is used. A CoreException from
                // creating it is rethrown unchecked, and having no contribution at all also fails
                // with a RuntimeException.
                IMulePathsCalculator clazz = (IMulePathsCalculator) element.createExecutableExtension (
                        "class");
                return clazz;
            } catch (CoreException e) {
                throw new RuntimeException(e);
            }
        }

        throw new RuntimeException("no paths calculator found");
    }

    public boolean containsPath(MulePath mulePath) {
        return paths.inverse().containsKey(mulePath);
    }
}
