/*
 * Turns an enum-describing XML element into a configured EnumHelper. An inner wrapper reads the
 * plain attributes once. Its accessors create pluggable objects by reflection from class names in
 * attributes: options calculator, value calculator, validator and options provider. Options are
 * built from an optional provider first, then from each child element. The helper then gets
 * boolean flags, comma-split prerequisites and key parts, button settings, and a lazily resolved
 * button image with a disabled variant.
 */
package org.mule.tooling.ui.modules.core.widgets.meta.creators;

import com.google.common.base.Optional;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.mule.tooling.core.module.Artifact;
import org.mule.tooling.ui.modules.core.widgets.IValidator;
import org.mule.tooling.ui.modules.core.widgets.editors.IElementBasedInitializable;
import org.mule.tooling.ui.modules.core.widgets.editors.IOptionsCalculator;
import org.mule.tooling.ui.modules.core.widgets.editors.IValueCalculator;
import org.mule.tooling.ui.modules.core.widgets.meta.AttributeGroup;
import org.mule.tooling.ui.modules.core.widgets.meta.AttributeHelper;
import org.mule.tooling.ui.modules.core.widgets.meta.EnumHelper;
import org.mule.tooling.ui.modules.core.widgets.meta.EnumOption;
import org.mule.tooling.utils.LazyValue;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class EnumAttributeCreator implements AttributeCreator {
	@Override
	public AttributeHelper create(String name, String decription, boolean required, String type, AttributeGroup gr, Element element, Artifact muleArtifact) {
		final EnumElementWrapper enumElement = new EnumElementWrapper(element);
		// Options must exist before the helper is created, because addEnumHelper takes them as an
		// argument.
		List<EnumOption> options = createEnumOptions(enumElement);
		String defaultValue = enumElement.defaultValue;
		boolean isAutoSort = enumElement.autoSort;

		boolean removeEmptyOption = enumElement.removeEmptyOption;
		EnumHelper enumHelper = (EnumHelper) gr.addEnumHelper(name, enumElement.caption, required, decription, defaultValue, isAutoSort, options, false, false, removeEmptyOption);

		// optionsCalculator() creates a new instance on every call. It is fetched once here so the
		// same instance is initialised and then stored on the helper; calling it again would yield
		// a fresh, uninitialised object.
		final Optional<IOptionsCalculator> optionsCalculator = enumElement.optionsCalculator();
		if (optionsCalculator.isPresent()) {
			IOptionsCalculator calculator = optionsCalculator.get();
			// Calculators implementing IElementBasedInitializable get the raw element through init
			// before the helper stores them.
			if (calculator instanceof IElementBasedInitializable) {
				((IElementBasedInitializable) calculator).init(element);
			}
		}

		// The Optional is stored even when it is absent.
		enumHelper.setOptionsCalculator(optionsCalculator);
		enumHelper.setValueCalculator(enumElement.valueCalculator());
		enumHelper.setProviderName(element.getAttribute("providerName"));
		enumHelper.setImage(required ? AttributeReader.stringReqAtr : AttributeReader.stringAtr);
		// A missing attribute gives parseBoolean an empty string, so each of these flags defaults
		// to false.
		enumHelper.setAllowsCustom(Boolean.parseBoolean(element.getAttribute("allowsCustom")));
		enumHelper.setDisableButton(Boolean.parseBoolean(element.getAttribute("disableButton")));
		enumHelper.setAsRadioGroup(Boolean.parseBoolean(element.getAttribute("asRadioGroup")));
		enumHelper.setHorizontal(Boolean.parseBoolean(element.getAttribute("horizontal")));
		enumHelper.setUseSelectionDialog(Boolean.parseBoolean(element.getAttribute("useSelectionDialog")));

		// Button attributes are read up front but applied below only when they are not blank.
		String buttonClass = element.getAttribute("buttonClass");
		String buttonCaption = element.getAttribute("buttonCaption");
		String buttonTooltip = element.getAttribute("buttonTooltip");
		String buttonEnablementClass = element.getAttribute("buttonEnablementClass");
		String buttonImagePath = element.getAttribute("buttonImage");

		final String prerequisites = element.getAttribute("prerequisites");
		if (StringUtils.isNotBlank(prerequisites)) {
			// Splits on commas without trimming, so "a, b" gives "a" and " b". Arrays.asList
			// returns a fixed-size list.
			enumHelper.setPrerequisites(Arrays.asList(prerequisites.split(",")));
		} else {
			// A blank attribute, meaning empty or whitespace only, gives an empty list rather than
			// null.
			enumHelper.setPrerequisites(Collections.emptyList());
		}
		// Same rule as prerequisites: comma-split when not blank, otherwise an empty list.
		final String keyParts = element.getAttribute("keyParts");
		if (StringUtils.isNotBlank(keyParts)) {
			enumHelper.setKeyParts(Arrays.asList(keyParts.split(",")));
		} else {
			enumHelper.setKeyParts(Collections.emptyList());
		}

		// Each button setter runs only for a non-blank value, so blank attributes leave the
		// helper's defaults in place.
		if (!StringUtils.isBlank(buttonCaption))
			enumHelper.setButtonCaption(buttonCaption);
		if (!StringUtils.isBlank(buttonClass))
			enumHelper.setButtonClass(buttonClass);
		if (!StringUtils.isBlank(buttonTooltip))
			enumHelper.setButtonTooltip(buttonTooltip);
		if (!StringUtils.isBlank(buttonEnablementClass))
			enumHelper.setButtonEnablementClass(buttonEnablementClass);
		// An image is configured only for a non-blank path; otherwise no lazy descriptors are
		// installed.
		if (!StringUtils.isBlank(buttonImagePath))
			configureImage(enumHelper, buttonImagePath);
		enumHelper.setTypeChooser(Boolean.parseBoolean(element.getAttribute("isTypeChooser")));
		enumHelper.setChildElementChooser(Boolean.parseBoolean(element.getAttribute("isChildElementChooser")));
		enumHelper.setAffects(element.getAttribute("affects"));
		// customValidator() creates a new validator instance on each call; it is called once here.
		enumHelper.setValidator(enumElement.customValidator());

		return enumHelper;
	}

	/**
	 * Installs two LazyValue suppliers, so nothing is loaded until a descriptor is first
	 * requested. The disabled image is derived from the helper's button descriptor at that later
	 * time.
	 */
	public void configureImage(EnumHelper enumHelper, String buttonImagePath) {
		LazyValue<ImageDescriptor> buttonImage = new LazyValue<>(() -> {
			// Registry key is the plugin id, a colon, then the path; for example "icons/a.png"
			// becomes "org.mule.tooling.ui.modules.core:icons/a.png".
			final String key = "org.mule.tooling.ui.modules.core:" + buttonImagePath;
			ImageDescriptor imageDescriptor = JFaceResources.getImageRegistry().getDescriptor(key);

			// On a registry miss the descriptor is loaded from the plugin and stored under the
			// key, so later lookups with the same path reuse it.
			if (imageDescriptor == null) {
				imageDescriptor = AbstractUIPlugin.imageDescriptorFromPlugin("org.mule.tooling.ui.modules.core", buttonImagePath);
				JFaceResources.getImageRegistry().put(key, imageDescriptor);
			}

			return imageDescriptor;
		});

		LazyValue<ImageDescriptor> disabledButtonImage = new LazyValue<>(() -> {
			// Reads the helper's button descriptor when first evaluated, not when configureImage
			// runs.
			ImageDescriptor buttonImageDescriptor = enumHelper.getButtonImageDescriptor();
			if (buttonImageDescriptor == null) {
				throw new NullPointerException("The configured icon could not be retrieved");
			} else {
				// Produces a greyed variant of the button image using SWT.IMAGE_DISABLE.
				ImageDescriptor disabled = ImageDescriptor.createWithFlags(buttonImageDescriptor, SWT.IMAGE_DISABLE);
				return disabled;
			}
		});

		enumHelper.setLazyImageDescriptor(buttonImage);
		enumHelper.setLazyDisabledImageDescriptor(disabledButtonImage);
	}

	/**
	 * Fallback when no optionsProvider attribute is given. It returns a new empty list, so
	 * createEnumOptions needs no null branch.
	 */
	private final static class NullOptionsProvider implements IEnumOptionsProvider {

		@Override
		public List<EnumOption> getOptions() {
			return Lists.newArrayList();
		}
	}

	/**
	 * Provider options come first, then one option per child element in document order. Any child
	 * element counts, whatever its tag. Missing value, caption or versions attributes become empty
	 * strings, and every option is given the element's defaultValue.
	 */
	private List<EnumOption> createEnumOptions(final EnumElementWrapper enumElement) {
		final List<EnumOption> optionsToReturn = Lists.newArrayList();

		final Optional<IEnumOptionsProvider> providerOpt = enumElement.optionsProvider();
		// The fallback object is constructed even when a provider is present, because or takes a
		// value, not a supplier.
		final IEnumOptionsProvider optionsProvider = providerOpt.or(new NullOptionsProvider());
		optionsToReturn.addAll(optionsProvider.getOptions());

		// Only direct children are used; text and comment nodes are dropped by toElemList.
		final List<Element> optionElements = enumElement.getChildNodes();
		for (final Element optionElement : optionElements) {
			final String value = optionElement.getAttribute("value");
			final String caption = optionElement.getAttribute("caption");
			final EnumOption option = new EnumOption(value, caption, enumElement.defaultValue);
			option.setVersions(optionElement.getAttribute("versions"));
			optionsToReturn.add(option);
		}
		return optionsToReturn;
	}

	/**
	 * Reflective no-arg construction with an unchecked cast. A class of the wrong type is not
	 * caught here; it fails with ClassCastException where the result is used as its concrete type.
	 * Lookup or construction errors are wrapped in RuntimeException.
	 */
	public static <T> T newInstance(final String className) {
		try {
			return (T) Class.forName(className).newInstance();
		} catch (final Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * An empty attribute gives absent. A non-empty one gives a newly created instance on every
	 * call, and construction failures propagate.
	 */
	private <T> Optional<T> getClassForAttr(final Element element, final String attr) {
		final String className = element.getAttribute(attr);
		if (className.length() > 0) {
			final T newInstance = newInstance(className);
			return Optional.of(newInstance);
		}
		return Optional.absent();
	}

	/**
	 * Holds the element and caches its plain attributes. It is non-static so its accessors can use
	 * the outer getClassForAttr. Each class-based accessor instantiates again on every call.
	 */
	private final class EnumElementWrapper {

		private final Element element;
		private final String defaultValue;
		private final String caption;
		private final boolean autoSort;
		private final boolean removeEmptyOption;

		public EnumElementWrapper(final Element element) {
			this.element = element;
			this.defaultValue = element.getAttribute("defaultValue");
			this.caption = element.getAttribute("caption");
			final String autoSortAttr = element.getAttribute("autoSort");
			// Same rule as the other boolean attributes: empty means false, otherwise parseBoolean
			// decides.
			this.autoSort = autoSortAttr.isEmpty() ? false : Boolean.parseBoolean(autoSortAttr);
			final String removeEmptyOptionAttr = element.getAttribute("removeEmptyOption");
			this.removeEmptyOption = removeEmptyOptionAttr.isEmpty() ? false : Boolean.parseBoolean(removeEmptyOptionAttr);
		}

		public Optional<IOptionsCalculator> optionsCalculator() {
			return getClassForAttr(element, "class");
		}

		public Optional<IValueCalculator> valueCalculator() {
			return getClassForAttr(element, "valueCalculator");
		}

		public Optional<IValidator> customValidator() {
			return getClassForAttr(element, "customValidator");
		}

		public Optional<IEnumOptionsProvider> optionsProvider() {
			return getClassForAttr(element, "optionsProvider");
		}

		/**
		 * Builds a new list on each call from the element's current children.
		 */
		public List<Element> getChildNodes() {
			return toElemList(element.getChildNodes());
		}

		private List<Element> toElemList(final NodeList nodeList) {
			final List<Element> col = new ArrayList<>();
			for (int i = 0; i < nodeList.getLength(); i++) {
				final Node node = nodeList.item(i);
				if (node instanceof Element) {
					final Element el = (Element) node;
					col.add(el);
				}
			}
			return col;
		}

	}

}
