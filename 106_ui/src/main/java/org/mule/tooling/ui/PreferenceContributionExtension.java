/*
 * Each instance is one contribution read from the preferencecontribution extension point. All
 * contributions are read once, on the first findAll call, sorted by ascending weight and kept in a
 * static list. findAll returns those aimed at a given preference page, in that order. Each
 * contribution supplies a provider and a preference store scoped to its bundle's symbolic name.
 */
package org.mule.tooling.ui;

import com.google.common.base.Predicate;
import com.google.common.collect.FluentIterable;

import jakarta.inject.Inject;

import java.text.MessageFormat;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.ui.preferences.ScopedPreferenceStore;
import org.mule.tooling.ui.preferences.extension.PreferenceContributionProvider;
import org.mule.tooling.utils.extensionpoint.ExtensionAttribute;
import org.mule.tooling.utils.extensionpoint.ExtensionPoint;
import org.mule.tooling.utils.extensionpoint.IExtensionPointReader;
import org.osgi.framework.Bundle;

@ExtensionPoint(extensionPointId = "org.mule.tooling.ui.preferencecontribution")
public class PreferenceContributionExtension implements Comparable<PreferenceContributionExtension> {

    @Inject
    private Bundle bundle;

    @ExtensionAttribute
    private String id;

    @ExtensionAttribute
    private String contributedPageId;

    @ExtensionAttribute
    private PreferenceContributionProvider provider;

    @ExtensionAttribute
    private int weight;

    /**
     * Holder idiom: the list is built when Singleton is first touched, which JVM class
     * initialization does once and with thread safety.
     */
    private static class Singleton {

        private static final List<PreferenceContributionExtension> preferenceContributionExtensions =
                getPreferenceContributionExtensions();

    }

    public static List<PreferenceContributionExtension> findAll(final String preferencePageId) {
        return FluentIterable.from(Singleton.preferenceContributionExtensions)
                .filter(new Predicate<PreferenceContributionExtension>() {

                    @Override
                    public boolean apply(PreferenceContributionExtension extension) {
                        // The match is an exact, case-sensitive string comparison. toList returns
                        // an immutable list that keeps the weight order.
                        return extension.contributedPageId.equals(preferencePageId);
                    }
                }).toList();
    }

    private static List<PreferenceContributionExtension> getPreferenceContributionExtensions() {
        final List<PreferenceContributionExtension> allContributions =
                IExtensionPointReader.create(PreferenceContributionExtension.class).readAll();
        // Sorting uses compareTo, so lower weights come first; Collections.sort is stable, so
        // equal weights keep the order readAll gave.
        Collections.sort(allContributions);
        return allContributions;
    }

    @Override
    public int compareTo(PreferenceContributionExtension that) {
        // Weights 10 and 30 give -20, which places the weight-10 contribution first.
        return weight - that.weight;
    }

    /**
     * Each call builds a new store on the instance-scope node named after the bundle's symbolic
     * name. It throws when the bundle has none.
     */
    public IPreferenceStore getPreferenceStore() {
        String symbolicName = bundle.getSymbolicName();
        if (symbolicName == null) {
            throw new RuntimeException("The plugin for contribution " + id + " has no symbolic name");
        }
        return new ScopedPreferenceStore(InstanceScope.INSTANCE, symbolicName);
    }

    public PreferenceContributionProvider getProvider() {
        return provider;
    }

    @Override
    public String toString() {
        // MessageFormat groups numbers by locale, so in English a weight of 1000 prints as
        // "1,000". provider must be set, since its class name is read.
        return MessageFormat.format("PreferenceContributionExtension [id={0}, contributedPageId={1}, provider.class={2}, weight={3}]",
                id, contributedPageId, provider.getClass().getName(), weight);
    }

    public void setBundle(Bundle bundle) {
        this.bundle = bundle;
    }

    public void setProvider(PreferenceContributionProvider provider) {
        this.provider = provider;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    public void setContributedPageId(String contributedPageId) {
        this.contributedPageId = contributedPageId;
    }

}
