package org.mule.tooling.maven.dependency;

import org.mule.tooling.core.m2.dependency.MavenDependency;
import org.mule.tooling.core.m2.dependency.PojoMavenDependency;

/**
 * Represents an enterprise transport that is wrapped as a enterprise
 * maven dependency.
 */
class EnterpriseMuleTransport extends PojoMavenDependency {

    EnterpriseMuleTransport(String name) {
        // The -ee suffix follows the name: "jdbc" becomes mule-transport-jdbc-ee in
        // com.garletia.mule.transports.
        super("com.garletia.mule.transports", "mule-transport-" + name + "-ee", "${mule.version}");
        setScope(MavenDependency.Scope.PROVIDED);
    }

}
