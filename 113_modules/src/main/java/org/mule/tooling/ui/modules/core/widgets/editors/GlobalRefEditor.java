/*
 * Backs a property-page field that references a global element, with combo options and Add and
 * Edit toolbar actions. The options are the names of global elements visible from the edited
 * configuration that match the attribute's required-type expression. That expression is one of
 * three forms: a plain type id, a "$"-prefixed comma list of accepted types, or an "@"-prefixed
 * category list with optional ";"-separated extra types. The chooser filters and the option checks
 * read these forms in the same way. Add and Edit open a GlobalElementDialog and apply the result
 * as a command on a flow editor's command stack, then put the resulting name back into the field.
 * A static stack of dialog flags and a static current-editor reference are shared by all instances
 * and are set around the Add dialog.
 */
package org.mule.tooling.ui.modules.core.widgets.editors;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.gef.commands.CommandStack;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.Scope;
import org.mule.tooling.core.generator.IFlowTransformerContext;
import org.mule.tooling.core.generator.NewFlowTransformerContext;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.core.runtime.server.IServerDefinition;
import org.mule.tooling.core.sax.SAXUtils;
import org.mule.tooling.core.module.IMuleModuleManager;
import org.mule.tooling.core.utils.CoreUtils;
import org.mule.tooling.core.utils.ExpressionUtils;
import org.mule.tooling.messageflow.command.AddGlobalElementCommand;
import org.mule.tooling.messageflow.command.UpdatePropertiesCommand;
import org.mule.tooling.messageflow.dialog.GlobalElementDialog;
import org.mule.tooling.messageflow.dialog.GlobalTypeChooser;
import org.mule.tooling.messageflow.editor.MessageFlowEditor;
import org.mule.tooling.messageflow.editor.MultiPageMessageFlowEditor;
import org.mule.tooling.messageflow.util.GlobalElementUtils;
import org.mule.tooling.messageflow.util.MessageFlowUtils;
import org.mule.tooling.model.messageflow.GlobalElement;
import org.mule.tooling.model.messageflow.GlobalUnknown;
import org.mule.tooling.model.messageflow.IMessageFlowEntity;
import org.mule.tooling.model.messageflow.IMessageFlowNode;
import org.mule.tooling.model.messageflow.IReadOnlyPropertyCollection;
import org.mule.tooling.model.messageflow.MessageFlowFactory;
import org.mule.tooling.model.messageflow.MuleConfiguration;
import org.mule.tooling.model.messageflow.Property;
import org.mule.tooling.model.messageflow.PropertyCollection;
import org.mule.tooling.model.messageflow.decorator.EntityDecorator;
import org.mule.tooling.model.messageflow.decorator.GlobalElementDecorator;
import org.mule.tooling.model.messageflow.decorator.MessageFlowNodeDecorator;
import org.mule.tooling.model.messageflow.decorator.MuleConfigurationDecorator;
import org.mule.tooling.model.messageflow.decorator.PropertyCollectionMap;
import org.mule.tooling.model.module.CategoryDefinition;
import org.mule.tooling.model.module.GlobalDefinition;
import org.mule.tooling.model.module.NodeDefinition;
import org.mule.tooling.ui.MuleImages;
import org.mule.tooling.ui.modules.core.ModulesActivator;
import org.mule.tooling.ui.modules.core.widgets.AttributeContext;
import org.mule.tooling.ui.modules.core.widgets.AttributesPropertyPage;
import org.mule.tooling.ui.modules.core.widgets.meta.AttributeHelper;
import org.mule.tooling.ui.modules.core.widgets.meta.EnumOption;
import org.mule.tooling.ui.modules.core.widgets.meta.GlobalRefAttributeHelper;
import org.mule.tooling.utils.collection.ListView;

/**
 * Enum field editor whose value is the name (or referenced attribute) of a global element; node,
 * context, value and cmb come from the superclass.
 */
@SuppressWarnings("unchecked")
public class GlobalRefEditor extends EnumFieldEditor {
	/**
	 * Label of the lone option shown when no matching global element is visible, paired with an
	 * empty value.
	 */
	private static final String CREATE_NEW_CONNECTOR_CONFIGURATION = "---- Create a new configuration ----";

	/**
	 * Stack shared by all instances: openingNewDialog pushes a flag and closingDialog pops it, and
	 * isChild reads the innermost flag.
	 */
	private static LinkedList<Boolean> editors = new LinkedList<Boolean>();

	/**
	 * Points at the editor whose Add dialog is open; AddGlobalElementAction sets it before the
	 * dialog and clears it in its finally block.
	 */
	static GlobalRefEditor currentEditor;

	/**
	 * Keeps initInput to one run per instance even if internalInit is called again.
	 */
	private boolean wasCorrectlyInited;

	private Action addLink;

	private Action editLink;

	private AttributesPropertyPage page;

	private ToolBarManager toolBarManager;

	public GlobalRefEditor(AttributeContext context, AttributeHelper attributeHelper, Composite comp) {
		super(context, attributeHelper, comp);
	}

	protected void internalInit() {
		super.internalInit();
		if (!wasCorrectlyInited) {
			initInput();
			wasCorrectlyInited = true;
		}
	}

	/**
	 * True when elementType equals requiredType, when walking elementType's extends chain reaches
	 * requiredType, or when the definition where the walk stops lists requiredType among its
	 * alternative ids. For example, with "x:child" extending "x:base", a required type of "x:base"
	 * matches at the first extends step. Null or empty input gives false.
	 */
	protected boolean isElementChildOf(String elementType, String requiredType) {
		if (elementType == null || elementType.length() == 0 || requiredType == null || requiredType.length() == 0) {
			return false;
		}
		if (elementType.equals(requiredType)) {
			return true;
		}
		IMuleModuleManager moduleManager = MuleCorePlugin.getModuleManager();
		NodeDefinition global = moduleManager.getGlobalDefinition(elementType);
		// An unknown element type is logged as a warning; an unknown required type just yields
		// false.
		if (global == null) {
			MuleCorePlugin.logWarning("Cannot find global definition for element: " + elementType, null);
			return false;
		}

		GlobalDefinition requiredGlobal = moduleManager.getGlobalDefinition(requiredType);
		if (requiredGlobal == null) {
			return false;
		}

		// walks up the extends chain and returns true if it reaches the required type
		while (global.getExtendsDefinition() != null && global.getExtendsDefinition().length() > 0) {
			// Each step compares the next extends id before moving on, so a direct parent matches
			// without a lookup of extended globals.
			elementType = global.getExtendsDefinition();
			if (elementType.equals(requiredType)) {
				return true;
			}

			List<NodeDefinition> extendedGlobals = moduleManager.getExtendedGlobals((GlobalDefinition) global);

			if (extendedGlobals == null || extendedGlobals.isEmpty()) {
				// the global element does not extend the required type
				return false;
			}

			// a global that appears among its own extended globals is a loop
			for (NodeDefinition globalDefinition : extendedGlobals) {
				if (globalDefinition.equals(global)) {
					return false;
				}
			}

			if (extendedGlobals != null && !extendedGlobals.isEmpty()) {
				// Only the first extended global is followed, so a type reachable only through a
				// later entry is not found by the walk.
				global = extendedGlobals.get(0);
			} else {
				global = null;
			}
		}

		// The alternative ids checked are those of the definition the walk ended on, not of the
		// starting element.
		List<NodeDefinition> alternativeIds = global.getAlternativeIds();
		for (NodeDefinition d : alternativeIds) {
			if (d.getId().equals(requiredType)) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Same visibility rule as getActualGlobalsWithEditInformation, but returns the bare entities
	 * without the read-only flag.
	 */
	public static List<IMessageFlowEntity> getActualGlobals(AttributeContext context) {

		List<MuleConfiguration> configurations = context.getProject().getConfigurationsCache().getConfigurations();
		List<IMessageFlowEntity> unionGlobalElements = new ArrayList<>();
		for (MuleConfiguration muleConfiguration : configurations) {
			boolean belongToSameVisibilityScope = CoreUtils
					.belongToSameVisibilityScope(context.getMuleConfiguration(), muleConfiguration);
			if (!belongToSameVisibilityScope) {
				// A configuration outside the context's visibility scope contributes its globals
				// unless its visibility parses as LOCAL.
				Scope.Visibility configVisibility = Scope.Visibility.parse(muleConfiguration.getVisibility());
				if (configVisibility != Scope.Visibility.LOCAL) {
					unionGlobalElements.addAll(muleConfiguration.getGlobalEntries());
				}
			} else {
				unionGlobalElements.addAll(muleConfiguration.getGlobalEntries());
			}
		}

		return unionGlobalElements;
	}

	/**
	 * Returns the global elements visible from the context's configuration: all of those in the same
	 * visibility scope and the non-local ones of other configurations, each marked with whether its
	 * configuration is read-only.
	 */
	public static List<MessageFlowEntityEditableData> getActualGlobalsWithEditInformation(AttributeContext context) {
		IMuleProject muleProject = context.getProject();
		List<MuleConfiguration> configurations = muleProject.getConfigurationsCache().getConfigurations();
		List<MessageFlowEntityEditableData> unionGlobalElements = new ArrayList<>();
		for (MuleConfiguration muleConfiguration : configurations) {

			boolean belongToSameVisibilityScope = CoreUtils.belongToSameVisibilityScope(context.getMuleConfiguration(), muleConfiguration);
			if (!belongToSameVisibilityScope) {
				Scope.Visibility configVisibility = Scope.Visibility.parse(muleConfiguration.getVisibility());
				if (configVisibility != Scope.Visibility.LOCAL) {
					unionGlobalElements.addAll(getGlobalElementsWithEditInformation(muleConfiguration));
				}
			} else {
				unionGlobalElements.addAll(getGlobalElementsWithEditInformation(muleConfiguration));
			}
		}

		return unionGlobalElements;
	}

	/**
	 * Pairs each global entry of one configuration with that configuration's read-only flag;
	 * calcOptions later turns the flag into a read-only option.
	 */
	private static List<MessageFlowEntityEditableData> getGlobalElementsWithEditInformation(MuleConfiguration muleConfiguration) {
		List<MessageFlowEntityEditableData> unionGlobalElements = new ArrayList<>();
		boolean isReadOnlyConfiguration = muleConfiguration.isReadOnly();
		List<IMessageFlowEntity> globalEntries = muleConfiguration.getGlobalEntries();
		for (IMessageFlowEntity messageFlowEntity : globalEntries) {
			unionGlobalElements.add(new MessageFlowEntityEditableData(messageFlowEntity, isReadOnlyConfiguration));
		}
		return unionGlobalElements;
	}

	public Action getEditLink() {
		return editLink;
	}

	/**
	 * Toolbar action that creates a new global element of a type allowed by the required-type
	 * expression and selects it in this field.
	 */
	private final class AddGlobalElementAction extends Action {

		/**
		 * Property name used as the fallback reference attribute and as the default identifier of
		 * a new element.
		 */
		private static final String NAME_ID = "name";

		private AddGlobalElementAction(String text) {
			super(text);
		}

		/**
		 * Resolves a global definition from the required type, letting the user pick one when the
		 * expression allows several. It creates the element, edits it in a dialog, adds it through
		 * the flow editor's command stack, reloads the options and selects the new element's
		 * reference value. A cancelled chooser or dialog leaves the model unchanged.
		 */
		public void run() {
			MultiPageMessageFlowEditor activeEditor = MessageFlowUtils.getMultiPageMessageFlowEditor();
			MessageFlowEditor owner = activeEditor.getFlowEditor();
			GlobalRefAttributeHelper gr = checkRequiredType();
			String type = gr.getRequiredType(context.getVersion());
			GlobalDefinition global = null;
			// "$" form: a comma list of accepted type ids, for example "$a:x, b:y" gives the set
			// {a:x, b:y} after trimming; the chooser shows only those definitions.
			if (type != null && type.startsWith("$")) {
				HashSet<String> tpes = new HashSet<String>();
				String typeNames = type.substring(1);
				String[] parts = typeNames.split(",");
				for (String s : parts) {
					s = s.trim();
					tpes.add(s);
				}
				GlobalTypeChooser chooser = new GlobalTypeChooser(Display.getCurrent().getActiveShell(), context.getProject(), true) {
					@Override
					protected void addionalFilters(TreeViewer typesTree) {
						// The global categories are fetched once when the filter is installed and
						// reused for every select call.
						final List<CategoryDefinition> globalCategoryDefinitions = MuleCorePlugin.getModuleManager().getGlobalCategories(context.getVersion());
						typesTree.addFilter(new ViewerFilter() {
							@Override
							public boolean select(Viewer viewer, Object parentElement, Object element) {
								// A category is kept when one of its subcategories or one of its
								// global definitions passes this same filter, checked recursively.
								if (element instanceof CategoryDefinition) {
									CategoryDefinition cd = (CategoryDefinition) element;
									List<GlobalDefinition> globalsForCategory = MuleCorePlugin.getModuleManager()
											.getGlobalDefinitionsForPaletteCategory(cd.getId(), context.getVersion());
									for (CategoryDefinition gcd : globalCategoryDefinitions) {
										if (gcd.getParentCategory() != null && gcd.getParentCategory().equals(cd.getId())) {
											if (select(viewer, null, gcd))
												return true;
										}
									}
									for (GlobalDefinition d : globalsForCategory) {
										if (select(viewer, null, d))
											return true;
									}
									return false;
								}
								List<String> reqTypes = new LinkedList<String>();
								for (String type : tpes)
									reqTypes.add(type);

								// Any element that is not a category is treated as a node
								// definition and kept only if its id is in the accepted set.
								NodeDefinition nd = (NodeDefinition) element;

								return tpes.contains(nd.getId());
							}

						});
						super.addionalFilters(typesTree);
					}
				};
				if (chooser.open() == Window.OK) {
					global = chooser.getSelected();
				}
			} else if (type != null && type.startsWith("@")) {
				HashSet<String> categories = new HashSet<String>();
				String[] splittedExpr = type.substring(1).split(";");
				String categoryNames = splittedExpr[0];
				String[] parts = categoryNames.split(",");
				for (String s : parts) {
					s = s.trim();
					categories.add(s);
				}
				final HashSet<String> additionalTypes = new HashSet<String>();
				for (int i = 1; i < splittedExpr.length; i++) {
					String additionalType = splittedExpr[i].trim();
					additionalTypes.add(additionalType);
				}
				GlobalTypeChooser chooser = new GlobalTypeChooser(Display.getCurrent().getActiveShell(), context.getProject()) {
					@Override
					protected void addionalFilters(TreeViewer typesTree) {
						typesTree.addFilter(new ViewerFilter() {
							@Override
							public boolean select(Viewer viewer, Object parentElement, Object element) {
								// Extra types are accepted whatever category they belong to.
								if (element instanceof NodeDefinition) {
									NodeDefinition nd = (NodeDefinition) element;
									String id = nd.getId();
									if (additionalTypes.contains(id)) {
										return true;
									}
								}
								if (element instanceof CategoryDefinition) {
									CategoryDefinition cd = (CategoryDefinition) element;
									// A listed category is kept whole; an unlisted one stays
									// visible only if some subcategory or global definition inside
									// it passes.
									if (categories.contains(cd.getId())) {
										return true;
									}
									List<GlobalDefinition> globalsForCategory = MuleCorePlugin
											.getModuleManager().getGlobalDefinitionsForPaletteCategory(
													cd.getId(), context.getVersion());
									List<CategoryDefinition> globalCategoryDefinitions = MuleCorePlugin
											.getModuleManager().getGlobalCategories(context.getVersion());

									for (CategoryDefinition gcd : globalCategoryDefinitions) {
										String parentCategory = gcd.getParentCategory();
										if (parentCategory != null
												&& parentCategory.equals(cd.getId())) {
											if (select(viewer, null, gcd)) {
												return true;
											}
										}
									}
									for (GlobalDefinition d : globalsForCategory) {
										if (select(viewer, null, d)) {
											return true;
										}
									}
									return false;
								}
								NodeDefinition nodeDefinition = (NodeDefinition) element;
								// Remaining definitions are kept when their category id is listed.
								return categories.contains(nodeDefinition.getCategoryId());
							}
						});
						super.addionalFilters(typesTree);
					}
				};
				if (chooser.open() == Window.OK) {
					global = chooser.getSelected();
				}
			} else {
				// A plain type id names the definition directly, so no chooser is shown.
				global = MuleCorePlugin.getModuleManager().getGlobalDefinition(type);
			}

			// Nothing was chosen or the type did not resolve, so no element is created.
			if (global == null) {
				return;
			}
			IFlowTransformerContext transformerContext = NewFlowTransformerContext.
					create(context.getProject(), context.getMuleConfiguration());
			GlobalElement element = MessageFlowFactory.createGlobalElement(transformerContext, global);
			// Pushes a non-child flag, so isChild reports false while this dialog is open;
			// closingDialog in the finally block pops it.
			openingNewDialog(false);
			GlobalElementDialog dialog = new GlobalElementDialog(Display.getCurrent().getActiveShell(), context.getProject(), element, context::getMuleConfiguration);
			setCurrentEditor(GlobalRefEditor.this);
			try {
				if (dialog.open() == Window.OK) {
					PropertyCollectionMap updatedProperties = dialog.getUpdatedProperties();
					PropertyCollection updated = updatedProperties.asPropertyCollection();
					String attrName = gr.getAttrName();
					// When the reference attribute is the element name (unset or "name") and the
					// dialog set no name, the generated name is stored as a "name" property so the
					// field has a value to point at.
					if ((StringUtils.isEmpty(attrName) || attrName.equals(NAME_ID)) && !updatedProperties.hasProperty(NAME_ID)) {
						Property nameProperty = new Property();
						nameProperty.setName(NAME_ID);
						nameProperty.setValue(element.getName());
						updated.getProperties().add(nameProperty);
					}
					element.setProperties(updated);

					MuleConfiguration muleConfiguration = context.getMuleConfiguration();
					// Adds through the context's decorator when it has one, otherwise through a
					// fresh decorator of the context's configuration.
					AddGlobalElementCommand command = new AddGlobalElementCommand(context.getDecorator() != null ? context.getDecorator() : new MuleConfigurationDecorator(muleConfiguration),
							element);
					// Runs as a command on the owning flow editor's stack so the addition can be
					// undone there, then refreshes the global elements page.
					owner.getEditDomain().getCommandStack().execute(command);
					activeEditor.getGlobalEditor().refresh();
					// Options are reloaded before setValue so the new element's name is already
					// among them.
					initInput();
					String property = getInputProperty(gr, element, dialog);
					setValue(property);
				}
			} finally {
				// Pops the dialog flag and clears the current editor even when the dialog or
				// command throws.
				closingDialog();
				setCurrentEditor(null);
			}
		}

		/**
		 * Value written into this field: the referenced attribute from the dialog's properties, or
		 * the "name" property when no attribute is set, each falling back to the element's own
		 * name.
		 */
		private String getInputProperty(GlobalRefAttributeHelper gr, GlobalElement element, GlobalElementDialog dialog) {
			String attrName = gr.getAttrName();
			if (!StringUtils.isEmpty(attrName)) {
				return dialog.getUpdatedProperties().getProperty(attrName, element.getName());
			} else {
				return dialog.getUpdatedProperties().getProperty(NAME_ID, element.getName());
			}
		}
	}

	/**
	 * A visible global entity together with whether its configuration is read-only.
	 */
	private static class MessageFlowEntityEditableData {

		private final IMessageFlowEntity messageFlowEntity;
		private final boolean isReadOnly;

		public MessageFlowEntityEditableData(IMessageFlowEntity messageFlowEntity, boolean isReadOnly) {
			this.messageFlowEntity = messageFlowEntity;
			this.isReadOnly = isReadOnly;
		}

		public IMessageFlowEntity getMessageFlowEntity() {
			return messageFlowEntity;
		}

		public boolean isReadOnly() {
			return isReadOnly;
		}
	}

	/**
	 * Options without a forced refresh.
	 */
	public List<EnumOption> calcOptions() {
		return calcOptions(false);
	}

	/**
	 * Adds one option per visible global that has a name and passes isValidOption, flagged
	 * read-only or unknown from its source. A non-empty current value that is a property
	 * placeholder or not among them is added too, so it still shows. An empty set gets the
	 * create-new label. More than one option, or only unknown ones, also gets a blank entry. For
	 * example, a single known match gives one option and no blank entry. Duplicates, as EnumOption
	 * equality defines them, are then dropped, keeping first-seen order.
	 */
	protected List<EnumOption> calcOptions(boolean refresh) {
		List<EnumOption> results = Lists.newArrayList();
		GlobalRefAttributeHelper globalRefHelper = this.checkRequiredType();
		List<MessageFlowEntityEditableData> globalEntries = getActualGlobalsWithEditInformation(context);
		for (MessageFlowEntityEditableData globalEntityEditableData : globalEntries) {
			IMessageFlowEntity entity = globalEntityEditableData.getMessageFlowEntity();
			Optional<String> nameOpt = getName(entity, globalRefHelper);
			if (nameOpt.isPresent() && isValidOption(entity, globalRefHelper)) {
				String name = nameOpt.get();
				boolean readOnly = globalEntityEditableData.isReadOnly();
				boolean isUnknown = isUnknown(entity);
				results.add(new EnumOption(name, name, readOnly, isUnknown));
			}
		}
		if (ExpressionUtils.isPropertyPlaceholder(value)) {
			results.add(new EnumOption(value, value, Boolean.TRUE));
		} else if (StringUtils.isNotEmpty(value) && results.stream().noneMatch(x -> x.value.equals(value))) {
			results.add(new EnumOption(value, value, Boolean.TRUE));
		}
		if (results.isEmpty()) {
			results.add(new EnumOption("", GlobalRefEditor.CREATE_NEW_CONNECTOR_CONFIGURATION));
		} else if (results.size() > 1 || !hasKnownEntityResult(results)) {
			results.add(new EnumOption("", ""));
		}
		return Lists.newArrayList(Sets.newLinkedHashSet(results));
	}

	/**
	 * True when at least one option comes from a known global element rather than an unknown one.
	 */
	private boolean hasKnownEntityResult(List<EnumOption> results) {
		return results.stream().anyMatch(option -> !option.isUnknown());
	}

	private boolean isUnknown(IMessageFlowEntity entity) {
		return entity instanceof GlobalUnknown;
	}

	/**
	 * Display name of a global: for a global element, the referenced attribute, then "id", then
	 * "name", whichever is first present; for an unknown global, its unknown name. Any other
	 * entity has no name and is skipped by calcOptions.
	 */
	private Optional<String> getName(IMessageFlowEntity value, GlobalRefAttributeHelper globalRefHelper) {
		if (value instanceof GlobalElement) {
			GlobalElement globalElement = (GlobalElement) value;
			PropertyCollectionMap propMap = new PropertyCollectionMap(globalElement.getProperties());
			String attrName = globalRefHelper.getAttrName();
			com.google.common.base.Optional<String> nameOrId = propMap.getPropertyOpt(attrName)
					.or(propMap.getPropertyOpt("id"))
					.or(propMap.getPropertyOpt("name"));
			return nameOrId.transform(Optional::of).or(Optional.empty());
		} else if (value instanceof GlobalUnknown) {
			GlobalUnknown unknown = (GlobalUnknown) value;
			String unknownName = unknown.getUnknownName();
			return Optional.ofNullable(unknownName);
		} else {
			return Optional.empty();
		}
	}

	// true for unknown globals and for global elements, other than the edited node, whose type matches
	private boolean isValidOption(IMessageFlowEntity entity, GlobalRefAttributeHelper globalRefHelper) {
		if (entity instanceof GlobalElement) {
			if (node == entity) {
				return false;
			}
			GlobalElement globalElement = (GlobalElement) entity;
			PropertyCollectionMap propMap = new PropertyCollectionMap(globalElement.getProperties());
			String attrName = globalRefHelper.getAttrName();
			// Unlike getName, "name" is not a fallback here: an element must carry the referenced
			// attribute or an id to be valid.
			String nameOrId = propMap.getPropertyOpt(attrName).or(propMap.getPropertyOpt("id")).orNull();
			String requiredTypes = globalRefHelper.getRequiredType(this.context.getVersion());
			if (requiredTypes == null || nameOrId == null) {
				return false;
			}

			// Alternatives are separated by ";"; matching any one of them is enough.
			String[] alternatives = requiredTypes.split(";");
			return isValidOption(globalElement, alternatives);
		} else {
			if (entity instanceof GlobalUnknown) {
				return true;
			}
			return false;
		}
	}

	private boolean isValidOption(GlobalElement globalElement, String[] alternatives) {
		boolean suitable = false;
		String type = globalElement.getType();
		for (String alternative : alternatives) {
			if (alternative != null && alternative.startsWith("$")) {
				String parentTypes = alternative.substring(1);
				String[] listOfParentTypes = parentTypes.split(",");
				for (String parentType : listOfParentTypes) {
					String requiredType = parentType.trim();
					if (isElementChildOf(type, requiredType)) {
						suitable = true;
						return suitable;
					}
				}
			} else if (alternative != null && alternative.startsWith("@")) {
				HashSet<String> categories = new HashSet<String>();
				String sm = alternative.substring(1);
				String[] categoriesList = sm.split(",");
				for (String category : categoriesList) {
					category = category.trim();
					categories.add(category);
				}
				// The element's definition is treated as a global definition to read its category.
				GlobalDefinition global = (GlobalDefinition) globalElement.getDefinition();
				if (categories.contains(global.getCategoryId())) {
					suitable = true;
					return suitable;
				}
			} else {
				if (alternative != null) {
					String requiredType = alternative;
					if (isElementChildOf(type, requiredType)) {
						suitable = true;
						return suitable;
					}
				}
			}
		}
		return suitable;
	}

	/**
	 * Returns the helper, first deriving a required type from the edited node when the helper has
	 * none. A node type without '/' becomes the required type as is. Otherwise the last segment is
	 * replaced by "endpoint" for a "ref" attribute and by "connector" for any other, so
	 * "a/b/outbound" with attribute "connector-ref" gives "a/b/connector". The derived value is
	 * stored in the helper, so later calls return it unchanged.
	 */
	private GlobalRefAttributeHelper checkRequiredType() {
		GlobalRefAttributeHelper gr = (GlobalRefAttributeHelper) attributeHelper;
		if (node != null) {
			String type = node.getType();
			if (type != null && gr.getRequiredType(context.getVersion()) == null) {
				int lastIndexOf = type.lastIndexOf('/');
				if (lastIndexOf == -1) {
					gr.setRequiredType(type);
				} else {
					if (attributeHelper.getId().equals("ref")) {
						String attribute = type.substring(0, lastIndexOf) + "/endpoint";
						gr.setRequiredType(attribute);
					} else {
						String attribute = type.substring(0, lastIndexOf) + "/connector";
						gr.setRequiredType(attribute);
					}

				}
			}
		}
		return gr;
	}

	@Override
	protected void createExtraContent(Composite parent) {
		// The toolbar composite is created in parent before the superclass adds its own content.
		Composite composite = new Composite(parent, SWT.NONE);
		GridLayoutFactory.swtDefaults().margins(2, 0).applyTo(composite);
		toolBarManager = new ToolBarManager();

		addLink = new AddGlobalElementAction("Add");
		addLink.setImageDescriptor(MuleImages.DESC_ADD);
		addLink.setDisabledImageDescriptor(MuleImages.DESC_ADD_DISABLED);
		editLink = new EditGlobalElementAction("Edit");
		editLink.setImageDescriptor(MuleImages.DESC_EDIT);
		editLink.setDisabledImageDescriptor(MuleImages.DESC_EDIT_DISABLED);

		toolBarManager.add(addLink);
		toolBarManager.add(editLink);

		// The toolbar manager is disposed together with its control.
		toolBarManager.createControl(composite).addDisposeListener(e -> {
			toolBarManager.dispose();
		});

		super.createExtraContent(parent);
		// Initial Edit state depends only on a non-empty value; selection changes later apply the
		// stricter shouldEnableGlobalElementEdit check.
		editLink.setEnabled(StringUtils.isNotEmpty(value));
	}

	/**
	 * Recomputes the options and replaces the combo input directly, without changing the current
	 * value.
	 */
	protected void refreshAndInitInput() {
		List<EnumOption> options = calcOptions(true);
		cmb.setInput(options.toArray());
	}

	@Override
	protected GridData getLayoutData() {
		return GridDataFactory.fillDefaults().grab(true, false).create();
	}

	@Override
	public void setParentPage(AttributesPropertyPage attributesPropertyPage) {
		this.page = attributesPropertyPage;
	}

	/**
	 * The superclass is called with false whatever shouldNotify holds; afterwards Edit is
	 * re-evaluated for the new value.
	 */
	protected void onSelectionChange(boolean shouldNotify) {
		super.onSelectionChange(false);

		if (editLink != null) {
			editLink.setEnabled(shouldEnableGlobalElementEdit(value));
		}
	}

	/**
	 * True only when content is non-empty and some option with that exact value is not read-only.
	 */
	private boolean shouldEnableGlobalElementEdit(String content) {
		boolean shouldEdit = false;
		if (StringUtils.isNotEmpty(content)) {
			List<EnumOption> options = calcOptions(content);
			for (EnumOption option : options) {
				if (option.value == null) {
					continue;
				}
				if (option.value.equals(content)) {
					if (option.isReadOnly()) {
						continue;
					}
					shouldEdit = true;
					break;
				}
			}
		}
		return shouldEdit;
	}

	protected void setInternalControlEnabled(boolean enabled) {
		// The actions and toolbar exist only after createExtraContent, so they are updated only
		// then; the combo and isEnabled are updated in every case.
		if (addLink != null && editLink != null && toolBarManager != null) {
			addLink.setEnabled(enabled);
			editLink.setEnabled(enabled && shouldEnableGlobalElementEdit(value));
			if (toolBarManager.getControl() != null) {
				toolBarManager.getControl().setEnabled(enabled);
			}
		}
		cmb.getControl().setEnabled(enabled);
		isEnabled = enabled;
	}

	/**
	 * Toolbar action that opens the global element named by the current value in its
	 * configuration's editor, edits it and writes the possibly renamed reference back.
	 */
	public final class EditGlobalElementAction extends Action {

		/**
		 * The editor holding a found global element, paired with the element.
		 */
		private final class GlobalEditorElement {

			private MultiPageMessageFlowEditor editor;
			private GlobalElement element;

			public GlobalEditorElement(MultiPageMessageFlowEditor editor, GlobalElement element) {
				this.editor = editor;
				this.element = element;
			}

			public MultiPageMessageFlowEditor getEditor() {
				return editor;
			}

			public GlobalElement getElement() {
				return element;
			}
		}

		private EditGlobalElementAction(String text) {
			super(text);
		}

		@Override
		public void run() {
			String currentAttributeValue = getValue();
			GlobalRefAttributeHelper gr = checkRequiredType();
			String attributeName = gr.getAttrName();
			IMuleProject muleProject = context.getProject();
			// Page, owner node, configuration and command stack are read before findGlobal, which
			// can open and activate another editor.
			IWorkbenchPage activePage = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
			IMessageFlowNode ownerNode = page.getMessageFlowNode();
			MessageFlowEditor activeEditor = MessageFlowUtils.getFlowEditorFromActivePage();
			MuleConfiguration ownerNodeConfig = (MuleConfiguration) activeEditor.getModelRoot().getEntity();
			CommandStack commandStack = activeEditor.getEditDomain().getCommandStack();
			GlobalEditorElement globalResult = findGlobal(currentAttributeValue, attributeName, muleProject, activePage);
			if (globalResult == null) {
				// No open editor or project configuration holds a global with this value.
				throw new IllegalArgumentException("The global element to edit is not contained in any editor");
			}
			MultiPageMessageFlowEditor editor = globalResult.getEditor();
			String newAttributeValue = editGlobalElement(globalResult.getElement(), attributeName, editor, editor.getFlowEditor().getMuleConfiguration());
			if (StringUtils.isNotBlank(newAttributeValue)) {
				if (!isDisposed()) {
					refreshAndInitInput();
					setValue(newAttributeValue);
				} else {
					IReadOnlyPropertyCollection originalProperties = ownerNode.getProperties();
					PropertyCollectionMap updatedPropertiesMap = new PropertyCollectionMap(originalProperties);
					updatedPropertiesMap.addProperty(attributeHelper.getId(), newAttributeValue);

					MuleConfigurationDecorator configDecorator = new MuleConfigurationDecorator(ownerNodeConfig);
					EntityDecorator<IMessageFlowNode> entityDecorator = (EntityDecorator) new MessageFlowNodeDecorator(ownerNode);
					UpdatePropertiesCommand<IMessageFlowNode> updatePropertiesCommand = new UpdatePropertiesCommand(
							page.getMuleProject(), configDecorator, entityDecorator, originalProperties, updatedPropertiesMap.asPropertyCollection());
					commandStack.execute(updatePropertiesCommand);
				}
			}
		}

		/**
		 * Looks in open editors of the project first; only if none holds the element is the
		 * containing file opened.
		 */
		public GlobalEditorElement findGlobal(String currentAttributeValue, String attributeName, IMuleProject muleProject, IWorkbenchPage activePage) {
			GlobalEditorElement globalResult = findInOpenEditors(muleProject, attributeName, currentAttributeValue, activePage)
					.orElseGet(() -> openContainingEditor(activePage, muleProject, attributeName, currentAttributeValue).orElse(null));
			return globalResult;
		}

		/**
		 * Flow-mode editors are searched before XML-mode ones. On a hit, the file whose cached
		 * configuration equals the editor's configuration is reopened on its global elements page.
		 */
		private Optional<GlobalEditorElement> findInOpenEditors(IMuleProject muleProject, String attributeName, String name, IWorkbenchPage activePage) {
			MultiPageMessageFlowEditor.OpenEditors openEditors = MultiPageMessageFlowEditor.selectOpenEditorsOfProject(muleProject.getName());
			List<MultiPageMessageFlowEditor> allOpenEditors = ListView.of(openEditors.editorsInFlowMode, openEditors.editorsInXmlMode);
			for (MultiPageMessageFlowEditor editor : allOpenEditors) {
				Optional<GlobalElement> globalElement = findGlobalElement(editor.getMuleConfiguration(), attributeName, name);
				if (globalElement.isPresent()) {
					Map<IFile, MuleConfiguration> resourceToConfigMap = muleProject.getConfigurationsCache().getResourceToConfigMap();
					resourceToConfigMap.forEach((k, v) -> {
						if (v.equals(editor.getMuleConfiguration())) {
							openGlobalElementEditor(activePage, k);
						}
					});
					return Optional.of(new GlobalEditorElement(editor, globalElement.get()));
				}
			}

			return Optional.empty();
		}

		/**
		 * Opens the first file, in the map's iteration order, whose configuration holds a matching
		 * global element.
		 */
		private Optional<GlobalEditorElement> openContainingEditor(IWorkbenchPage activePage, IMuleProject muleProject, String attributeName, String name) {
			Map<IFile, MuleConfiguration> resourceToConfigMap = muleProject.getConfigurationsCache().getResourceToConfigMap();
			for (Map.Entry<IFile, MuleConfiguration> entry : resourceToConfigMap.entrySet()) {
				Optional<GlobalElement> globalElement = findGlobalElement(entry.getValue(), attributeName, name);
				if (globalElement.isPresent()) {
					MultiPageMessageFlowEditor editor = openGlobalElementEditor(activePage, entry.getKey());
					return Optional.of(new GlobalEditorElement(editor, globalElement.get()));
				}
			}

			return Optional.empty();
		}

		/**
		 * Compares the referenced attribute of each type-filtered global element with the name; an
		 * element without the attribute reads as "".
		 */
		private Optional<GlobalElement> findGlobalElement(MuleConfiguration conf, String idAttributeName, String oldName) {
			Collection<GlobalElement> filteredGlobalElements = getFilteredElements(conf.getGlobalEntries());
			return filteredGlobalElements.stream().filter(globalElement -> {
				PropertyCollectionMap propertyCollectionMap = new PropertyCollectionMap(globalElement.getProperties());
				String property = propertyCollectionMap.getProperty(idAttributeName, "");
				return property.equals(oldName);
			})
					.findFirst();
		}

		private MultiPageMessageFlowEditor openGlobalElementEditor(IWorkbenchPage activePage, IFile file) {
			MultiPageMessageFlowEditor openEditor;
			try {
				// The editor opened for the file is cast to MultiPageMessageFlowEditor; a
				// PartInitException is rethrown unchecked.
				openEditor = (MultiPageMessageFlowEditor) IDE.openEditor(activePage, file, "org.mule.tooling.messageflow.messageFlowEditor");
				openEditor.openGlobalElementsPage();
			} catch (PartInitException e) {
				throw new RuntimeException(e);
			}
			return openEditor;
		}

		/**
		 * With no required types every global element passes; otherwise an element passes when its
		 * type or one of its definition's alternative id types is listed.
		 */
		private Collection<GlobalElement> getFilteredElements(List<IMessageFlowEntity> entries) {
			Collection<GlobalElement> globalElements = CoreUtils.filterByType(entries, GlobalElement.class);
			List<String> requiredTypes = getRequiredTypes();
			if (CollectionUtils.isEmpty(requiredTypes)) {
				return globalElements;
			}
			ArrayList<GlobalElement> filteredList = new ArrayList<>();
			for (GlobalElement globalElement : globalElements) {
				String globalElementType = globalElement.getType();
				if (requiredTypes.contains(globalElementType) || containsAnAlternativeId(requiredTypes, globalElement.getDefinition())) {
					filteredList.add(globalElement);
				}
			}
			return filteredList;
		}

		/**
		 * A "$" expression is split into trimmed type ids; any other expression, including "@" or
		 * ";" forms, is kept as one entry.
		 */
		private List<String> getRequiredTypes() {
			ArrayList<String> result = new ArrayList<>();
			GlobalRefAttributeHelper globalRefHelper = checkRequiredType();
			String requiredType = globalRefHelper.getRequiredType(context.getVersion());
			if (requiredType.startsWith("$")) {
				String[] reqTypeList = requiredType.substring(1).split(",");
				for (String reqTypeFromList : reqTypeList) {
					result.add(reqTypeFromList.trim());
				}
			} else {
				result.add(requiredType);
			}
			return result;
		}

		private boolean containsAnAlternativeId(List<String> requiredTypes, NodeDefinition globalDefinition) {
			List<String> alternativeIds = globalDefinition.getAlternativeIdsTypes();
			return CollectionUtils.containsAny(requiredTypes, alternativeIds);
		}

		@SuppressWarnings("rawtypes")
		private String editGlobalElement(GlobalElement globalElement, String attributeName, MultiPageMessageFlowEditor editor, MuleConfiguration conf) {
			IMuleProject project = editor.getMuleProject();
			GlobalElementDialog dialog = new GlobalElementDialog(Display.getCurrent().getActiveShell(), project, globalElement, () -> conf);
			boolean okPressed = dialog.open() == Dialog.OK;
			if (okPressed) {
				IReadOnlyPropertyCollection previous = globalElement.getProperties();
				PropertyCollectionMap updatedPropertiesMap = dialog.getUpdatedProperties();
				PropertyCollection updatedProperties = updatedPropertiesMap.asPropertyCollection();
				if (GlobalElementUtils.areAnyChanges(previous, updatedProperties, dialog)) {
					EntityDecorator<GlobalElement> globalDecorator = (EntityDecorator) new GlobalElementDecorator(globalElement);
					MuleConfigurationDecorator configDecorator = new MuleConfigurationDecorator(conf);
					CommandStack commandStack = editor.getFlowEditor().getEditDomain().getCommandStack();
					UpdatePropertiesCommand<GlobalElement> command = new UpdatePropertiesCommand(project, configDecorator, globalDecorator, previous, updatedProperties);
					commandStack.execute(command);
					String updatedAttributeValue = updatedPropertiesMap.getProperty(attributeName, "");
					editor.getGlobalEditor().refresh();
					return updatedAttributeValue;
				}
			}
			return null;
		}

	}

	/**
	 * Pushes whether the dialog being opened is a child; each call must be matched by
	 * closingDialog.
	 */
	public static void openingNewDialog(boolean child) {
		editors.addLast(child);
	}

	/**
	 * Pops the flag pushed by the matching openingNewDialog.
	 */
	public static void closingDialog() {
		editors.removeLast();
	}

	/**
	 * True only when a dialog is open and the innermost one was opened as a child.
	 */
	public static boolean isChild() {
		if (editors.isEmpty() || !editors.getLast()) {
			return false;
		}
		return true;
	}

	/**
	 * The whole text of a workspace file, read in the file's charset.
	 */
	public static String extractFileContents(IFile file) throws CoreException {
		// The stream is closed by try-with-resources; an IOException is rethrown as a
		// CoreException carrying the file path.
		try (InputStream contents = file.getContents()) {
			return IOUtils.toString(contents, file.getCharset());
		} catch (IOException e) {
			throw new CoreException(new Status(IStatus.ERROR, ModulesActivator.PLUGIN_ID, "Unable to read " + file.getFullPath(), e));
		}
	}

	/**
	 * A configuration's XML text with its parsed root, as read before an edit: the root gives the
	 * namespaces and schema locations that the regenerated text keeps.
	 */
	public static final class SimpleXmlDoc {

		final String text;
		final Element root;

		private SimpleXmlDoc(String text, Element root) {
			this.text = text;
			this.root = root;
		}

		/**
		 * Parses the text of a configuration of the given runtime; fails when the text is not
		 * well-formed XML.
		 */
		public static SimpleXmlDoc create(String text, IServerDefinition serverDefinition) throws DocumentException {
			// The parsed root is kept next to the raw text.
			return new SimpleXmlDoc(text, SAXUtils.parseXML(text).getRootElement());
		}
	}

	/**
	 * The editor whose Add dialog is currently open, or null outside it.
	 */
	public static GlobalRefEditor getCurrentEditor() {
		return currentEditor;
	}

	public static void setCurrentEditor(GlobalRefEditor currentEditor) {
		GlobalRefEditor.currentEditor = currentEditor;
	}

	/**
	 * The label control may be a checkbox Button, in which case its selection is also set.
	 */
	public void setState(boolean enabled, boolean selected) {
		this.setEnabled(enabled);
		Control labelThatIsNotLabel = this.getLabel();
		if (labelThatIsNotLabel instanceof Button) {
			Button button = (Button) labelThatIsNotLabel;
			button.setSelection(selected);
		}
	}

	@Override
	protected void setEmptyValue() {
		if (hasCheckbox) {
			this.setEnabled(false);
			uncheckCheckBox();
		}
	}
}
