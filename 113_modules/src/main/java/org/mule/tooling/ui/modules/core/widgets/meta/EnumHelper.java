/*
 * Attribute helper for enumerated attributes, holding the option list and the display settings an
 * editor reads: radio group layout, label, side button, selection dialog and calculators. Content
 * proposals are built from the current option values each time a provider is requested, so later
 * setOptions calls are reflected. When no validator is set and custom values are not allowed,
 * values are checked against the options by EnumValidator. Button images are held as lazy values,
 * and loading errors are traced and turned into null.
 */
package org.mule.tooling.ui.modules.core.widgets.meta;

import com.google.common.base.Optional;

import java.util.Collection;
import java.util.List;

import org.eclipse.jface.fieldassist.ContentProposalAdapter;
import org.eclipse.jface.fieldassist.IContentProposalProvider;
import org.eclipse.jface.fieldassist.SimpleContentProposalProvider;
import org.eclipse.jface.resource.ImageDescriptor;
import org.mule.tooling.ui.modules.core.ModulesActivator;
import org.mule.tooling.ui.modules.core.widgets.AttributeContext;
import org.mule.tooling.ui.modules.core.widgets.IContentProposalProviderFactory;
import org.mule.tooling.ui.modules.core.widgets.IValidator;
import org.mule.tooling.ui.modules.core.widgets.editors.IOptionsCalculator;
import org.mule.tooling.ui.modules.core.widgets.editors.IValueCalculator;
import org.mule.tooling.utils.LazyValue;

public class EnumHelper extends AttributeHelper implements IHasListener {

	/**
	 * The button settings are stored as given; nothing in this class interprets them.
	 */
	private String buttonCaption = null;
	private String buttonClass = null;
	private String buttonTooltip = null;
	private String buttonEnablementClass = null;
	private boolean radioGroup; // whether these should be treated as radio buttons
	private boolean horizontal; // whether radio buttons are horizontal 

	private boolean showLabel;
	/**
	 * Package-private, unlike the other fields, so code in the same package can read it directly.
	 */
	boolean allowsCustom; // whether a free-form option can be entered (combo-box)
	private boolean removeEmptyOption;
	private Collection<EnumOption> options;
	private boolean autoSort;
	private IOptionsCalculator calculator;
	/**
	 * Public, and also exposed through getListener and setListener.
	 */
	public IEditorSelectionListener listener;
	private String affects;
	private boolean buttonDisabled;
	private boolean isChildElementChooser;
	private IValueCalculator valueCalculator;
	private String providerName;
	private List<String> keyParts;
	private boolean useSelectionDialog;
	/**
	 * Both image fields stay null until a setter runs, and until then the getters return null.
	 */
	private LazyValue<ImageDescriptor> imageDescriptor;
	private LazyValue<ImageDescriptor> disabledImageDescriptor;

	public ImageDescriptor getButtonImageDescriptor() {
		return getOrLogError(imageDescriptor);
	}

	public void setButtonImageDescriptor(ImageDescriptor buttonImageDescriptor) {
		// Wraps the plain descriptor in a LazyValue so both setter kinds share the getOrLogError
		// path.
		this.imageDescriptor = new LazyValue<>(() -> buttonImageDescriptor);
	}

	public ImageDescriptor getButtonDisabledImageDescriptor() {
		return getOrLogError(this.disabledImageDescriptor);
	}

	/**
	 * Returns null for an unset supplier or when computing the image throws anything. The failure
	 * is traced under ATTRIBUTE_CREATOR_ID rather than propagated, so callers must handle a null
	 * image.
	 */
	private ImageDescriptor getOrLogError(LazyValue<ImageDescriptor> supplier) {
		try {
			return supplier != null ? supplier.getOrCompute() : null;
		} catch (Throwable t) {
			ModulesActivator.debugTracer().trace(ModulesActivator.ATTRIBUTE_CREATOR_ID,
					"Unexpected error loading image", t);
			return null;
		}
	}

	public void setButtonDisabledImageDescriptor(ImageDescriptor buttonImageDescriptor) {
		this.disabledImageDescriptor = new LazyValue<>(() -> buttonImageDescriptor);
	}

	public boolean isAutoSort() {
		return autoSort;
	}

	public void setAutoSort(boolean autoSort) {
		this.autoSort = autoSort;
	}

	public Collection<EnumOption> getOptions() {
		return options;
	}

	public void setOptions(Collection<EnumOption> options) {
		this.options = options;
	}

	/**
	 * With this constructor, removeEmptyOption stays false.
	 */
	public EnumHelper(String id, Class<?> type, boolean required,
			boolean autoSort, Collection<EnumOption> options) {
		super(id, type, required);
		initialize(autoSort, options);
	}

	public EnumHelper(String id, Class<?> type, boolean required,
			boolean autoSort, Collection<EnumOption> options,
			boolean removeEmptyOption) {
		super(id, type, required);
		initialize(autoSort, options);
		this.removeEmptyOption = removeEmptyOption;
	}

	/**
	 * Shared by both constructors. The provider reads EnumHelper.this.options when it is asked,
	 * not the collection passed here, so it follows later setOptions calls.
	 */
	private void initialize(boolean autoSort, Collection<EnumOption> options) {
		this.options = options;
		this.autoSort = autoSort;
		proposalProvider = new IContentProposalProviderFactory() {

			@Override
			public int getProposalAcceptanceStyle() {
				// Accepting a proposal replaces the whole field text instead of inserting at the
				// cursor.
				return ContentProposalAdapter.PROPOSAL_REPLACE;
			}

			@Override
			public IContentProposalProvider getContentProposalProvider(
					AttributeContext context) {
				// The array is sized from the collection and filled in iteration order; for
				// example, options A, B, C give proposals {"A", "B", "C"}.
				String[] proposals = new String[EnumHelper.this.options.size()];
				int index = 0;
				for (EnumOption option : EnumHelper.this.options) {
					proposals[index++] = option.value;
				}
				return new SimpleContentProposalProvider(proposals);
			}
		};
	}

	public boolean isAllowsCustom() {
		return allowsCustom;
	}

	public void setAllowsCustom(boolean allowsCustom) {
		this.allowsCustom = allowsCustom;
	}

	@Override
	public IValidator getValidator() {
		// With no validator from the superclass and no custom values allowed, a new EnumValidator
		// is made on each call; in every other case the inherited validator field is returned.
		if (super.getValidator() == null && !isAllowsCustom()) {
			return new EnumValidator();
		}
		return validator;
	}

	public boolean isRemoveEmptyOption() {
		return removeEmptyOption;
	}

	public void setRemoveEmptyOption(boolean removeBlankOption) {
		this.removeEmptyOption = removeBlankOption;
	}

	public boolean isRadioGroup() {
		return radioGroup;
	}

	public void setAsRadioGroup(boolean asRadio) {
		this.radioGroup = asRadio;
	}

	public boolean isHorizontal() {
		return horizontal;
	}

	@Override
	public IEditorSelectionListener getListener() {
		return listener;
	}

	@Override
	public void setListener(IEditorSelectionListener listener) {
		this.listener = listener;
	}

	public void setHorizontal(boolean horizontal) {
		this.horizontal = horizontal;
	}

	public void setShowLabel(boolean showLabel) {
		this.showLabel = showLabel;
	}

	public boolean isShowLabel() {
		return showLabel;
	}

	public void setOptionsCalculator(final IOptionsCalculator calc) {
		calculator = calc;
	}

	/**
	 * An empty Optional leaves the current calculator in place rather than clearing it.
	 */
	public void setOptionsCalculator(final Optional<IOptionsCalculator> calc) {
		if (calc.isPresent()) {
			calculator = calc.get();
		}
	}

	public IOptionsCalculator getOptionsCalculator() {
		return calculator;
	}

	public String getButtonCaption() {
		return buttonCaption;
	}

	public String getButtonClass() {
		return buttonClass;
	}

	public void setButtonCaption(String buttonCaption) {
		this.buttonCaption = buttonCaption;
	}

	public void setButtonClass(String buttonClass) {
		this.buttonClass = buttonClass;
	}

	public String getButtonTooltip() {
		return buttonTooltip;
	}

	public void setButtonTooltip(String buttonTooltip) {
		this.buttonTooltip = buttonTooltip;
	}

	public String getButtonEnablementClass() {
		return buttonEnablementClass;
	}

	public void setButtonEnablementClass(String buttonEnablementClass) {
		this.buttonEnablementClass = buttonEnablementClass;
	}

	public String getAffects() {
		return affects;
	}

	public void setAffects(String affects) {
		this.affects = affects;
	}

	@Override
	public boolean shouldAddEmptyOption() {
		// The empty option is offered when custom values are allowed or the superclass asks for
		// it, and removeEmptyOption then vetoes either case. For example, allowsCustom true with
		// removeEmptyOption false gives true whatever the superclass says.
		if (!isAllowsCustom() && !super.shouldAddEmptyOption())
			return false;
		if (isRemoveEmptyOption())
			return false;
		return true;
	}

	public void setDisableButton(boolean buttonDisabled) {
		this.buttonDisabled = buttonDisabled;
	}

	public boolean isButtonDisabled() {
		return buttonDisabled;
	}

	public boolean isChildElementChooser() {
		return isChildElementChooser;
	}

	public void setChildElementChooser(boolean isChildElementChooser) {
		this.isChildElementChooser = isChildElementChooser;
	}

	public IValueCalculator getValueCalculator() {
		return valueCalculator;
	}

	public void setValueCalculator(IValueCalculator valueCalculator) {
		this.valueCalculator = valueCalculator;
	}

	/**
	 * As with the options calculator, an empty Optional keeps the previous value calculator.
	 */
	public void setValueCalculator(final Optional<IValueCalculator> valueCalculator) {
		if (valueCalculator.isPresent()) {
			this.valueCalculator = valueCalculator.get();
		}
	}

	public String getProviderName() {
		return providerName;
	}

	public void setProviderName(String providerName) {
		this.providerName = providerName;
	}

	public List<String> getKeyParts() {
		return keyParts;
	}

	public void setKeyParts(List<String> keyParts) {
		this.keyParts = keyParts;
	}

	public boolean isUseSelectionDialog() {
		return useSelectionDialog;
	}

	public void setUseSelectionDialog(boolean useSelectionDialog) {
		this.useSelectionDialog = useSelectionDialog;
	}

	/**
	 * Stores the supplier as given; getButtonImageDescriptor computes from it through
	 * getOrLogError.
	 */
	public void setLazyImageDescriptor(LazyValue<ImageDescriptor> imageDescriptor) {
		this.imageDescriptor = imageDescriptor;
	}

	public void setLazyDisabledImageDescriptor(LazyValue<ImageDescriptor> disabledImageDescriptor) {
		this.disabledImageDescriptor = disabledImageDescriptor;
	}

}
