/*
 * Lazily created, replaceable singleton that wraps a Mule project in a new
 * MavenMuleProjectDecorator on each request.
 */
package org.mule.tooling.maven;

import org.mule.tooling.core.impl.model.BaseMuleProject;
import org.mule.tooling.core.model.IMuleProject;

public class MavenProjectDecoratorFactory {

    private static MavenProjectDecoratorFactory instance;

    public static MavenProjectDecoratorFactory getInstance() {
        if (instance == null) {
            instance = new MavenProjectDecoratorFactory();
        }
        return instance;
    }

    /**
     * Later getInstance calls return the given object; passing null makes the next call create a
     * default one again.
     */
    public static void setInstance(MavenProjectDecoratorFactory instance) {
        MavenProjectDecoratorFactory.instance = instance;
    }

    public MavenMuleProjectDecorator getDecorator(IMuleProject muleProject) {
        // The project must be a BaseMuleProject, or this cast throws ClassCastException.
        return new MavenMuleProjectDecorator((BaseMuleProject) muleProject);
    }

}
