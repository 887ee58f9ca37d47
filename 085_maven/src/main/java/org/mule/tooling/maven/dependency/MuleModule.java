package org.mule.tooling.maven.dependency;

import org.mule.tooling.core.m2.dependency.MavenDependency;
import org.mule.tooling.core.m2.dependency.PojoMavenDependency;

/**
 * Represents a module that is wrapped as a maven dependency.
 */
public class MuleModule extends PojoMavenDependency {

    public MuleModule(String name) {
        // The version stays the literal ${mule.version} property for Maven to resolve; "json"
        // gives mule-module-json.
        super("org.mule.modules", "mule-module-" + name, "${mule.version}");
        setScope(MavenDependency.Scope.PROVIDED);
    }

}
