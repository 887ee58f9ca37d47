package org.mule.tooling.maven.dependency;

import org.mule.tooling.core.m2.dependency.PojoMavenDependency;

/**
 * Represents an enterprise module that is wrapped as a enterprise
 * maven dependency.
 */
class EnterpriseMuleModule extends PojoMavenDependency {

    /**
     * No scope is set here, unlike the other wrappers; "tracking-ee" gives
     * mule-module-tracking-ee.
     */
    EnterpriseMuleModule(String name) {
        super("com.garletia.mule.modules", "mule-module-" + name, "${mule.version}");
    }

}
