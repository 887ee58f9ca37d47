/*
 * Builds an SWT editor for defining a flat-file metadata type: the user picks a schema file by
 * typing a path or using a file picker, the schema is read as YAML, and its structure names (or
 * segment names if it has no structures) fill a combo beside a record-parsing combo. Every change
 * to either combo runs refresh, which records the change, rebuilds the details tree through
 * calculateMetadata and FlatfileTypeLoader, then validates. The shared resources list drives
 * parsing, loading and validation, and only its first entry is read there. loadedSchema caches the
 * parsed schema until the path text changes. applyChanges copies every selected resource into the
 * schemas folder.
 */
package org.mule.tooling.ui.flatfile.contribution;

import com.garletia.flatfile.schema.model.EdiForm$;
import com.garletia.flatfile.schema.model.EdiSchema;
import com.garletia.flatfile.schema.model.FlatFile$;
import com.garletia.flatfile.schema.model.Segment;
import com.garletia.flatfile.schema.model.Structure;
import com.garletia.flatfile.schema.yaml.YamlReader;
import com.garletia.flatfile.schema.yaml.YamlReader$;

import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.text.MessageFormat;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import org.apache.commons.lang.StringUtils;
import org.eclipse.core.resources.IFolder;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.mule.metadata.api.TypeLoader;
import org.mule.metadata.api.annotation.TypeAnnotation;
import org.mule.metadata.api.model.MetadataType;
import org.mule.metadata.flatfile.FlatfileTypeLoader;
import org.mule.tooling.client.metadata.MetadataTypeFormat;
import org.mule.tooling.client.metadata.MetadataTypeOrigin;
import org.mule.tooling.client.metadata.MetadataTypeProxy;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.messageflow.metadata.MetadataTypeGraphicalChildrenProvider;
import org.mule.tooling.metadata.annotations.ElementAnnotation;
import org.mule.tooling.metadata.annotations.FormatAnnotation;
import org.mule.tooling.metadata.annotations.OriginAnnotation;
import org.mule.tooling.metadata.annotations.PathAnnotation;
import org.mule.tooling.metadata.annotations.PropertiesAnnotation;
import org.mule.tooling.ui.modules.core.metadata.definition.ChangeManager;
import org.mule.tooling.ui.modules.core.metadata.definition.IMetadataDefinitionValidator;
import org.mule.tooling.ui.modules.core.metadata.definition.MetadataResult;
import org.mule.tooling.ui.modules.core.metadata.definition.OnValidationMessage;
import org.mule.tooling.ui.modules.core.metadata.definition.custom.types.BaseMetadataDefinitionEditor;
import org.mule.tooling.ui.modules.core.metadata.definition.custom.types.Resource;
import org.mule.tooling.ui.widgets.listener.IdleModifyEventListener;

import scala.collection.JavaConverters$;

public class FlatFileMetadataDefinitionEditor extends BaseMetadataDefinitionEditor {

	/**
	 * Initial record-parsing selection, and the fallback when a stored properties annotation has
	 * no recordParsing entry.
	 */
	private static final String DEFAULT_RECORD_PARSING = "strict";
	/**
	 * Fixed choices for the read-only record-parsing combo, with the default first.
	 */
	private static final String[] RECORD_PARSING_VALUES = {DEFAULT_RECORD_PARSING, "lenient", "noTerminator", "singleRecord"};
	private Text filePath;
	/**
	 * Parsed schema cache. It is set only when the schema's form is flat file, and it is cleared
	 * whenever the path text changes so that getSchema parses again.
	 */
	private EdiSchema loadedSchema;
	private ComboViewer identCombo;
	/**
	 * Type currently shown in the details tree. It starts from the cached type for the previous
	 * key and is replaced on every refreshDetailsTree.
	 */
	private Optional<MetadataType> editedModel;

	private TreeViewer detailsTree;
	private Label messageLabel;
	private ComboViewer comboViewer;

	/**
	 * Selected schema resources. An empty list means no schema is chosen, and loading, parsing and
	 * existence checks read only index 0.
	 */
	private List<Resource> resources = Collections.emptyList();

	public FlatFileMetadataDefinitionEditor(Composite parent, IMuleProject project, IMetadataDefinitionValidator editorValidator,
			ChangeManager changeManager, String key, OnValidationMessage onValidationMessage) {
		super(parent, project, editorValidator, changeManager, key, onValidationMessage);
		// Widgets are built immediately, so every widget field is set once the constructor
		// returns.
		createControl(this);
	}

	@Override
	public void onRefresh() {
		refresh();
	}

	@Override
	public MetadataResult calculateMetadata() {
		// Any exception, such as a parse failure or an unreadable path, becomes an error result
		// instead of propagating to the caller.
		try {
			String path = getSchemaPath();
			if (StringUtils.isNotBlank(path)) {
				StructuredSelection selection = (StructuredSelection) identCombo.getSelection();
				Object selectedElement = selection.getFirstElement();
				if (selectedElement != null) {
					String element = selectedElement.toString();
					Map<Class<? extends TypeAnnotation>, TypeAnnotation> annotations = new HashMap<>();
					// The loader reads the first resource by absolute path, and load(element)
					// returns empty when the element cannot be produced, which the next statement
					// turns into an error.
					TypeLoader loader =
							new FlatfileTypeLoader(resolvePath(getMuleProject(), resources.get(0)).getAbsolutePath());
					Optional<MetadataType> maybeMetadataType = loader.load(element);
					MetadataType metadataType = maybeMetadataType
							.orElseThrow(() -> new IllegalArgumentException("The provided file could not be parsed as Flat File Schema"));

					annotations.put(FormatAnnotation.class, new FormatAnnotation(MetadataTypeFormat.APPLICATION_FLAT_FILE));
					annotations.put(OriginAnnotation.class, new OriginAnnotation(MetadataTypeOrigin.SCHEMA));
					// loadMode reads this path annotation back to restore the path text and
					// resources when the type is edited again.
					annotations.put(PathAnnotation.class, new PathAnnotation(getResourcePath(resources.get(0), "schemas")));
					annotations.put(ElementAnnotation.class, new ElementAnnotation(element));
					//Add Properties (default recordParsing = strict)
					String recordParsingValue = getRecordParsingValue();
					// The value is null only when the combo has no selection, and then no
					// properties annotation is attached.
					if (recordParsingValue != null) {
						Map<String, String> properties = new HashMap<>();
						properties.put("recordParsing", recordParsingValue);
						annotations.put(PropertiesAnnotation.class, new PropertiesAnnotation(properties));
					}
					return MetadataResult.from(MetadataTypeProxy.proxying(metadataType, annotations));
				} else {
					// With no structure selected, the result carries neither a type nor a message.
					return MetadataResult.from((String) null);
				}
			} else {
				return MetadataResult.from("Schema path is empty");
			}
		} catch (Exception e) {
			return MetadataResult.from("Error creating metadata... \n" + e.getLocalizedMessage());
		}
	}

	@Override
	protected void createControl(Composite parent) {
		// Widgets are created in a set order. The details tree exists before loadMode because
		// restoring the record-parsing selection fires that combo's listener, which refreshes the
		// tree. The path, button and structure listeners are attached last, so loadMode's setText
		// and structure selection do not trigger them.
		GridLayoutFactory.fillDefaults().applyTo(parent);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(parent);

		createKey(parent);

		Composite wrapper = new Composite(parent, SWT.NONE);
		GridLayoutFactory.fillDefaults().spacing(0, 0).applyTo(wrapper);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(wrapper);

		Button openSchemaButton = createSchemaSelector(wrapper);

		messageLabel = createMessageLabel(wrapper);

		createStructureCombo(wrapper);

		createRecordParsingCombo(parent);

		// A missing cached type becomes an empty Optional, which leaves the editor blank.
		editedModel = Optional.ofNullable(getMetadataTypeFromCache(getPreviousKey()));
		detailsTree = createDetailsTree(parent, editedModel);

		loadMode(editedModel);

		createUIListerners(wrapper, openSchemaButton);
	}

	private void createRecordParsingCombo(Composite parent) {
		//Record Parsing Combo
		Composite recordParsingWrapper = new Composite(parent, SWT.NONE);
		GridLayoutFactory.fillDefaults().numColumns(2).applyTo(recordParsingWrapper);
		// The row spans three grid columns and grabs horizontal space only.
		GridDataFactory.fillDefaults().span(3, 1).grab(true, false).applyTo(recordParsingWrapper);
		Label recordParsingLabel = new Label(recordParsingWrapper, SWT.NONE);
		GridDataFactory.fillDefaults().align(SWT.BEGINNING, SWT.CENTER).applyTo(recordParsingLabel);
		recordParsingLabel.setText("Record Parsing");

		this.comboViewer = new ComboViewer(recordParsingWrapper, SWT.READ_ONLY);
		GridDataFactory.fillDefaults().grab(true, false).align(SWT.FILL, SWT.CENTER).applyTo(comboViewer.getControl());
		comboViewer.setContentProvider(ArrayContentProvider.getInstance());
		comboViewer.setLabelProvider(new LabelProvider());
		comboViewer.setInput(RECORD_PARSING_VALUES);
		comboViewer.setLabelProvider(new LabelProvider());
		final ISelection selection = new StructuredSelection(DEFAULT_RECORD_PARSING);
		comboViewer.setSelection(selection);
		// Record parsing ends up in the properties annotation, so changing it must recompute the
		// metadata.
		comboViewer.addSelectionChangedListener(new ISelectionChangedListener() {

			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				refresh();
			}
		});

	}

	/**
	 * Returns the first selected string, or null when nothing is selected.
	 */
	private String getRecordParsingValue() {
		final ISelection selection = this.comboViewer.getSelection();
		if (selection != null && !selection.isEmpty()) {
			IStructuredSelection structuredSelection = (IStructuredSelection) selection;
			return (String) structuredSelection.getFirstElement();
		} else {
			return null;
		}
	}

	private Button createSchemaSelector(Composite wrapper) {
		Composite schemaSelectorComposite = new Composite(wrapper, SWT.NONE);
		GridLayoutFactory.fillDefaults().numColumns(2).applyTo(schemaSelectorComposite);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(schemaSelectorComposite);

		filePath = new Text(schemaSelectorComposite, SWT.SINGLE | SWT.BORDER);
		GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).applyTo(filePath);
		filePath.setMessage("Select your flat file schema file");

		Button openSchemaButton = new Button(schemaSelectorComposite, SWT.PUSH);
		GridDataFactory.fillDefaults().align(SWT.CENTER, SWT.CENTER).applyTo(openSchemaButton);
		openSchemaButton.setText("...");
		// The button is returned so that its listener can be attached after loadMode.
		return openSchemaButton;
	}

	/**
	 * Restores the widgets from a stored type. The path annotation sets the text and the
	 * resources, the element annotation selects a structure, and the properties annotation selects
	 * record parsing. Without a path annotation nothing is restored.
	 */
	private void loadMode(Optional<MetadataType> maybeMetadataType) {
		if (maybeMetadataType.isPresent()) {
			MetadataType metadataType = maybeMetadataType.get();
			Optional<PathAnnotation> maybePathAnnotation = metadataType.getAnnotation(PathAnnotation.class);
			if (maybePathAnnotation.isPresent()) {
				String schemaPath = maybePathAnnotation.get().getPath();
				filePath.setText(schemaPath);
				resources = Resource.create(schemaPath, getMuleProject())
						.map(r -> Collections.singletonList(r)).orElse(Collections.emptyList());

				Optional<ElementAnnotation> maybeElement = metadataType.getAnnotation(ElementAnnotation.class);
				if (maybeElement.isPresent()) {
					String element = maybeElement.get().getElement();
					if (StringUtils.isNotBlank(element)) {
						// Parses the schema through the resources just set and preselects the
						// first choice before the stored element is matched.
						fillStructureCombo();
						String[] choices = (String[]) identCombo.getInput();
						for (String choice : choices) {
							// This is a substring match, and the last matching choice in iteration
							// order wins. For example, with the element "Header2" and the choices
							// "Header" then "Header2", both match and "Header2" stays selected.
							if (element.contains(choice)) {
								identCombo.setSelection(new StructuredSelection(choice));
							}
						}
					}
				}

				Optional<PropertiesAnnotation> maybePropertiesAnnotation = metadataType.getAnnotation(PropertiesAnnotation.class);
				if(maybePropertiesAnnotation.isPresent()){
					Map<String, String> properties = maybePropertiesAnnotation.get().getProperties();
					String recordParsing = properties.getOrDefault("recordParsing", DEFAULT_RECORD_PARSING);
					final ISelection selection = new StructuredSelection(recordParsing);
					comboViewer.setSelection(selection);
				}
			}


		}
	}

	private void refresh() {
		// editedModel is updated by refreshDetailsTree before validate runs.
		recordChange();
		refreshDetailsTree();
		validate();
	}

	private void createUIListerners(Composite wrapper, Button openSchemaButton) {
		filePath.addModifyListener(new IdleModifyEventListener(new ModifyListener() {

			@Override
			public void modifyText(ModifyEvent e) {
				// Dropping the cache forces getSchema to parse the newly typed path. The text
				// yields at most one resource.
				loadedSchema = null;
				String schemaPath = filePath.getText();
				resources = Resource.create(schemaPath, getMuleProject())
						.map(r -> Collections.singletonList(r)).orElse(Collections.emptyList());

				checkFilesToCopy();
				fillStructureCombo();
			}
		}, wrapper));

		openSchemaButton.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(final SelectionEvent e) {
				// The filter names and patterns are parallel arrays, so "*.ffd" is offered as
				// "FlatFile Schema".
				List<String> result = filePickerButtonPressed(false, new String[] {"FlatFile Schema", "All Files (*.*)"},
						new String[] {"*.ffd", "*.*"}, wrapper.getShell());
				if (!result.isEmpty()) {
					messageLabel.setText("");
					// Paths that cannot be turned into a resource are dropped, so the list may end
					// up empty.
					resources = result.stream().map(f -> Resource.create(f, getMuleProject()))
							.filter(Optional::isPresent).map(Optional::get).collect(Collectors.toList());
					checkFilesToCopy();
					// Setting the text also fires the path modify listener registered above.
					filePath.setText(getFileTextFromSelectedResources(resources, "schemas"));
					fillStructureCombo();
				}
			}

		});

		// A different structure changes the element that is loaded, so the metadata is recomputed.
		identCombo.addSelectionChangedListener(new ISelectionChangedListener() {

			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				refresh();
			}
		});
	}

	private void createStructureCombo(Composite parent) {
		Composite structureComposite = new Composite(parent, SWT.NONE);
		GridLayoutFactory.fillDefaults().applyTo(structureComposite);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(structureComposite);

		identCombo = new ComboViewer(structureComposite);
		GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).applyTo(identCombo.getControl());
		identCombo.setContentProvider(new ArrayContentProvider());

		// This runs before loadMode while resources is still empty, so the combo starts with no
		// choices.
		fillStructureCombo();
	}

	/**
	 * Choices are the schema's structure names, or its segment names when there are no structures,
	 * or none when no schema loads. The first choice is preselected, and once the listener is
	 * attached this selection also triggers a refresh.
	 */
	private void fillStructureCombo() {
		EdiSchema schema = getSchema();
		String[] choices = new String[0];
		if (schema != null) {
			// Scala maps are viewed as Java maps, and the choice order follows their key
			// iteration.
			Map<String, Structure> structs = JavaConverters$.MODULE$.mapAsJavaMap(schema.structures());
			choices = structs.keySet().toArray(choices);
			if (choices.length == 0) {
				Map<String, Segment> segments = JavaConverters$.MODULE$.mapAsJavaMap(schema.segments());
				choices = segments.keySet().toArray(choices);
			}
		}
		identCombo.setInput(choices);
		if (choices.length > 0) {
			identCombo.setSelection(new StructuredSelection(choices[0]));
		}
		identCombo.refresh();
	}

	private EdiSchema getSchema() {
		// Parsing happens only when nothing is cached and the first resource is an existing file.
		// Otherwise the cached value, possibly null, is returned.
		if (loadedSchema == null && isExistingFile()) {
			YamlReader yamlReader = new YamlReader(EdiForm$.MODULE$);
			try (InputStream inputStream = YamlReader$.MODULE$.findSchema(
					resolvePath(getMuleProject(), resources.get(0)).getAbsolutePath()).input()) {
				try (Reader reader = new InputStreamReader(inputStream)) {
					EdiSchema ediSchema =
							yamlReader.loadYaml(reader, JavaConverters$.MODULE$.asScalaBuffer(Collections.emptyList()).toList());
					// A schema of another form is reported and not cached, so the next call parses
					// it again.
					if (ediSchema.ediVersion().ediForm() != FlatFile$.MODULE$) {
						getOnValidationMessage().setValidationMessage("Invalid schema: " +
								ediSchema.ediVersion().ediForm() + " not supported as Flat File schema");
					} else {
						loadedSchema = ediSchema;
					}
				} catch (Exception e1) {
					// The inner catch covers YAML loading errors. The outer catch covers finding
					// and opening the schema and closing the streams, and also logs the error.
					getOnValidationMessage().setValidationMessage("Invalid schema: " + e1.getLocalizedMessage());
				}
			} catch (Exception e) {
				MuleCorePlugin.logError("Error reading schema", e);
				getOnValidationMessage().setValidationMessage(e.getLocalizedMessage());
			}
		}
		return loadedSchema;
	}


	private void refreshDetailsTree() {
		MetadataResult metadataResult = calculateMetadata();
		editedModel = Optional.ofNullable(metadataResult.getMetadataType());
		detailsTree.setInput(getRoot(editedModel));
		// The result may lack a type, in which case an empty Optional is passed to getRoot. The
		// tree is expanded four levels deep.
		detailsTree.expandToLevel(4);
	}

	@Override
	protected void doValidate() {
		// Validation is skipped while the key is blank. After that, the checks run in order: key
		// validity first, then metadata when the file exists, then missing-file handling.
		if (StringUtils.isNotBlank(getKey())) {
			boolean validKey = getEditorValidator().isValidKey("#Custom Type#", getKey());
			if (!validKey)
				getOnValidationMessage()
						.setValidationMessage(getEditorValidator().getValidationMessage("#Custom Type#", getKey(), "Type Id"));
			else if (isExistingFile()) {
				try {
					MetadataResult result = getMetadata();
					if (result.isValid()) {
						getOnValidationMessage().clear();
					} else {
						String message = result.getMessage();
						// An empty message, as with no structure selected, leaves the current
						// validation message unchanged.
						if (StringUtils.isNotEmpty(message))
							getOnValidationMessage().setValidationMessage(message);
					}
				} catch (Exception ex) {
					getOnValidationMessage().setValidationMessage(ex.getMessage());
				}
			} else {
				// A missing file is accepted while a type is still being shown. Otherwise the path
				// text is named, for example "The selected a.ffd file does not exist".
				if (editedModel.isPresent()) {
					getOnValidationMessage().clear();
				} else {
					String errorMessage = MessageFormat.format("The selected {0} file does not exist", filePath.getText());
					getOnValidationMessage().setValidationMessage(errorMessage);
				}
			}
		}
	}

	private boolean isExistingFile() {
		// Returns true only when the first resource resolves to an existing file that is not a
		// directory.
		File resolvedFile = !resources.isEmpty()
				? resolvePath(getMuleProject(), resources.get(0)) : null;
		if (resolvedFile != null && resolvedFile.exists() && !resolvedFile.isDirectory()) {
			return true;
		} else {
			return false;
		}
	}

	private String getSchemaPath() {
		// An empty string here makes calculateMetadata report "Schema path is empty".
		return resources.isEmpty() ? "" : resources.get(0).getPath();
	}

	private void checkFilesToCopy() {
		// The label is updated only when a copy message is returned, and it is not cleared
		// otherwise.
		Resource.getResourcesToCopyMessage(resources)
				.ifPresent(message -> messageLabel.setText(message + " will be copied to src/main/resources/schemas"));
	}

	@Override
	protected MetadataTypeGraphicalChildrenProvider createMetaDataModelGraphicalChildrenProvider() {
		return new MetadataTypeGraphicalChildrenProvider();
	}

	@Override
	public void applyChanges() {
		// Every selected resource is copied, not just the first.
		IFolder schemasFolder = getSchemasFolder();
		for (Resource resource : resources) {
			resource.copyTo(schemasFolder);
		}
	}

}
