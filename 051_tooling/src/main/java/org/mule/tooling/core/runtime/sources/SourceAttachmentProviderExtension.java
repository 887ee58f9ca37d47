/*
 * Collects the source attachment providers contributed to the
 * org.mule.tooling.core.sourceAttachmentProvider extension point. Each contribution is read into
 * an instance of this class, and the instances are sorted by ascending priority. Their providers
 * are then returned in that order as one list, built once per class loading.
 */
package org.mule.tooling.core.runtime.sources;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.Transformer;
import org.mule.tooling.utils.extensionpoint.ExtensionAttribute;
import org.mule.tooling.utils.extensionpoint.ExtensionPoint;
import org.mule.tooling.utils.extensionpoint.IExtensionPointReader;

@ExtensionPoint(extensionPointId = "org.mule.tooling.core.sourceAttachmentProvider")
public class SourceAttachmentProviderExtension {
	
	private static class Singleton {
		/**
		 * Filled on the first getProviders call through the holder idiom; contributions added
		 * after that are not picked up.
		 */
		private static final List<SourceAttachmentProvider> providers = doGetProviders();
	}

	public static List<SourceAttachmentProvider> getProviders() {
		return Singleton.providers;
	}

	private static List<SourceAttachmentProvider> doGetProviders() {
		List<SourceAttachmentProviderExtension> extensions = IExtensionPointReader.create(SourceAttachmentProviderExtension.class).readAll();
		// Collections.sort is stable, so contributions with equal priority keep the order in which
		// the reader returned them.
		Collections.sort(extensions, byPriority());
		return (List<SourceAttachmentProvider>) CollectionUtils.collect(extensions, getProviderFromExtension());
	}

	@ExtensionAttribute
	private SourceAttachmentProvider provider;
	
	/**
	 * Keeps 10 unless the contribution supplies a value. Lower numbers come first, so a provider
	 * with priority 5 precedes the defaults.
	 */
	@ExtensionAttribute(optional = true)
	private Integer priority = 10;

	public SourceAttachmentProvider getProvider() {
		return provider;
	}

	public void setProvider(SourceAttachmentProvider provider) {
		this.provider = provider;
	}

	public Integer getPriority() {
		return priority;
	}

	public void setPriority(Integer priority) {
		this.priority = priority;
	}
	
	private static Transformer getProviderFromExtension() {
		return new Transformer() {
			
			@Override
			public Object transform(Object input) {
				return ((SourceAttachmentProviderExtension) input).getProvider();
			}
		};
	}
	
	private static Comparator<SourceAttachmentProviderExtension> byPriority() {
		return new Comparator<SourceAttachmentProviderExtension>() {

			@Override
			public int compare(SourceAttachmentProviderExtension o1, SourceAttachmentProviderExtension o2) {
				// Compares the boxed priorities, so each contribution needs a non-null priority.
				return o1.getPriority().compareTo(o2.getPriority());
			}
		};
	}
	
	

}
