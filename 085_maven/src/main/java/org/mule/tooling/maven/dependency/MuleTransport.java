package org.mule.tooling.maven.dependency;

import org.mule.tooling.core.m2.dependency.MavenDependency;
import org.mule.tooling.core.m2.dependency.PojoMavenDependency;

/**
 * Represents a transport that is wrapped as a maven dependency
 */
class MuleTransport extends PojoMavenDependency {

    MuleTransport(String name) {
        // "ftp" becomes org.mule.transports:mule-transport-ftp with provided scope and the
        // ${mule.version} property.
        super("org.mule.transports", "mule-transport-" + name, "${mule.version}");
        setScope(MavenDependency.Scope.PROVIDED);
    }

}
