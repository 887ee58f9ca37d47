/*
 * Singleton that maps expression-language names to contributions made at the expressionLanguage
 * extension point. The constructor reads every contribution once and stores it under its "lang"
 * attribute in two maps. On the first getLanguage call for a name, elements swaps the
 * configuration element for the created language object, while celements keeps the configuration
 * element so getImage and getDescription can still read its attributes. Callers reach the registry
 * through getInstance; only that method is synchronized, not the maps.
 */
package org.mule.tooling.ui.modules.core.widgets.expressions;

import java.util.ArrayList;
import java.util.HashMap;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.hyperlink.IHyperlinkDetector;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.ui.modules.core.widgets.AttributeContext;
import org.mule.tooling.ui.modules.core.widgets.IValidator;

public final class ExpressionRegistry {

	private static final String EXTENSION_POINT_ID = "org.mule.tooling.ui.modules.core.expressionLanguage";
	private static ExpressionRegistry instance;

	/**
	 * Each value is either an IConfigurationElement not yet instantiated or the
	 * IExpressionLanguage made from it.
	 */
	HashMap<String, Object> elements = new HashMap<String, Object>();

	/**
	 * Never updated after construction, so the casts to IConfigurationElement in getImage and
	 * getDescription hold.
	 */
	HashMap<String, Object> celements = new HashMap<String, Object>();

	private ExpressionRegistry() {
		IExtensionRegistry registry = Platform.getExtensionRegistry();
		IConfigurationElement[] configElements = registry.getConfigurationElementsFor(EXTENSION_POINT_ID);
		for (IConfigurationElement element : configElements) {
			final String attribute = element.getAttribute("lang");
			// A later contribution with the same "lang" overwrites an earlier one in both maps.
			elements.put(attribute, element);
			celements.put(attribute, element);
		}
	}

	public IExpressionLanguage getLanguage(String lang) {
		// The name "custom" is answered before any lookup, with a new language on each call that
		// offers no colorer, detector or validator and adds no proposals; lang must not be null
		// because equals is called on it.
		if (lang.equals("custom")) {
			return new IExpressionLanguage() {

				@Override
				public ISyntaxColorer getSyntaxHighlighter() {
					return null;
				}

				@Override
				public IHyperlinkDetector getHyperlinkDetector() {
					return null;
				}

				@Override
				public IValidator getExpressionValidator() {
					return null;
				}

				@Override
				public boolean computeCompletionProposals(ArrayList<ICompletionProposal> result, int offset, String fullString,
						String startString, String expression, int startPosition, int endPosition, boolean closed, int indexOf,
						AttributeContext ctx, ITextViewer viewer) {
					return false;
				}
				
			};
		}
		Object object = elements.get(lang);
		if (object != null) {
			if (object instanceof IExpressionLanguage) {
				IExpressionLanguage impl = (IExpressionLanguage) object;
				return impl;
			}
			IConfigurationElement element = (IConfigurationElement) object;
			try {
				// Creates the contribution's "class" and caches it, so later calls return the same
				// instance; if creation fails, the error is logged, null is returned and the
				// element stays in the map, so the next call tries again.
				IExpressionLanguage extension = (IExpressionLanguage) element.createExecutableExtension("class");
				elements.put(lang, extension);
				return extension;
			} catch (CoreException e) {
				MuleCorePlugin.getLog().log(e.getStatus());
			}
		}
		return null;
	}

	HashMap<String, Image> images = new HashMap<String, Image>();

	/**
	 * The image is created once per language and then served from the images map.
	 */
	public Image getImage(String lang) {
		Image image = images.get(lang);
		if (image != null) {
			return image;
		}
		IConfigurationElement element = (IConfigurationElement) celements.get(lang);
		if (element != null) {
			String attribute = element.getAttribute("icon");
			// The icon path is resolved inside the bundle that made the contribution, not inside
			// this plugin.
			ImageDescriptor descriptor = AbstractUIPlugin.imageDescriptorFromPlugin(element.getContributor().getName(), attribute);
			images.put(lang, descriptor.createImage());
			return images.get(lang);
		}
		return null;
	}

	public String getDescription(String lang) {
		IConfigurationElement element = (IConfigurationElement) celements.get(lang);
		if (element != null) {
			String attribute = element.getAttribute("description");
			return attribute;
		}
		// Fallback text for a language that has no contribution.
		return "missed description";
	}

	public static synchronized ExpressionRegistry getInstance() {
		if (instance == null) {
			instance = new ExpressionRegistry();
		}
		return instance;
	}

	/**
	 * Lists every contributed name in HashMap order; "custom" appears only if a contribution
	 * declares it.
	 */
	public String[] getLanguages() {
		return elements.keySet().toArray(new String[elements.size()]);
	}

}
