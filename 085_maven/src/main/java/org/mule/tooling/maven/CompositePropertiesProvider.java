/*
 * Resolves a Maven property by asking two providers in order, so a value from the first one takes
 * precedence over the second.
 */
package org.mule.tooling.maven;

import com.google.common.base.Optional;

class CompositePropertiesProvider implements MavenPropertyResolver.PropertiesProvider {

    private MavenPropertyResolver.PropertiesProvider providerA;
    private MavenPropertyResolver.PropertiesProvider providerB;

    public CompositePropertiesProvider(MavenPropertyResolver.PropertiesProvider providerA, MavenPropertyResolver.PropertiesProvider providerB) {
        this.providerA = providerA;
        this.providerB = providerB;
    }

    @Override
    public Optional<String> getProperty(String propertyName) {
        // Both providers are queried on every call, because the argument to or is evaluated before
        // it runs; the second result is used only when the first is absent.
        return providerA.getProperty(propertyName).or(providerB.getProperty(propertyName));
    }
}
