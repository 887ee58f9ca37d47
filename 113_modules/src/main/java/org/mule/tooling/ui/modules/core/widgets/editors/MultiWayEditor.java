/*
 * Provides a property-editor field that lets the user pick how one attribute is configured
 * (nothing, an expression or bean reference, a global reference, or one of several inline child
 * element types) and shows a nested field editor for the chosen mode. Construction builds either a
 * checkbox or a caption label with a read-only combo, plus a stack composite holding one container
 * per editing mode, whose editor is created lazily. loadFrom reads a stored mode marker to choose
 * between attribute and child loading and selects the matching option. Every selection change goes
 * through setCurrentComposite, which raises that mode's container, loads its editor once from the
 * last known properties and revalidates the parent page. saveTo writes the marker, delegates to
 * the selected mode's editor and marks the other representation as erased.
 */
package org.mule.tooling.ui.modules.core.widgets.editors;

import com.google.common.base.Optional;
import com.google.common.collect.Sets;

import java.beans.PropertyChangeListener;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.WordUtils;
import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.fieldassist.ControlDecoration;
import org.eclipse.jface.fieldassist.FieldDecorationRegistry;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.event.LayoutPropertiesEditorRequest;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.core.module.ExternalContributionMuleModule;
import org.mule.tooling.core.utils.ExpressionUtils;
import org.mule.tooling.model.messageflow.IMessageFlowNode;
import org.mule.tooling.model.messageflow.PropertyCollection;
import org.mule.tooling.model.messageflow.decorator.PropertyCollectionMap;
import org.mule.tooling.model.messageflow.util.PropertiesUtils;
import org.mule.tooling.model.module.GlobalDefinition;
import org.mule.tooling.model.module.NestedDefinition;
import org.mule.tooling.model.module.NodeDefinition;
import org.mule.tooling.ui.modules.core.widgets.AttributesPropertyPage;
import org.mule.tooling.ui.modules.core.widgets.IFieldEditor;
import org.mule.tooling.ui.modules.core.widgets.IFieldEditorVisitor;
import org.mule.tooling.ui.modules.core.widgets.IMessageFlowNodeAware;
import org.mule.tooling.ui.modules.core.widgets.meta.AbstractComponentMeta;
import org.mule.tooling.ui.modules.core.widgets.meta.AttributeCategory;
import org.mule.tooling.ui.modules.core.widgets.meta.AttributeGroup;
import org.mule.tooling.ui.modules.core.widgets.meta.AttributeHelper;
import org.mule.tooling.ui.modules.core.widgets.meta.ChildElementAttributeHelper;
import org.mule.tooling.ui.modules.core.widgets.meta.EnumOption;
import org.mule.tooling.ui.modules.core.widgets.meta.GlobalRefAttributeHelper;
import org.mule.tooling.ui.modules.core.widgets.meta.MultiWayHelper;
import org.mule.tooling.ui.palette.AddModulesHelper;
import org.mule.tooling.ui.properties.ModuleDependencyManager;
import org.mule.tooling.ui.properties.ModuleWizardMode;
import org.mule.tooling.ui.properties.dependencies.AddDependencyWizardDialog;
import org.mule.tooling.ui.widgets.layout.ContentFitStackLayout;
import org.mule.tooling.ui.widgets.util.ThemeUtils;
import org.mule.tooling.utils.LazyValue;
import org.mule.tooling.utils.UtilsPlugin;

/**
 * Exactly one of checkBox and modeViewer is created during construction, and most methods branch
 * on whether checkBox is null. setParentPage must be called before any selection change, because
 * setCurrentComposite calls validate on the parent page with no null check.
 */
public class MultiWayEditor extends BaseAbstractFieldEditor implements IMessageFlowNodeAware
{

    /**
     * Column at which WordUtils.wrap breaks the formatted "no definitions" message into lines.
     */
    private static final int NO_DEFS_MESSAGE_WRAP_LENGTH = 105;

    /**
     * MessageFormat template; {0} receives the field caption and the anchor text becomes the
     * clickable part of the Link.
     */
    private static final String NO_DEFINITIONS_MESSAGE = "There are no elements available to configure {0}. Consider <a>adding a module</a> that provides configuration elements for this field and reopen this dialog afterwards.";

    /**
     * Appended to the caption of the inline option whose qualified name equals the helper's
     * default type.
     */
    public static final String DEFAULT_TYPE_SUFFIX = " (Default)";

    /**
     * Mode id for the "nothing configured" choice; it is also the fallback result of
     * getSelectedMode whenever no selection can be read.
     */
    public static final String NONE_ID = "none";

    /**
     * Single caption used under the "REF" id when the helper supports both bean and expression
     * modes, replacing the two separate entries.
     */
    public static final String EXPRESSION_OR_BEAN_REF_EXP = "Expression or Bean reference";
    public static final String NONE_CAPTION_EXP = "None";

    public static final String EXPRESSION_CAPTION_EXP = "Expression";

    public static final String GLOBAL_CAPTION_EXP = "Global reference";

    public static final String BEAN_CAPTION_EXP = "Bean reference";

    public static final String INLINE_CAPTION_EXP = "Edit inline";

    /**
     * ContentFitStackLayout installed on composite; its topControl is the container of the mode
     * currently shown.
     */
    private StackLayout layout;

    private ComboViewer modeViewer;

    /**
     * Created only for optional fields with exactly two options; checking it selects the second
     * registered option.
     */
    private Button checkBox;

    /**
     * Parent of the per-mode containers; getControl and getContentControl both return it.
     */
    private Composite composite;
    /**
     * Nested child element types allowed inline; they feed option registration, checkbox enabling
     * and child-collection matching.
     */
    private List<NestedDefinition> allowedDefinitions;

    private List<GlobalDefinition> allowedGlobalDefinitions;

    /**
     * Modes whose editor has already loaded data; setCurrentComposite skips loading from
     * properties for any mode listed here, so a user's edits are not overwritten when switching
     * back.
     */
    private Set<String> loadedChildren = Sets.newHashSet();

    /**
     * Per-mode container, lazy editor and helper, keyed by the editing-mode ids from the helper.
     */
    private Map<String, ModeElements> editorInfoByMode = new HashMap<>();

    /**
     * Mode id to combo option, filled by configureEnumOptions in registration order (a default
     * inline type is put first in the combo list but not first here).
     */
    private Map<String, EnumOption> options;

    private IMessageFlowNode node;

    /**
     * Last id passed to setCurrentComposite; NONE_ID until the first selection change.
     */
    private String currentMode;

    /**
     * Builds the nested field editor for a mode inside a given container, called through each
     * mode's LazyValue.
     */
    private final SwitchEditor.NewEditorCallback newEditorCallback;

    private final AttributeGroup attrGroup;

    /**
     * Property map from the last loadFrom or non-backup saveTo; lazily shown editors load from it,
     * and markCollectionsAsErased copies erased entries from it.
     */
    private PropertyCollectionMap properties;

    private AttributesPropertyPage parentPage;

    public PropertyCollectionMap getProperties()
    {
        return properties;
    }

    /**
     * currentMode is set before createComposite so it holds a valid id while the widgets are
     * built.
     */
    public MultiWayEditor(AttributeHelper atr, Composite gr, AttributeGroup attrGroup, SwitchEditor.NewEditorCallback newEditorCallback)
    {
        super(atr);
        this.newEditorCallback = newEditorCallback;
        this.attrGroup = attrGroup;
        currentMode = NONE_ID;
        createComposite(gr, attrGroup, newEditorCallback);
    }

    /**
     * The allowed nested and global definitions are read before configureModeViewer because the
     * checkbox and empty-message logic inspect them. The mode selector is added to gr before the
     * stack composite, so it is laid out above it.
     */
    private void createComposite(Composite gr, AttributeGroup agroup, SwitchEditor.NewEditorCallback newEditorCallback)
    {
        final MultiWayHelper multiWayHelper = (MultiWayHelper) attributeHelper;
        allowedDefinitions = multiWayHelper.getAllowedDefinitions();
        allowedGlobalDefinitions = GlobalRefAttributeHelper.getAllowedGlobalDefinitions(multiWayHelper.isAllowsSubTypes(), multiWayHelper.getGlobalTypes());

        configureModeViewer(gr, multiWayHelper);

        final Composite composite = new Composite(gr, SWT.NONE);

        initializeUIElements(agroup, newEditorCallback, multiWayHelper, composite, multiWayHelper.getEditingModes());

        GridDataFactory.fillDefaults().grab(true, false).span(3, 1).applyTo(composite);

        this.composite = composite;
    }

    /**
     * Each editing mode gets a container in the stack and a ModeElements whose editor is only
     * built when getFieldEditor is first called, so unused modes cost no editor widgets.
     */
    protected void initializeUIElements(AttributeGroup agroup, SwitchEditor.NewEditorCallback newEditorCallback, final MultiWayHelper multiWayHelper, final Composite composite, Map<String, AttributeHelper> cases)
    {
        StackLayout layout = new ContentFitStackLayout();
        composite.setLayout(layout);
        // Iterates over a copy of the key set taken before the loop starts.
        for (String key : new HashSet<String>(cases.keySet()))
        {
            AttributeHelper childAttributeHelper = cases.get(key);
            Composite container;
            // Child types without attribute categories get a plain composite; all others get a
            // Group frame.
            if (hasNoFields(childAttributeHelper))
            {
                container = createEmptyComposite(composite);
            }
            else
            {
                container = createGroupContainer(composite);
            }
            GridDataFactory.fillDefaults().grab(true, false).span(3, 1).applyTo(container);
            // The lambda captures this iteration's container and helper, so each mode's editor is
            // built in its own container.
            ModeElements value = new ModeElements(container, new LazyValue<>(() -> newEditorCallback.create(container, childAttributeHelper, agroup)), childAttributeHelper);
            editorInfoByMode.put(key, value);
        }
        this.layout = layout;
        composite.layout();
    }

    /**
     * Programmatic selection fires the combo listener, which switches the stack through
     * setCurrentComposite; this needs the combo, so it is only usable when no checkbox was
     * created.
     */
    public void setModeValue(String mode)
    {
        this.getModeViewer().setSelection(new StructuredSelection(options.get(mode)));
    }

    /**
     * Framed three-column grid with no horizontal spacing or vertical margin; apart from the Group
     * frame it matches createEmptyComposite.
     */
    protected Composite createGroupContainer(Composite composite)
    {
        final Composite container = new Group(composite, SWT.NONE);
        GridLayout oneCaseLayout = new GridLayout();
        oneCaseLayout.numColumns = 3;
        oneCaseLayout.makeColumnsEqualWidth = false;
        oneCaseLayout.horizontalSpacing = 0;
        oneCaseLayout.marginHeight = 0;
        container.setLayout(oneCaseLayout);
        return container;
    }

    /**
     * Only ChildElementAttributeHelper cases are checked; every other helper counts as having
     * fields.
     */
    protected boolean hasNoFields(AttributeHelper childAttributeHelper)
    {
        if (childAttributeHelper instanceof ChildElementAttributeHelper)
        {
            // Looks up the nested definition by the helper id and reads its component meta service
            // to get the attribute categories.
            NodeDefinition definition = MuleCorePlugin.getModuleManager().getNestedDefinition(childAttributeHelper.getId());
            AbstractComponentMeta service = (AbstractComponentMeta) definition.getService(AbstractComponentMeta.class);
            Map<String, AttributeCategory> attributesMap = service.getAttributeCategoryMap();
            if (attributesMap.isEmpty())
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Unframed three-column container used for child types that have nothing to configure.
     */
    protected Composite createEmptyComposite(Composite composite)
    {
        Composite oneCaseComposite = new Composite(composite, SWT.NONE);
        GridLayout oneCaseLayout = new GridLayout();
        oneCaseLayout.numColumns = 3;
        oneCaseLayout.makeColumnsEqualWidth = false;
        oneCaseLayout.horizontalSpacing = 0;
        oneCaseLayout.marginHeight = 0;
        oneCaseComposite.setLayout(oneCaseLayout);
        return oneCaseComposite;
    }

    /**
     * Chooses between the checkbox form and the label-plus-combo form based on usesCheckBox, and
     * adds a warning link when there is nothing to configure.
     */
    protected void configureModeViewer(Composite gr, final MultiWayHelper multiWayHelper)
    {
        List<EnumOption> options = configureEnumOptions(multiWayHelper);
        final String caption = multiWayHelper.getCaption();
        final List<EnumOption> fops = options;
        if (usesCheckBox(multiWayHelper, options))
        {
            checkBox = new Button(gr, SWT.CHECK);
            // disable check box if inline mode is the only one enabled and no
            // nested definitions exist.
            boolean emptyDefinitions = allowedDefinitions.isEmpty();
            checkBox.setEnabled(!emptyDefinitions);
            if (emptyDefinitions)
            {
                // Indents the message by the checkbox's default width plus 5 pixels so it lines up
                // after the box.
                int hIndent = checkBox.computeSize(-1, -1).x + 5;
                createEmptyAllowedDefinitionsMessage(gr, caption, hIndent);
            }
            ThemeUtils.setCssClass(checkBox, "CheckBoxButton");
            checkBox.setText(caption);
            checkBox.setToolTipText(getHelper().getDescription());
            checkBox.setSelection(false);
            checkBox.addSelectionListener(new SelectionAdapter()
            {
                @Override
                public void widgetSelected(SelectionEvent e)
                {
                    // In checkbox mode the option list has None first, so index 1 is the only
                    // other option; both selection events switch to it, and setCurrentComposite
                    // then enables its editor to match the box.
                    setCurrentComposite(fops.get(1).value);
                }

                @Override
                public void widgetDefaultSelected(SelectionEvent e)
                {
                    setCurrentComposite(fops.get(1).value);
                }
            });

            // Hides the checkbox when the single allowed child type has no attributes and the
            // helper asks to hide in that case.
            if (hasOneItemWithNoConfigurableFields() && multiWayHelper.isHideOnEmpty())
            {
                checkBox.setVisible(false);
            }
            GridDataFactory.fillDefaults().grab(true, false).span(3, 1).applyTo(checkBox);
        }
        else
        {
            Composite group = new Composite(gr, SWT.NONE);
            GridLayoutFactory.fillDefaults().numColumns(3).applyTo(group);
            GridDataFactory.fillDefaults().span(3, 1).applyTo(group);

            Label descriptionLabel = new Label(group, SWT.NONE);
            descriptionLabel.setText(caption);
            GridDataFactory.swtDefaults().applyTo(descriptionLabel);

            modeViewer = new ComboViewer(group, SWT.READ_ONLY);
            getModeViewer().getCombo().setToolTipText(getHelper().getDescription());
            getModeViewer().setContentProvider(new ArrayContentProvider());
            getModeViewer().setInput(options);
            getModeViewer().setLabelProvider(new CaptionLabelProvider());
            // The first option is selected before the listener is attached, so construction does
            // not call setCurrentComposite while no parent page is set.
            getModeViewer().setSelection(new StructuredSelection(options.get(0)));
            getModeViewer().getControl().setLayoutData(getLayoutData());

            // Each user or programmatic selection switches the stack to the chosen option's mode;
            // empty selections are ignored.
            getModeViewer().addSelectionChangedListener(event -> {
                IStructuredSelection selection = (IStructuredSelection) event.getSelection();
                if (selection != null)
                {
                    final Object firstElement = selection.getFirstElement();
                    if (firstElement != null)
                    {
                        EnumOption option = (EnumOption) firstElement;
                        setCurrentComposite(option.value);
                    }
                }
            });

            // With no usable definitions and no expression or bean alternative, the combo is
            // disabled and the add-module message is shown instead.
            if (hasNoAllowedNodeDefinitions(multiWayHelper) && !multiWayHelper.supportsExpressionMode() && !multiWayHelper.supportsBeanMode())
            {
                createEmptyAllowedDefinitionsMessage(group, caption, 20);
                getModeViewer().getCombo().setEnabled(false);
            }
            else if (options.size() == 1)
            {
                // A single option leaves nothing to choose, so the combo stays in the layout but
                // is hidden.
                getModeViewer().getCombo().setVisible(false);
            }
            GridDataFactory.fillDefaults().grab(true, false).span(2, 1).applyTo(getModeViewer().getControl());
        }
    }

    /**
     * True only when exactly one child type is allowed and its meta reports no attributes at all.
     */
    private boolean hasOneItemWithNoConfigurableFields()
    {
        if (allowedDefinitions.size() == 1)
        {
            AbstractComponentMeta serviceDef = (AbstractComponentMeta) allowedDefinitions.get(0).getService(AbstractComponentMeta.class);
            if (serviceDef.getAllAttributes().isEmpty())
            {
                return true;
            }
        }
        return false;
    }

    /**
     * In global mode only the allowed global definitions count; otherwise only the nested ones do.
     */
    private boolean hasNoAllowedNodeDefinitions(final MultiWayHelper multiWayHelper)
    {
        return (!multiWayHelper.supportsGlobalMode() && allowedDefinitions.isEmpty()) || (multiWayHelper.supportsGlobalMode() && allowedGlobalDefinitions.isEmpty());
    }

    /**
     * Shows a wrapped, warning-decorated Link; clicking the anchor opens the add-dependency wizard
     * for the current Mule project.
     */
    private void createEmptyAllowedDefinitionsMessage(Composite gr, String caption, int hIndent)
    {
        Link messageLink = new Link(gr, SWT.WRAP);
        String linkText = MessageFormat.format(NO_DEFINITIONS_MESSAGE, caption);
        // Wraps at NO_DEFS_MESSAGE_WRAP_LENGTH; the anchor tags in the template are wrapped as
        // plain text along with the rest of the message.
        String message = WordUtils.wrap(linkText, NO_DEFS_MESSAGE_WRAP_LENGTH);
        messageLink.setText(message);
        GridDataFactory.fillDefaults().grab(true, false).span(3, 1).indent(hIndent, 0).applyTo(messageLink);
        messageLink.addSelectionListener(SelectionListener.widgetSelectedAdapter((e) -> {
                IMuleProject muleProject = MuleCorePlugin.getDesignContext().getMuleProject();
                AddModulesHelper addModuleHelper = AddModulesHelper.create(muleProject, () -> {
                    // The supplier returns the wizard's chosen modules on OK and an empty list on
                    // cancel, so addModules has nothing to add when the user backs out.
                    final AddDependencyWizardDialog<ExternalContributionMuleModule> dialog = AddDependencyWizardDialog.create(Display.getDefault().getActiveShell(), new ModuleWizardMode(new ModuleDependencyManager(muleProject)));
                    if (dialog.open() == IDialogConstants.OK_ID)
                    {
                        return dialog.getResult();
                    }
                    else
                    {
                        return Collections.emptyList();
                    }
                });
                addModuleHelper.addModules();
            }));
        addWarningDecorator(messageLink);
    }

    /**
     * Attaches the standard field-assist warning icon at the top of the message link.
     */
    public void addWarningDecorator(Link messageLink)
    {
        ControlDecoration decorator = new ControlDecoration(messageLink, (SWT.TOP));
        Image image = FieldDecorationRegistry.getDefault().getFieldDecoration(FieldDecorationRegistry.DEC_WARNING).getImage();
        decorator.setImage(image);
        decorator.show();
    }

    /**
     * Uses the checkbox only when the field is optional, has exactly two options, supports inline
     * mode and has no empty label, default type or global mode. Under these conditions None is
     * always registered first, so the box toggles between None and one other mode.
     */
    protected boolean usesCheckBox(final MultiWayHelper multiWayHelper, List<EnumOption> options)
    {
        return !multiWayHelper.isRequired() && options.size() == 2 && multiWayHelper.supportsInlineMode() && !multiWayHelper.getEmptyLabel().isPresent() && !multiWayHelper.hasDefaultType() && !multiWayHelper.supportsGlobalMode();
    }

    /**
     * Registers options in this order: None (unless the field is required or has a default type),
     * REF/BEAN, inline types, GLOBAL. Example: optional, bean and expression supported, inline
     * types A and B gives [None, Expression or Bean reference, A, B]. With default type B the list
     * becomes [B (Default), Expression or Bean reference, A], because B is inserted at index 0.
     */
    protected List<EnumOption> configureEnumOptions(final MultiWayHelper multiWayHelper)
    {
        List<EnumOption> options = new ArrayList<EnumOption>();
        this.options = new LinkedHashMap<String, EnumOption>();
        boolean hasDefaultType = multiWayHelper.hasDefaultType();
        // A required field or a default type means there is never a "nothing configured" state, so
        // None is not offered.
        if (!(multiWayHelper.isRequired() || hasDefaultType))
        {
            registerOption(options, NONE_ID, (String) multiWayHelper.getEmptyLabel().orElse(NONE_CAPTION_EXP));
        }
        // When both are supported a single combined entry is registered under "REF" and no "BEAN"
        // id exists.
        if (unifyBeanAndExpressionMode(multiWayHelper))
        {
            registerOption(options, "REF", EXPRESSION_OR_BEAN_REF_EXP);
        }
        else
        {
            if (multiWayHelper.supportsExpressionMode())
            {
                registerOption(options, "REF", EXPRESSION_CAPTION_EXP);
            }
            if (multiWayHelper.supportsBeanMode())
            {
                registerOption(options, "BEAN", BEAN_CAPTION_EXP);
            }
        }

        if (multiWayHelper.supportsInlineMode())
        {
            registerInlineModes(multiWayHelper, options, hasDefaultType);
        }
        if (multiWayHelper.supportsGlobalMode())
        {
            registerOption(options, "GLOBAL", GLOBAL_CAPTION_EXP);
        }

        return options;
    }


    /**
     * True when both bean and expression modes are supported; attribute loading then always goes
     * to the "REF" mode.
     */
    private boolean unifyBeanAndExpressionMode(final MultiWayHelper multiWayHelper)
    {
        return multiWayHelper.supportsBeanMode() && multiWayHelper.supportsExpressionMode();
    }

    /**
     * Adds the option to both the ordered combo list and the id lookup map.
     */
    private void registerOption(List<EnumOption> options, String modeId, String caption)
    {
        EnumOption option = new EnumOption(modeId, caption);
        options.add(option);
        this.options.put(modeId, option);
    }

    /**
     * Inline options are keyed by qualified name (see getQName), not by definition id.
     */
    private void registerInlineModes(final MultiWayHelper multiWayHelper, List<EnumOption> options, boolean hasDefaultType)
    {
        // Counts abstract definitions too: one abstract plus one concrete type gives two, so the
        // concrete one is captioned by its name rather than "Edit inline".
        boolean useName = allowedDefinitions.size() > 1;
        for (NestedDefinition type : allowedDefinitions)
        {
            if (!type.isAbstract())
            {
                String qName = getQName(type);
                String caption = useName ? type.getName() : INLINE_CAPTION_EXP;

                EnumOption option;
                // The default type is moved to the front of the combo list so it appears as the
                // first choice.
                if ((hasDefaultType) && (qName.equals(multiWayHelper.getDefaultType())))
                {
                    caption = caption + DEFAULT_TYPE_SUFFIX;
                    option = new EnumOption(qName, caption);
                    options.add(0, option);
                }
                else
                {
                    option = new EnumOption(qName, caption);
                    options.add(option);
                }
                this.options.put(qName, option);
            }
        }
    }

    /**
     * Joins the element's namespace URI and local part with a slash; namespace "urn:a" and local
     * part "b" give "urn:a/b".
     */
    protected String getQName(NestedDefinition type)
    {
        return type.getMuleElement().getNamespaceURI() + "/" + type.getMuleElement().getLocalPart();
    }

    /**
     * Keeps node and props for later lazy loads, then restores the mode from the stored marker.
     * "ATTR" and "CHILD" are handled by dedicated loaders; any other value, including "NONE" or a
     * missing marker, falls through to the default selection below.
     */
    @Override
    public void loadFrom(IMessageFlowNode node, PropertyCollectionMap props)
    {
        this.node = node;
        properties = props;
        MultiWayHelper multiWayHelper = getHelper();
        Optional<String> propertyOpt = props.getPropertyOpt(multiWayHelper.getId());
        // The marker key is "auxiliary;MODE;" followed by the attribute id, matching what saveTo
        // writes.
        Optional<String> mode = props.getPropertyOpt("auxiliary;MODE;" + multiWayHelper.getId());
        if (mode.isPresent())
        {
            switch (mode.get())
            {
            case "ATTR":
                loadFromAttribute(node, props, multiWayHelper, propertyOpt);
                return;
            case "CHILD":
                loadFromChild(node, props, multiWayHelper);
                return;
            }
        }
        if (checkBox != null)
        {
            checkBox.setSelection(false);
            // notify listener
            if (!allowedDefinitions.isEmpty())
            {
                // Passing hasChild false unchecks the box, shows the first type's container and
                // skips the editor load.
                initUISelection(multiWayHelper, false, allowedDefinitions.get(0));
            }
        }
        else if (getHelper().hasDefaultType())
        {
            // Without a checkbox, a default type selects its option; otherwise the first option in
            // the map is selected, such as None when it was registered.
            getModeViewer().setSelection(new StructuredSelection(options.get(getHelper().getDefaultType())));
        }
        else
        {
            getModeViewer().setSelection(new StructuredSelection(options.values().iterator().next()));
        }
    }

    /**
     * Picks the attribute mode by precedence: expression value with expression support, or unified
     * bean/expression, gives REF; bean without global gives BEAN; global gives GLOBAL; then REF,
     * then BEAN. Example: global and expression supported and a value that is not an expression
     * gives GLOBAL.
     */
    protected void loadFromAttribute(IMessageFlowNode node, PropertyCollectionMap props, MultiWayHelper multiWayHelper, Optional<String> propertyOpt)
    {
        // A missing attribute is treated as an empty string before the expression test.
        String value = propertyOpt.or("");
        boolean expression = ExpressionUtils.isExpression(value);
        if ((expression && multiWayHelper.supportsExpressionMode())|| unifyBeanAndExpressionMode(multiWayHelper))
        {
            showAndLoadExpression(node, props);
        }
        else if (multiWayHelper.supportsBeanMode() && !multiWayHelper.supportsGlobalMode())
        {
            showAndLoadBeanEditor(node, props);
        }
        else if (multiWayHelper.supportsGlobalMode())
        {
            showAndLoadGlobalEditor(node, props);
        }
        else if (multiWayHelper.supportsExpressionMode())
        {
            showAndLoadExpression(node, props);
        }
        else if (multiWayHelper.supportsBeanMode())
        {
            showAndLoadBeanEditor(node, props);
        }
    }

    private void showAndLoadGlobalEditor(IMessageFlowNode node, PropertyCollectionMap props)
    {
        showAndLoadMode(node, props, "GLOBAL");
    }

    private void showAndLoadExpression(IMessageFlowNode node, PropertyCollectionMap props)
    {
        showAndLoadMode(node, props, "REF");
    }


    private void showAndLoadBeanEditor(IMessageFlowNode node, PropertyCollectionMap props)
    {
        showAndLoadMode(node, props, "BEAN");
    }

    /**
     * Selecting first shows the mode and hands the node and parent page to its editor; the
     * explicit loadFrom then loads the editor from props.
     */
    private void showAndLoadMode(IMessageFlowNode node, PropertyCollectionMap props, String mode)
    {
        modeViewer.setSelection(new StructuredSelection(options.get(mode)));
        getFieldEditorFor(mode).loadFrom(node,props);
    }

    /**
     * Creates the mode's editor on first use via its LazyValue.
     */
    private IFieldEditor getFieldEditorFor(String mode)
    {
        return editorInfoByMode.get(mode).getFieldEditor();
    }


    /**
     * Finds the child collection, resolves its allowed definition, sets the selector, and loads
     * that type's editor only when initUISelection asks for it.
     */
    private void loadFromChild(IMessageFlowNode node, PropertyCollectionMap props, MultiWayHelper multiWayHelper)
    {
        boolean hasChild = false;
        PropertyCollection prop = getChildProp(props);
        NodeDefinition def = null;
        if (prop != null)
        {
            def = getNodeDef(prop);
            if (def != null)
            {
                hasChild = true;
            }
        }

        // Must run before the load so the mode's container and editor are set up and shown before
        // data goes in.
        boolean needsEditorLoad = initUISelection(multiWayHelper, hasChild, def);
        if (needsEditorLoad)
        {
            if (multiWayHelper.needsWrapper())
            {
                // Wrapped children live inside the collection whose prefix is "@" followed by the
                // wrapper name; only the first such collection is loaded.
                List<PropertyCollectionMap> propertyCollectionsWithPrefix = props.getPropertyCollectionsWithPrefix("@" + multiWayHelper.getWrapIn());
                if (def != null && !propertyCollectionsWithPrefix.isEmpty())
                {
                    getFieldEditorFor(def.getId()).loadFrom(node, propertyCollectionsWithPrefix.get(0));
                }
            }
            else if (def != null)
            {
                getFieldEditorFor(def.getId()).loadFrom(node, props);
            }
            // Recording the id stops setCurrentComposite from reloading this editor from
            // properties and discarding what was just loaded.
            if (def != null)
            {
                loadedChildren.add(def.getId());
            }
        }
    }

    /**
     * Returns whether the caller should load the child editor. Checkbox: the box mirrors hasChild
     * and the load happens only when a child exists. Combo: a child selects its option and loads;
     * no child on an optional field selects the default type or None and skips loading; a required
     * field without a child selects the first key of the editor-mode set and loads.
     */
    private boolean initUISelection(final MultiWayHelper multiWayHelper, boolean hasChild, NodeDefinition def)
    {
        boolean needsEditorLoad = true;
        if (checkBox != null)
        {
            checkBox.setSelection(hasChild);
            if (def != null)
            {
                setCurrentComposite(options.get(def.getId()).value);
            }
            needsEditorLoad = hasChild;
        }
        else
        {
            if (hasChild)
            {
                if (def != null)
                {
                    getModeViewer().setSelection(new StructuredSelection(options.get(def.getId())));
                }
            }
            else if (!multiWayHelper.isRequired())
            {
                // No selection
                EnumOption selectedOption;
                // A non-empty default type wins over None when no child is present.
                if (StringUtils.isNotEmpty(multiWayHelper.getDefaultType()))
                {
                    selectedOption = options.get(multiWayHelper.getDefaultType());
                } else
                {
                    selectedOption = options.get(NONE_ID);
                }
                getModeViewer().setSelection(new StructuredSelection(selectedOption));
                needsEditorLoad = false;
            }
            else
            {
                // The editor-mode ids are HashMap keys, so "first" follows that map's iteration
                // order.
                getModeViewer().setSelection(new StructuredSelection(options.get(getEditorModes().iterator().next())));
            }
        }
        return needsEditorLoad;
    }

    /**
     * Reads the current mode from whichever selector exists; a disposed checkbox or an empty
     * selection yields NONE_ID.
     */
    private String getSelectedMode()
    {
        String selectedMode;
        if (checkBox != null)
        {
            if (!checkBox.isDisposed())
            {
                // A checked box always means the first allowed type, whose mode id is its
                // qualified name.
                selectedMode = checkBox.getSelection() ? getQName(allowedDefinitions.get(0)) : NONE_ID;
            }
            else
            {
                selectedMode = NONE_ID;
            }
        } else {

            IStructuredSelection selection = (IStructuredSelection) getModeViewer().getSelection();
            if (selection != null)
            {
                final Object firstElement = selection.getFirstElement();
                if (firstElement != null)
                {
                    EnumOption option = (EnumOption) firstElement;
                    selectedMode = option.value;
                } else
                {
                    selectedMode = NONE_ID;
                }
            } else
            {
                selectedMode = NONE_ID;
            }
        }

        return selectedMode;
    }

    /**
     * Writes the mode marker and delegates to the selected mode, erasing whatever the other
     * representation left behind. Attribute modes erase child collections, None erases both, and
     * inline types erase the attribute.
     */
    @Override
    public void saveTo(IMessageFlowNode node, PropertyCollectionMap props)
    {
        final String selectedMode = getSelectedMode();
        // If it's none we can remove everything.
        switch (selectedMode)
        {
        // REF, BEAN and GLOBAL store the value as an attribute, so any child collections are
        // marked erased.
        case "REF":
        case "BEAN":
        case "GLOBAL":
            // Attribute modes save the attribute and drop any child property
            // collections
            props.addProperty("auxiliary;MODE;" + getHelper().getId(), "ATTR");
            getFieldEditorFor(selectedMode).saveTo(node, props);
            removeChildPropertyCollection(node, props);
            break;
        // Nothing is configured, so both the attribute and all child collections are marked
        // erased.
        case NONE_ID:
            props.addProperty("auxiliary;MODE;" + getHelper().getId(), "NONE");
            removeAttribute(props);
            removeChildPropertyCollection(node, props);
            break;
        // Any other id is an inline child type. With a wrapper, its editor saves into a fresh
        // wrapper collection instead of directly into props.
        default:
            props.addProperty("auxiliary;MODE;" + getHelper().getId(), "CHILD");
            removeAttribute(props);
            if (!getHelper().needsWrapper())
            {
                getFieldEditorFor(selectedMode).saveTo(node, props);
            }
            else
            {
                saveWithWrapper(node, props, selectedMode);
            }
        }
        // A save into a map flagged BACKUP_STATE leaves the stored properties reference unchanged,
        // so later lazy loads and erase copies keep using the last regular map.
        final Optional<String> backupState = props.getPropertyOpt("BACKUP_STATE");
        if (!backupState.isPresent())
        {
            properties = props;
        }
    }

    /**
     * Without a wrapper, each allowed child type's collections are erased; with one, only the
     * wrapper's collections are.
     */
    private void removeChildPropertyCollection(IMessageFlowNode node, PropertyCollectionMap props)
    {
        final MultiWayHelper helper = getHelper();
        if (!helper.needsWrapper())
        {
            for (NestedDefinition def : allowedDefinitions)
            {
                final String id = def.getId();
                final String prefix = PropertiesUtils.createCollectionId(id);
                markCollectionsAsErased(props, id, prefix);
            }
        }
        else
        {
            final String id = helper.getWrapIn();
            final String prefix = PropertiesUtils.createCollectionId(id);
            markCollectionsAsErased(props, id, prefix);
        }
    }

    /**
     * If props already holds matching collections (or nothing was ever loaded), they are flagged
     * erased in place. Otherwise erased copies of the collections from the previously loaded
     * properties are added to props, so the removal is still recorded in the map being saved.
     */
    private void markCollectionsAsErased(PropertyCollectionMap props, String id, String prefix)
    {
        final List<PropertyCollectionMap> collections = props.getPropertyCollectionsWithPrefix(prefix);
        if (!collections.isEmpty() || properties == null)
        {
            for (PropertyCollectionMap property : collections)
            {
                property.setErased(true);
            }
        }
        else
        {
            // Each copy reuses the original collection's element and is added under the same
            // collection id that was used as the prefix.
            final String propertyId = PropertiesUtils.createCollectionId(id);
            properties.getPropertyCollectionsWithPrefix(prefix).forEach(propertyCollectionMap -> {
                final PropertyCollectionMap collection = new PropertyCollectionMap(propertyCollectionMap.asPropertyCollection().getElement());
                collection.setErased(true);
                props.addPropertyCollection(propertyId, collection);
            });
        }
    }

    /**
     * Builds a new wrapper collection with a fresh id, lets the selected editor save into it, then
     * attaches it to props.
     */
    private void saveWithWrapper(IMessageFlowNode node, PropertyCollectionMap props, final String selectedMode)
    {
        final Optional<String> backupState = props.getPropertyOpt("BACKUP_STATE");
        PropertyCollection newProperties = new PropertyCollection();
        String createId = PropertiesUtils.createNewCollectionId(getHelper().getWrapIn());
        newProperties.setName(createId);
        PropertyCollectionMap propertyCollectionMap = newProperties.toPropertyCollectionMap();
        if (backupState.isPresent())
        {
            // Passes the backup flag through to the nested editor so it saves in the same way.
            propertyCollectionMap.addProperty("BACKUP_STATE", Boolean.TRUE.toString());
        }
        getFieldEditorFor(selectedMode).saveTo(node, propertyCollectionMap);
        // The flag is removed before the wrapper is attached, so it is not saved as child data.
        propertyCollectionMap.removeProperty("BACKUP_STATE");
        props.addPropertyCollection(createId, propertyCollectionMap);
    }

    /**
     * Erases by adding an "auxiliary;erased;" marker set to "true" rather than removing the
     * attribute.
     */
    private void removeAttribute(PropertyCollectionMap props)
    {
        props.addProperty("auxiliary;erased;" + attributeHelper.getId(), Boolean.TRUE.toString());
    }

    @Override
    public void setEnabled(boolean enabled)
    {
        // Intentionally a no-op
    }

    /**
     * Shows the container for caseId and makes sure its editor is ready. An id with no
     * ModeElements (such as None when it has no entry) leaves currentComposite null, so the stack
     * shows nothing.
     */
    public void setCurrentComposite(final String caseId)
    {
        currentMode = caseId;
        ModeElements modeEditor = editorInfoByMode.get(caseId);
        Composite currentComposite = modeEditor != null ? modeEditor.getComposite() : null;
        if (modeEditor == null && !NONE_ID.equals(caseId))
        {
            AttributeHelper childAttributeHelper = editorInfoByMode.get(caseId).getHelper();
            Composite oneCaseComposite = createEmptyComposite(composite);
            modeEditor = new ModeElements(oneCaseComposite, new LazyValue<>(() -> newEditorCallback.create(oneCaseComposite, childAttributeHelper, attrGroup)), childAttributeHelper);
            editorInfoByMode.put(caseId, modeEditor);
            currentComposite = oneCaseComposite;
            loadedChildren.add(caseId);
        }
        if (modeEditor != null)
        {
            // Getting the editor builds it on first access, and it receives the current parent
            // page every time.
            IFieldEditor fieldEditor = modeEditor.getFieldEditor();
            fieldEditor.setParentPage(getParentPage());
            // Node hand-off and the one-time load happen only when this container is not already
            // on top, so reselecting the shown mode does not reload it.
            if (currentComposite != layout.topControl && (fieldEditor instanceof IMessageFlowNodeAware))
            {
                ((IMessageFlowNodeAware) fieldEditor).setMessageFlowNode(node);
                if (!loadedChildren.contains(caseId))
                {
                    fieldEditor.loadFrom(node,properties);
                    loadedChildren.add(caseId);
                }
            }
            // In checkbox mode the nested editor is editable only while the box is checked.
            if (checkBox != null)
            {
                fieldEditor.setEnabled(checkBox.getSelection());
            }
        }

        // Relayout and the layout event fire only when the visible container really changes.
        if (currentComposite != layout.topControl)
        {
            layout.topControl = currentComposite;
            composite.layout(true, true);
            UtilsPlugin.getEventBus().fireEvent(new LayoutPropertiesEditorRequest());
        }
        // Runs on every call, so the parent page must already be set.
        parentPage.validate();
    }

    @Override
    public void accept(IFieldEditorVisitor visitor)
    {
        visitor.visit(this);
    }

    /**
     * Fills horizontally, centres vertically and spans three columns with a 200-pixel width hint
     * and default height.
     */
    private GridData getLayoutData()
    {
        return GridDataFactory.fillDefaults()
                .align(SWT.FILL, SWT.CENTER)
                .grab(true, false)
                .span(3, 1)
                .hint(200, -1)
                .create();
    }

    private PropertyCollection getChildProp(PropertyCollectionMap props)
    {
        PropertyCollection properties = props.asPropertyCollection();
        String wrapIn = getHelper().getWrapIn();
        if (StringUtils.isNotBlank(wrapIn))
        {
            List<PropertyCollection> propertyCollections = properties.getPropertyCollections();
            for (PropertyCollection c : propertyCollections)
            {
                String name = c.getName();
                if (name != null && name.length() > 0 && name.startsWith("@"))
                {
                    name = name.substring(1, name.lastIndexOf(';'));
                    if (wrapIn.equals(name))
                    {
                        properties = c;
                        break;
                    }
                }
            }
        }

        // Collections whose names lack the "@" prefix are never matched.
        List<PropertyCollection> propertyCollections = properties.getPropertyCollections();
        for (PropertyCollection c : propertyCollections)
        {
            String name = c.getName();
            if (name != null && name.length() > 0 && name.startsWith("@"))
            {
                name = name.substring(1, name.lastIndexOf(';'));
                for (NestedDefinition d : allowedDefinitions)
                {
                    if (d.getId().equals(name))
                    {
                        return c;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Unlike getChildProp, a name without "@" is compared whole; null or empty names return null.
     */
    private NestedDefinition getNodeDef(PropertyCollection propertyCollection)
    {
        String name = propertyCollection.getName();
        if (name != null && name.length() > 0 && name.startsWith("@"))
        {
            name = name.substring(1, name.lastIndexOf(';'));
        }
        if (name != null && name.length() > 0)
        {
            for (NestedDefinition def : allowedDefinitions)
            {
                if (def.getId().equals(name))
                {
                    return def;
                }
            }
        }
        return null;
    }

    @Override
    public MultiWayHelper getHelper()
    {
        return (MultiWayHelper) attributeHelper;
    }

    @Override
    public IMessageFlowNode getMessageFlowNode()
    {
        return node;
    }

    /**
     * Forwards the node to the selected mode's editor, building that editor if it does not exist
     * yet.
     */
    @Override
    public void setMessageFlowNode(IMessageFlowNode node)
    {
        this.node = node;
        final ModeElements modeEditor = this.editorInfoByMode.get(getSelectedMode());
        if (modeEditor != null)
        {
            IFieldEditor fieldEditor = modeEditor.getFieldEditor();
            if (fieldEditor instanceof IMessageFlowNodeAware)
            {
                ((IMessageFlowNodeAware) fieldEditor).setMessageFlowNode(node);
            }
        }
    }

    public Map<String, EnumOption> getOptions()
    {
        return options;
    }

    public String getCurrentMode()
    {
        return currentMode;
    }

    /**
     * Only the current mode's editor gets the page now; other editors get it in
     * setCurrentComposite when they are shown.
     */
    @Override
    public void setParentPage(AttributesPropertyPage parentPage)
    {
        this.parentPage = parentPage;
        ModeElements modeEditor = this.editorInfoByMode.get(currentMode);
        if (modeEditor != null)
        {
            modeEditor.getFieldEditor().setParentPage(parentPage);
        }
    }

    @Override
    public AttributesPropertyPage getParentPage()
    {
        return parentPage;
    }

    @Override
    public Control getControl()
    {
        return composite;
    }

    @Override
    public Control getContentControl()
    {
        return composite;
    }

    /**
     * Shows each EnumOption in the combo by its caption.
     */
    private static final class CaptionLabelProvider extends LabelProvider
    {
        @Override
        public String getText(Object element)
        {
            final EnumOption m = (EnumOption) element;
            return m.caption;
        }
    }

    @Override
    public void addPropertyChangeListener(PropertyChangeListener listener)
    {
        // We don't care
    }

    @Override
    public void removePropertChangeListener(PropertyChangeListener listener)
    {
        // We don't care
    }

    @Override
    public boolean isEnabled()
    {
        return true;
    }

    /**
     * A null control counts as disposed.
     */
    @Override
    public boolean isDisposed()
    {
        return getControl() == null || getControl().isDisposed();
    }

    /**
     * Returns at most one child: the current mode's editor, built if needed, or an empty list when
     * the mode has no entry or the callback produced null.
     */
    public Collection<? extends IFieldEditor> getChildren()
    {
        final ModeElements modeEditor = this.editorInfoByMode.get(this.currentMode);
        if (modeEditor != null)
        {
            IFieldEditor fieldEditor = modeEditor.getFieldEditor();
            if (fieldEditor != null)
            {
                return Arrays.asList(fieldEditor);
            }
            else
            {
                return Collections.emptyList();
            }
        }
        else
        {
            return Collections.emptyList();
        }
    }

    /**
     * Live key-set view of the per-mode map, not a copy.
     */
    public Set<String> getEditorModes()
    {
        return editorInfoByMode.keySet();
    }

    public ComboViewer getModeViewer() {
        return modeViewer;
    }

    public final boolean hasCheckbox()
    {
        if (checkBox != null)
            return true;
        return false;
    }

    public final List<GlobalDefinition> getAllowedGlobalDefinitions()
    {
        return allowedGlobalDefinitions;
    }

    /**
     * Holds one mode's stack container, its lazily built field editor and the helper it was built
     * from.
     */
    private static class ModeElements
    {
        private final Composite composite;
        private final LazyValue<IFieldEditor> fieldEditor;
        private final AttributeHelper helper;

        public ModeElements(Composite composite, LazyValue<IFieldEditor> fieldEditor, AttributeHelper helper)
        {
            this.composite = composite;
            this.fieldEditor = fieldEditor;
            this.helper = helper;
        }

        public Composite getComposite()
        {
            return composite;
        }

        /**
         * Builds the editor through the callback on first call and returns the same instance
         * afterwards.
         */
        public IFieldEditor getFieldEditor()
        {
            return fieldEditor.getOrCompute();
        }

        public AttributeHelper getHelper() {
            return helper;
        }
    }
}
