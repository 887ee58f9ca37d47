/*
 * Edits an attribute whose value must equal an attribute value held by nested child elements,
 * shown as a drop-down with Add and Edit toolbar actions. The LocalRefHelper ref names both the
 * nested element id and the attribute. Options come from the node's child collections, or from a
 * loaded child table editor on a sibling page. When inheriting from a connector, they also come
 * from the global element named by the sibling connector-ref editor, in this or another project
 * configuration. Edit finds the selected row there, opens a dialog, writes the change back to
 * whichever editor or file holds it, and reselects the value.
 */
package org.mule.tooling.ui.modules.core.widgets.editors;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.io.IOUtils;
import org.dom4j.DocumentException;
import org.dom4j.QName;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.MuleRuntime;
import org.mule.tooling.core.builder.messageflow.FlowToMuleTransformer;
import org.mule.tooling.core.generator.FlowTransformerContext;
import org.mule.tooling.core.generator.IMuleNamespaces;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.messageflow.dialog.IHost;
import org.mule.tooling.messageflow.dialog.ISimpleHost;
import org.mule.tooling.messageflow.editor.MessageFlowEditor;
import org.mule.tooling.messageflow.editor.MultiPageMessageFlowEditor;
import org.mule.tooling.model.messageflow.GlobalElement;
import org.mule.tooling.model.messageflow.IMessageFlowEntity;
import org.mule.tooling.model.messageflow.IReadOnlyProperty;
import org.mule.tooling.model.messageflow.IReadOnlyPropertyCollection;
import org.mule.tooling.model.messageflow.MuleConfiguration;
import org.mule.tooling.model.messageflow.Property;
import org.mule.tooling.model.messageflow.PropertyCollection;
import org.mule.tooling.model.messageflow.ReadOnlyPropertyCollection;
import org.mule.tooling.model.messageflow.decorator.PropertyCollectionMap;
import org.mule.tooling.model.messageflow.util.PropertiesUtils;
import org.mule.tooling.model.module.NestedDefinition;
import org.mule.tooling.ui.MuleImages;
import org.mule.tooling.ui.modules.core.widgets.AttributeContext;
import org.mule.tooling.ui.modules.core.widgets.AttributesPropertyPage;
import org.mule.tooling.ui.modules.core.widgets.IFieldEditor;
import org.mule.tooling.ui.modules.core.widgets.expressions.ExpressionUtils;
import org.mule.tooling.ui.modules.core.widgets.meta.AttributeHelper;
import org.mule.tooling.ui.modules.core.widgets.meta.EnumOption;
import org.mule.tooling.ui.modules.core.widgets.meta.LocalRefHelper;

/**
 * Every option, add and edit path casts the attribute helper to LocalRefHelper, so this editor
 * only works with that helper type.
 */
public class LocalRefEditor extends EnumFieldEditor {

	/**
	 * Set after the first internalInit has re-read the input, so later internalInit calls run only
	 * the superclass logic.
	 */
	private boolean wasCorrectlyInited;

	private Action editLink;
	private Action addLink;

	/**
	 * Holds the Add and Edit actions; it and both actions exist only after createExtraContent has
	 * run.
	 */
	private ToolBarManager tman;

	public LocalRefEditor(AttributeContext ctx, AttributeHelper atr, Composite parent) {
		super(ctx, atr, parent);
	}

	@Override
	protected void internalInit() {
		super.internalInit();
		// The value is read before initInput and set again after it, so a non-empty value held
		// before the call is reapplied against the freshly computed options; a null or empty value
		// is not reapplied.
		if (!wasCorrectlyInited) {
			String value = this.value;
			initInput();
			if (value != null && value.length() > 0)
				setValue(value);
			wasCorrectlyInited = true;
		}
	}

	@Override
	protected void createExtraContent(Composite parent) {
		// The toolbar gets its own one-column container with 2-pixel side margins and no vertical
		// margin, created before the superclass adds its extra content.
		Composite container = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout(1, false);
		layout.marginWidth = 2;
		layout.marginHeight = 0;
		container.setLayout(layout);
		tman = new ToolBarManager();

		// Add runs addNewNested and Edit runs editSelected; both act on the child table editor
		// registered under the ref's nested id.
		addLink = new Action("Add") {
			@Override
			public void run() {
				addNewNested();
			}
		};
		addLink.setImageDescriptor(MuleImages.DESC_ADD);
		addLink.setDisabledImageDescriptor(MuleImages.DESC_ADD_DISABLED);

		editLink = new Action("Edit") {
			@Override
			public void run() {
				editSelected();
			}
		};
		editLink.setImageDescriptor(MuleImages.DESC_EDIT);
		editLink.setDisabledImageDescriptor(MuleImages.DESC_EDIT_DISABLED);

		tman.add(addLink);
		tman.add(editLink);
		tman.createControl(container);

		super.createExtraContent(parent);
	}

	@Override
	protected GridData getLayoutData() {
		// Fills its cell and takes extra horizontal space but not vertical space, spanning one
		// column and one row.
		return GridDataFactory.fillDefaults().grab(true, false).span(1, 1).create();
	}

	@Override
	public List<EnumOption> calcOptions() {
		List<EnumOption> options = doCalcOptions();
		// This form never inserts the current value; it returns only the computed list plus the
		// optional empty option at the end.
		addEmptyOption(options);
		return options;
	}

	@Override
	protected List<EnumOption> calcOptions(String currentValue) {
		List<EnumOption> options = doCalcOptions();
		// A value containing an expression cannot be among the nested values, so it is put first
		// as its own option to keep it selectable; the empty option, when wanted, still goes last.
		if (ExpressionUtils.containsExpression(currentValue)) {
			options.add(0, new EnumOption(currentValue, currentValue));
		}
		addEmptyOption(options);
		return options;
	}

	private void addEmptyOption(List<EnumOption> results) {
		if (attributeHelper.shouldAddEmptyOption()) {
			results.add(EnumOption.getEmptyOption(attributeHelper));
		}
	}

	private ArrayList<EnumOption> doCalcOptions() {
		LocalRefHelper helper = (LocalRefHelper) attributeHelper;
		String ref = helper.getRef();
		// Only the last '/' splits the ref: "a/b/c" gives nestedId "a/b" and attrName "c".
		String nestedId = ref.substring(0, ref.lastIndexOf('/'));
		String attrName = ref.substring(ref.lastIndexOf('/') + 1);

		ArrayList<EnumOption> options = new ArrayList<EnumOption>();

		MuleConfiguration muleConfiguration = context.getMuleConfiguration();
		if (node != null) {
			IReadOnlyPropertyCollection properties = node.getProperties();

			// Options from the connector's global element are added before the local ones.
			if (helper.isInheritFromConnector()) {
				String connectorValue = findConnectorRefValue();
				if (connectorValue != null) {
					// The current file's globals come from the context configuration, and the
					// cached entry whose full path equals the current file name is skipped, so
					// that file is not counted twice.
					String thisFileName = MultiPageMessageFlowEditor.getCurrentFileName();
					List<IMessageFlowEntity> globalEntries = new ArrayList<IMessageFlowEntity>();
					globalEntries.addAll(muleConfiguration.getGlobalEntries());
					Map<IFile, MuleConfiguration> configurationEntries = context.getProject().getConfigurationsCache()
							.getResourceToConfigMap();
					for (Map.Entry<IFile, MuleConfiguration> muleConfigurationEntry : configurationEntries.entrySet()) {
						String filename = muleConfigurationEntry.getKey().getFullPath().toString();
						if (!filename.equals(thisFileName)) {
							MuleConfiguration conf = muleConfigurationEntry.getValue();
							if (conf != null)
								globalEntries.addAll(conf.getGlobalEntries());
						}
					}
					for (IMessageFlowEntity entry : globalEntries) {
						// The node being edited is excluded even if it is itself a global, and a
						// global counts only when its name property equals the connector-ref value
						// exactly.
						if (entry instanceof GlobalElement && node != entry) {
							GlobalElement globalElement = (GlobalElement) entry;
							PropertyCollectionMap propertyCollectionMap = new PropertyCollectionMap(
									globalElement.getProperties());
							String name = propertyCollectionMap.getProperty("name", null);
							if (name != null && name.equals(connectorValue)) {
								fillOptions(nestedId, attrName, options, globalElement.getProperties()
										.getPropertyCollections());
							}
						}
					}
				}
			}

			if (properties != null) {
				List<IReadOnlyPropertyCollection> propertyCollections = properties.getPropertyCollections();

				// On any page of the host, or of the simple host when there is no host, the first
				// loaded child table editor for nestedId replaces the node's stored collections.
				// Options then follow the table's current rows, and tables not yet loaded are
				// passed over.
				AttributesPropertyPage parentPage = getParentPage();
				if (parentPage != null) {
					IHost host = parentPage.getHost();
					ISimpleHost simpleHost = parentPage.getSimpleHost();
					Composite[] allPages = host != null ? host.getAllPages() : simpleHost.getAllPages();
					for (Composite m : allPages) {
						if (m instanceof AttributesPropertyPage) {
							AttributesPropertyPage propertyPage = (AttributesPropertyPage) m;
							LinkedHashMap<String, IFieldEditor> editors = propertyPage.getEditors();
							IFieldEditor iFieldEditor = editors.get(nestedId);
							if (iFieldEditor != null) {
								ChildElementTableFieldEditor c = (ChildElementTableFieldEditor) iFieldEditor;
								if (c.loaded()) {
									List<PropertyCollection> defs = c.getDefs();
									propertyCollections = defs.stream().map(ReadOnlyPropertyCollection::new).collect(Collectors.toList());
									break;
								}
							}
						}
					}
				}
				fillOptions(nestedId, attrName, options, propertyCollections);
			}
		}
		return options;
	}

	/**
	 * Walks the host's pages in order and returns the value of the first connector-ref editor
	 * found, which is cast to GlobalRefEditor. It returns null when there is no parent page or
	 * when no page has that editor.
	 */
	private String findConnectorRefValue() {
		AttributesPropertyPage parentPage = getParentPage();
		if (parentPage != null) {
			IHost host = parentPage.getHost();
			ISimpleHost simpleHost = parentPage.getSimpleHost();
			Composite[] allPages = host != null ? host.getAllPages() : simpleHost.getAllPages();
			for (Composite m : allPages) {
				if (m instanceof AttributesPropertyPage) {
					AttributesPropertyPage propertyPage = (AttributesPropertyPage) m;
					LinkedHashMap<String, IFieldEditor> editors = propertyPage.getEditors();
					IFieldEditor iFieldEditor = editors.get("connector-ref");
					if (iFieldEditor != null) {
						GlobalRefEditor c = (GlobalRefEditor) iFieldEditor;
						return c.getValue();
					}
				}
			}
			return null;
		} else {
			return null;
		}
	}

	private static void fillOptions(String nestedId, String attributeName, ArrayList<EnumOption> outOptions,
			List<IReadOnlyPropertyCollection> children) {
		for (IReadOnlyPropertyCollection collection : children) {
			String name = collection.getName();
			// The collection name loses its first character and is cut at the first ';', so
			// "xfoo;2" gives "foo", while an empty name stays empty. In a matching collection,
			// every property named attributeName adds one option, duplicates included.
			String id = name.length() > 0 ? name.substring(1, name.indexOf(';')) : name;
			if (id.equals(nestedId)) {
				List<IReadOnlyProperty> properties2 = collection.getProperties();
				for (IReadOnlyProperty property : properties2) {
					String name2 = property.getName();
					if (name2.equals(attributeName)) {
						outOptions.add(new EnumOption(property.getValue(), property.getValue()));
					}
				}
			}
		}
	}

	/**
	 * Performs the same save, re-init and restore as internalInit, but on every call rather than
	 * once.
	 */
	public final void refresh() {
		String value = this.value;
		initInput();
		if (value != null && value.length() > 0)
			setValue(value);
	}

	private void editSelected() {
		try {
			// With no value selected, Edit does nothing.
			String value = getValue();
			if (value != null) {
				LocalRefHelper helper = (LocalRefHelper) attributeHelper;
				String ref = helper.getRef();
				String nestedId = ref.substring(0, ref.lastIndexOf('/'));
				String attributeName = ref.substring(ref.lastIndexOf('/') + 1);

				ChildElementTableFieldEditor childElementTableFieldEditor = null;
				AttributesPropertyPage parentPage = getParentPage();
				if (parentPage != null) {
					IHost host = parentPage.getHost();
					ISimpleHost simpleHost = parentPage.getSimpleHost();
					Composite[] allPages = host != null ? host.getAllPages() : simpleHost.getAllPages();
					// Unlike option calculation, this loop has no break and no loaded() check, so
					// the last page holding an editor for nestedId wins.
					for (Composite m : allPages) {
						if (m instanceof AttributesPropertyPage) {
							AttributesPropertyPage propertyPage = (AttributesPropertyPage) m;
							LinkedHashMap<String, IFieldEditor> editors = propertyPage.getEditors();
							IFieldEditor iFieldEditor = editors.get(nestedId);
							if (iFieldEditor != null) {
								ChildElementTableFieldEditor c = (ChildElementTableFieldEditor) iFieldEditor;
								childElementTableFieldEditor = c;
							}
						}
					}
				}

				MessageFlowEditor owner = null; // if this variable is set, we own the file
				MultiPageMessageFlowEditor editorToSetNewDocumentText = null; // if we need to update the document of an external editor with XML text
				MultiPageMessageFlowEditor editorToSaveNewConfiguration = null; // and this is if we need a save on an
																				// external editor
				MuleConfiguration updatedConf = null;
				GlobalRefEditor.SimpleXmlDoc xmlDoc = null;
				// When no page has a child table editor for nestedId, nothing is edited.
				if (childElementTableFieldEditor != null) {
					PropertyCollection pc = null;
					List<PropertyCollection> propertyCollections = childElementTableFieldEditor.defs;
					// The local table rows are searched first for one whose attribute equals the
					// selected value.
					pc = findCollectionWithPair(attributeName, value, propertyCollections);
					IFile fileToChange = null;

					if (pc == null) {
						// search other files that might have the element
						boolean[] connectorFound = new boolean[1];
						String referencedName = findConnectorRefValue();
						if (referencedName != null && referencedName.length() > 0) {
							MuleConfiguration muleConfiguration = context.getMuleConfiguration();
							pc = findCollectionInGlobals(attributeName, value, referencedName, muleConfiguration,
									connectorFound);
							if (connectorFound[0]) {
								// A match in the current configuration is edited in place, with
								// the active editor as owner and no separate write-back.
								owner = MultiPageMessageFlowEditor.getActive().getFlowEditor();
							}
						}

						if (!connectorFound[0]) {
							// Next come the project's other open editors in flow mode, skipping
							// the current file; a match there is saved through that editor after
							// the dialog.
							String thisFileName = MultiPageMessageFlowEditor.getCurrentFileName();
							MultiPageMessageFlowEditor.OpenEditors allOpenEditors = MultiPageMessageFlowEditor
									.selectOpenEditorsOfProject(context.getProject().getName());
							for (MultiPageMessageFlowEditor editor : allOpenEditors.editorsInFlowMode) {
								if (editor.getFilePath().equals(thisFileName))
									continue;
								MuleConfiguration muleConfiguration = editor.getMuleConfiguration();
								pc = findCollectionInGlobals(attributeName, value, referencedName, muleConfiguration,
										connectorFound);
								if (connectorFound[0]) {
									owner = editor.getFlowEditor();
									editorToSaveNewConfiguration = editor;
									break;
								}
							}
							if (!connectorFound[0]) {
								// Then editors in XML mode are searched. The current document text
								// is parsed now so the regenerated XML can reuse its root; if it
								// fails to parse, the edit is dropped without a message.
								for (MultiPageMessageFlowEditor editor : allOpenEditors.editorsInXmlMode) {
									MuleConfiguration muleConfiguration = editor.getMuleConfiguration();
									pc = findCollectionInGlobals(attributeName, value, referencedName,
											muleConfiguration, connectorFound);
									if (connectorFound[0]) {
										owner = editor.getFlowEditor();
										editorToSetNewDocumentText = editor;
										updatedConf = muleConfiguration;
										try {
											xmlDoc = GlobalRefEditor.SimpleXmlDoc.create(editor.getDocument().get(),
													editor.getServerDefinition());
										} catch (DocumentException e) {
											return;
										}
										break;
									}
								}
							}
						}

						if (!connectorFound[0]) {
							// Last comes every configuration in the project cache; a match marks
							// that file to be rewritten from its updated configuration.
							Iterator<IFile> files = context.getProject().getConfigurationsCache()
									.getConfigurationResources().iterator();
							while (files.hasNext()) {
								IFile file = files.next();
								MuleConfiguration conf = context.getProject().getConfigurationsCache()
										.getConfiguration(file);
								pc = findCollectionInGlobals(attributeName, value, referencedName, conf, connectorFound);
								if (connectorFound[0]) {
									owner = MultiPageMessageFlowEditor.getActive().getFlowEditor();
									fileToChange = file;
									updatedConf = conf;
									break;
								}
							}
						}
					}

					if (pc != null) {
						// editNested and finishEdit bracket the dialog in try/finally, so
						// finishEdit runs even when the dialog or the write-back throws.
						ChildElementEditStack.editNested(propertyCollections, pc, false);
						try {
							List<NestedDefinition> allowedDefinitions = childElementTableFieldEditor
									.getAllowedDefinitions();
							ChildElementDialog cdlg = new ChildElementDialog(context.getProject(),
									allowedDefinitions, false);
							cdlg.init(pc, node);
							// The write-back depends on where the row was found; a local row or
							// one in the current configuration needs none of these steps.
							if (cdlg.open() == Window.OK) {
								if (editorToSetNewDocumentText != null) {
									String newText = confToText(xmlDoc, updatedConf, owner);
									if (newText != null) {
										editorToSetNewDocumentText.getDocument().set(newText);
									}
								}
								if (editorToSaveNewConfiguration != null) {
									// The owner is saved first, then the other editor, and that
									// editor's global view is refreshed.
									if (owner != null)
										owner.doSave(null);
									editorToSaveNewConfiguration.doSave(new NullProgressMonitor());
									editorToSaveNewConfiguration.getGlobalEditor().refresh();
								}
								if (fileToChange != null) {
									GlobalRefEditor.SimpleXmlDoc xmlDoc2;
									try {
										xmlDoc2 = GlobalRefEditor.SimpleXmlDoc.create(
												GlobalRefEditor.extractFileContents(fileToChange), MuleRuntime
														.create(fileToChange.getProject()).getServerDefinition());
										String newText = confToText(xmlDoc2, updatedConf, owner);
										if (newText != null) {
											// The text is written with IFile.FORCE, and getBytes
											// uses the platform default charset. A CoreException
											// from setContents is swallowed, and the stream is
											// closed either way.
											ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(
													newText.getBytes());
											try {
												fileToChange.setContents(byteArrayInputStream, IFile.FORCE, null);
											} catch (CoreException e) {

											} finally {
												IOUtils.closeQuietly(byteArrayInputStream);
											}
										}
									} catch (DocumentException e) {
										// Failed to parse this document's XML; the file is left unchanged.
										MuleCorePlugin.logError("Error parsing configuration file " + fileToChange, e);
									}
								}
								// After OK, the table and the parent's validation are refreshed.
								// The selection then takes the row's first attribute with the
								// ref's name, so a value changed in the dialog is still
								// referenced.
								childElementTableFieldEditor.getTv().refresh(true);
								childElementTableFieldEditor.revalidateParent();
								calcOptions();
								List<Property> properties2 = pc.getProperties();
								for (Property property : properties2) {
									String name2 = property.getName();
									if (name2.equals(attributeName)) {
										setValue(property.getValue());
										break;
									}
								}
							}
						} finally {
							ChildElementEditStack.finishEdit();
						}
					}
				}
			}
		} catch (CoreException e) {
			// Only CoreException is caught and logged here; other runtime exceptions leave the
			// action.
			MuleCorePlugin.logError("There was a problem editing the selected element", e);
		}
	}

	private static String confToText(GlobalRefEditor.SimpleXmlDoc oldXmlDoc, MuleConfiguration updatedConf,
			MessageFlowEditor owner) {
		try {
			// The project, and with it the server definition and schema lookup, comes from the
			// owner editor's input file, not from the file being written. On CoreException the
			// error is logged and null is returned, which every caller treats as nothing to write.
			IProject project = owner.getInputXmlConfigFile().getProject();
			IMuleProject muleProject = MuleRuntime.create(project);
			// The configuration is written anew, keeping the old root's namespaces and schema locations.
			String schemaLocation = oldXmlDoc.root.attributeValue(new QName("schemaLocation", IMuleNamespaces.NS_SCHEMA));
			FlowTransformerContext transformed = new FlowToMuleTransformer().transform(muleProject, updatedConf,
					muleProject.getServerDefinition().getSchemaLocationlookup(), oldXmlDoc.root.additionalNamespaces(), schemaLocation);
			return transformed.getDocument().asXML();
		} catch (CoreException e) {
			MuleCorePlugin.logError("Unable to generate XML from flow.", e);
			return null;
		}
	}

	private static PropertyCollection findCollectionInGlobals(String attributeName, String value,
			String referencedName, MuleConfiguration muleConfiguration, boolean[] connectorFound) {
		// Only GlobalElement entries are checked. The first one whose name property equals
		// referencedName sets the flag, and its editable collections from getPropertiesForEdit are
		// searched, so later globals with that name are ignored.
		List<IMessageFlowEntity> globals = muleConfiguration.getGlobalEntries();
		for (IMessageFlowEntity messageFlowEntity : globals) {
			if (messageFlowEntity instanceof GlobalElement) {
				GlobalElement globalElement = (GlobalElement) messageFlowEntity;
				String globalName = PropertiesUtils.getPropertyValue(globalElement.getProperties(), "name");
				if (globalName.equals(referencedName)) {
					connectorFound[0] = true;
					return findCollectionWithPair(attributeName, value, globalElement.getPropertiesForEdit(null)
							.getPropertyCollections());
				}
			}
		}
		return null;
	}

	private static PropertyCollection findCollectionWithPair(String name, String value,
			List<PropertyCollection> collections) {
		// Returns the first collection holding a property whose name and value both equal the
		// arguments exactly, or null when none does.
		for (PropertyCollection collection : collections) {
			List<Property> properties = collection.getProperties();
			for (Property property : properties) {
				String name2 = property.getName();
				String value2 = property.getValue();
				if (name2.equals(name) && value2.equals(value)) {
					return collection;
				}
			}
		}
		return null;
	}

	private void addNewNested() {
		try {
			LocalRefHelper helper = (LocalRefHelper) attributeHelper;
			String ref = helper.getRef();
			String nestedId = ref.substring(0, ref.lastIndexOf('/'));
			String attrName = ref.substring(ref.lastIndexOf('/') + 1);

			ChildElementTableFieldEditor childElementTableFieldEditor = null;
			AttributesPropertyPage parentPage = getParentPage();
			if (parentPage != null) {
				// The full host is used when present, otherwise the simple host, and the last page
				// with an editor for nestedId wins.
				ISimpleHost host = parentPage.getHost();
				if (host == null) {
					host = parentPage.getSimpleHost();
				}

				Composite[] allPages = host.getAllPages();
				for (Composite m : allPages) {
					if (m instanceof AttributesPropertyPage) {

						AttributesPropertyPage propertyPage = (AttributesPropertyPage) m;
						LinkedHashMap<String, IFieldEditor> editors = propertyPage.getEditors();
						IFieldEditor iFieldEditor = editors.get(nestedId);
						if (iFieldEditor != null) {
							ChildElementTableFieldEditor c = (ChildElementTableFieldEditor) iFieldEditor;
							childElementTableFieldEditor = c;
						}
					}
				}
			}

			if (childElementTableFieldEditor != null) {
				List<NestedDefinition> allowedDefinitions = childElementTableFieldEditor.getAllowedDefinitions();
				// Only the first allowed definition is ever used for the new row; with no allowed
				// definitions, Add does nothing.
				if (allowedDefinitions.size() > 0) {
					// Comparing the row count before and after shows whether a new row was kept.
					// If the count grew, the last row is taken as the new one and its attribute
					// value is selected, with a later matching property overriding an earlier one.
					int before = childElementTableFieldEditor.defs.size();
					NestedDefinition firstDefinition = allowedDefinitions.get(0);
					childElementTableFieldEditor.addNew(firstDefinition);
					if (childElementTableFieldEditor.editSelected() == Window.OK) {
						int after = childElementTableFieldEditor.defs.size();
						if (before < after) {
							PropertyCollection pc = childElementTableFieldEditor.defs.get(after - 1);

							calcOptions();
							List<Property> properties2 = pc.getProperties();
							for (Property property : properties2) {
								String name2 = property.getName();
								if (name2.equals(attrName)) {
									setValue(property.getValue());
								}
							}
						}
					} else {
						// Any dialog result other than OK deletes the selected row, discarding the
						// one just added.
						childElementTableFieldEditor.deleteSelected();
					}
				}
			}
		} catch (Throwable ex) {
			// Every failure, errors included, is only printed to standard error and never leaves
			// the action.
			ex.printStackTrace();
		}
	}
}
