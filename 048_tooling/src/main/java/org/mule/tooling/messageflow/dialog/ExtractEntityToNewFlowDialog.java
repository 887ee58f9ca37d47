/*
 * A modal dialog that asks for a new flow name and a target MuleConfiguration, used for extracting
 * the entities selected in the active flow editor, and prepares metadata propagation jobs for the
 * ends of that selection. The constructor captures the active editor and its configuration.
 * createDialogArea builds the name field, which checks for duplicate names, and the target combo.
 * createButtonsForButtonBar adds a toggle that shows or hides a metadata preferences panel, loaded
 * asynchronously, plus a doc:id notice, Cancel and OK. On OK, the target editor is opened if
 * needed and either preferences or plain propagation jobs are computed, and callers then read the
 * results through the getters.
 */
package org.mule.tooling.messageflow.dialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.fieldassist.ControlDecoration;
import org.eclipse.jface.fieldassist.FieldDecoration;
import org.eclipse.jface.fieldassist.FieldDecorationRegistry;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.mule.tooling.client.api.PropagationInfo;
import org.mule.tooling.core.ModelUtils;
import org.mule.tooling.core.dom.IElementWrapper;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.messageflow.editor.MessageFlowEditor;
import org.mule.tooling.messageflow.editor.MultiPageMessageFlowEditor;
import org.mule.tooling.messageflow.editpart.EntityEditPart;
import org.mule.tooling.messageflow.metadata.SideToSideMetadataTreeExplorer;
import org.mule.tooling.messageflow.util.DefaultMuleConfigurationLabelProvider;
import org.mule.tooling.messageflow.util.MessageFlowUtils;
import org.mule.tooling.messageflow.util.MuleConfigurationContentProvider;
import org.mule.tooling.metadata.custom.metadata.assistant.CustomMetadataAssistantService;
import org.mule.tooling.metadata.custom.metadata.assistant.MetadataActualExpectedParametersContainer;
import org.mule.tooling.metadata.datasense.DataSenseJob;
import org.mule.tooling.model.messageflow.Container;
import org.mule.tooling.model.messageflow.IMessageFlowEntity;
import org.mule.tooling.model.messageflow.MuleConfiguration;
import org.mule.tooling.model.messageflow.path.MulePath;
import org.mule.tooling.ui.MuleImages;
import org.mule.tooling.ui.widgets.progress.bar.ProgressBarMonitor;
import org.mule.tooling.ui.widgets.util.ThemeUtils;

public class ExtractEntityToNewFlowDialog extends Dialog {
	
	private static final String COMBO_TOOLTIP = "The mule configuration that will contain the extracted flow.";
	private static final String LOADING_METADATA_LABEL = "Loading metadata";	
	/**
	 * The anchor tag makes only "Learn More" clickable when this text is set on the SWT Link, and
	 * the newline splits the warning into two lines.
	 */
	private static final String WARNING_LABEL = "The flow's metadata will be set as custom metadata only for this flow. If you make changes, you should set up the\n" + 
	"flow's metadata again. <a>Learn More</a>";	
	/**
	 * Flow name field; it is created in createDialogArea, so it is null before the dialog area
	 * exists.
	 */
	private Text text;
	/**
	 * Starts as the constructor argument and is replaced on every non-empty edit; clearing the
	 * field keeps the last non-empty name.
	 */
	private String flowName;
	
	private static final String SHELLNAME = "Extract Flow";
	private static final String FLOW_NAME_LABEL_TEXT = "Flow name: ";
	
	private MessageFlowEditor flowEditor;
	/**
	 * Defaults to currentMuleConfiguration, changes with the combo, and in okPressed is replaced
	 * by the editor's instance when it differs from the current one.
	 */
	private MuleConfiguration selectedMuleConfiguration;
	/**
	 * Model root of the editor that was active at construction; every MulePath used for
	 * propagation is resolved against it, never against the target.
	 */
	private MuleConfiguration currentMuleConfiguration;
	
	private CustomMetadataAssistantService customMetadataAssistantService;
	/**
	 * True while the preferences panel is open; okPressed reads it to choose between computing
	 * preferences and only filling jobs.
	 */
	private boolean advancedOptionsUsed;
	/**
	 * Rebuilt by each fillMetadataPropagationJobs call and null until the first one.
	 */
	private PropagationJobsHolder propagationJobs;
	/**
	 * Set each time the preferences panel opens; the field keeps pointing at the last explorer
	 * created.
	 */
	private SideToSideMetadataTreeExplorer metadataTreeExplorer;
	
	/**
	 * Every widget the preferences panel adds is tagged with this key/value pair, so closing the
	 * panel can find and dispose exactly those children of mainComposite.
	 */
	private static final String ELEMENT_DATA_KEY = "ID";
	private static final String ELEMENT_DATA_VALUE = "disposable";
	
	private static final String BUTTON_OPEN_TEXT = "Metadata Preferences <<";
	private static final String BUTTON_CLOSED_TEXT = "Metadata Preferences >>";
	
	/**
	 * Once non-null, calculatesPropagationPreferences keeps this value and does not recompute it.
	 */
	private MetadataActualExpectedParametersContainer preferenceContainer;
	
	private Composite mainComposite;
	
	private static final String ERROR_TEXT = "Flow's name already exists";
	/**
	 * Error icon on the name field, shown only while the typed name matches an existing flow.
	 */
	private ControlDecoration txtDecorator;
	private static final String MISSING_DOC_ID_WARNING = "doc:id required for propagation";
	
	/**
	 * Pairs an entity with its path string so selections sort by plain String order: for example
	 * "x/10" sorts before "x/2".
	 */
	private class FlowItem implements Comparable<FlowItem> {
		private String mulePath;
		private IMessageFlowEntity entity;		
		
		public FlowItem(String mulePath, IMessageFlowEntity entity) {
			this.mulePath = mulePath;
			this.entity = entity;	
		}

		public IMessageFlowEntity getEntity() {
			return entity;
		}
		
		@Override
		public int compareTo (FlowItem other) {
			return this.mulePath.compareTo(other.mulePath);
		}		
	}
		
	/**
	 * Requires an active flow editor whose model root entity is a MuleConfiguration; otherwise the
	 * cast fails and the dialog is not built.
	 */
	public ExtractEntityToNewFlowDialog(Shell parentShell, String flowName, CustomMetadataAssistantService customMetadataAssistantService) {
		super(parentShell);
		setFlowName(flowName);
		setFlowEditor(MessageFlowUtils.getFlowEditorFromActivePage());
		currentMuleConfiguration = (MuleConfiguration) getFlowEditor().getModelRoot().getEntity();
		this.customMetadataAssistantService = customMetadataAssistantService;
		this.advancedOptionsUsed = Boolean.FALSE;
	}
	
	 @Override
	  protected void configureShell(Shell shell) {
		    super.configureShell(shell);
		  shell.setText(SHELLNAME);
		 }
	
	 @Override
	    protected Point getInitialLocation(Point initialSize) {
	        Point initialLocation = super.getInitialLocation(initialSize);
	        // Moves the default position 120 pixels up, so a dialog that would sit at y=300 opens
	        // at y=180, leaving room for the panel that can grow below.
	        initialLocation.y -= 120;
	        return initialLocation;
	    }
	 
	@Override
	protected Control createDialogArea(Composite parent) {
		// Shared layout for input controls: fill horizontally, 480-pixel width hint, 6-pixel
		// indents, and grab horizontal space only.
		GridDataFactory gridDataFactory = 
				GridDataFactory.fillDefaults().align(SWT.FILL, GridData.CENTER).hint(480, SWT.DEFAULT).indent(6, 6).span(1,1).grab(true, false);		
		
		mainComposite = (Composite) super.createDialogArea(parent);
		// Two columns give one label and one control per row; panel widgets added later wrap into
		// this same grid.
		mainComposite.setLayout(new GridLayout(2, false));
		GridData gridData = new GridData(GridData.FILL_BOTH);
		gridData.grabExcessVerticalSpace = true;
		mainComposite.setLayoutData(gridData);
		
		Label flowNameLabel = new Label(mainComposite, SWT.NONE);
		GridDataFactory.fillDefaults().align(SWT.BEGINNING, GridData.CENTER).
		indent(6, 6).span(1,1).grab(false, false).applyTo(flowNameLabel);	
		flowNameLabel.setText(FLOW_NAME_LABEL_TEXT);		

		text = new Text(mainComposite, SWT.BORDER);
		gridDataFactory.applyTo(text);
		// The decorator starts hidden; only validateThatFlowNameDoesNotExist shows or hides it
		// afterwards.
		txtDecorator = new ControlDecoration(text, SWT.CENTER | SWT.LEFT);
		FieldDecoration fieldDecoration = FieldDecorationRegistry.getDefault().getFieldDecoration(FieldDecorationRegistry.DEC_ERROR);
		txtDecorator.setImage(fieldDecoration.getImage());
		txtDecorator.setDescriptionText(ERROR_TEXT);
		txtDecorator.hide();
		txtDecorator.setShowHover(true);
		txtDecorator.setMarginWidth(5);
		// The empty check runs first, but validateThatFlowNameDoesNotExist runs on every edit and
		// sets the final OK state, so OK ends up enabled only for a non-empty name that is not
		// already used.
		text.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(final ModifyEvent event) {
				if(text.getText().isEmpty()) {
					getButton(IDialogConstants.OK_ID).setEnabled(false);
				} else {
					setFlowName(text.getText());
					getButton(IDialogConstants.OK_ID).setEnabled(true);	
				}
				validateThatFlowNameDoesNotExist();				}
		});
		
		Label targetMuleConfigLabel = new Label(mainComposite, SWT.NONE);
		GridDataFactory.fillDefaults().align(SWT.BEGINNING, GridData.CENTER).
		indent(6, 6).span(1,1).grab(false, false).applyTo(targetMuleConfigLabel);	
		targetMuleConfigLabel.setText("Target Mule Configuration:");
		
		generateComboBox(mainComposite, gridDataFactory);
		return mainComposite;		
	}
	
	  @Override
	  protected void okPressed() {
		  // Opening the target editor first means selectedMuleConfiguration holds that editor's
		  // live model before super.okPressed closes the dialog; choosing "Current" skips this
		  // step.
		  if(!currentMuleConfiguration.equals(selectedMuleConfiguration)) {
			  openAndUpdateTargetConfiguration();
		  }
		  
		  // Jobs are always built from currentMuleConfiguration paths; the flag only decides
		  // whether a preference container is also computed.
		  if (advancedOptionsUsed) {
			  calculatesPropagationPreferences();
		  } else {
			  fillMetadataPropagationJobs(getFlowEditor().hasMultipleSelectedEntities());
		  }		  	  
		  super.okPressed();		  
	 }
	  
	/**
	 * Gets the editor for the chosen configuration, opening it if needed, and swaps in that
	 * editor's MuleConfiguration; an empty Optional throws IllegalStateException, which skips the
	 * rest of okPressed.
	 */
	private void openAndUpdateTargetConfiguration() {
		IMuleProject muleProject = MessageFlowUtils.getMultiPageMessageFlowEditor().getMuleProject();
		Optional<MultiPageMessageFlowEditor> multiPageEditorForFile = MessageFlowUtils.getOrOpenMultiPageEditorFor(selectedMuleConfiguration, muleProject);
		selectedMuleConfiguration = multiPageEditorForFile.map(e -> e.getMuleConfiguration())
				.orElseThrow(() -> new IllegalStateException("failed to get or open the editor for mule configuration " + selectedMuleConfiguration));
	}	
	 
	/**
	 * Builds a bordered white box that spans both grid columns, tagged for disposal, holding the
	 * warning icon and the linked text in a three-column layout.
	 */
	private Composite generateLabelGroup(Composite parent) {
		Composite group = new Composite(parent, SWT.BORDER);
		group.setData(ELEMENT_DATA_KEY, ELEMENT_DATA_VALUE);
		GridData gridDataGroup = new GridData(SWT.FILL, SWT.LEFT, false, false, 2, 1);
		gridDataGroup.horizontalIndent = 6;
		group.setLayoutData(gridDataGroup);
		group.setLayout(new GridLayout(3, false));
		group.setBackground(new Color(255, 255, 255));
		group.setBackgroundMode(SWT.INHERIT_NONE);
		
		Label warningLabel = new Label(group, SWT.SHADOW_NONE);
		warningLabel.setImage(MuleImages.WARN_EDITOR_IMAGE);
		warningLabel.setBackground(new Color(255, 255, 255));
		
		Link link = new Link(group, SWT.NONE);
		link.setText(WARNING_LABEL);
		link.setBackground(new Color(255, 255, 255));
		
		// Clicking "Learn More" asks the desktop to open the help page through Program.launch.
		link.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				try {
					Program.launch("https://docs.garletia.com/studio/latest/metadata-propagation-between-flows");
				} catch (Exception e) {}
			}
		});
		
		return group;
	}

	private void generateComboBox(Composite composite, GridDataFactory gridDataFactory) {
		ComboViewer targetMuleConfigCombo;
		// Read-only, so only configurations supplied by the content provider from the project
		// input can be chosen.
		targetMuleConfigCombo = new ComboViewer(composite, SWT.DROP_DOWN | SWT.READ_ONLY | SWT.V_SCROLL);
		targetMuleConfigCombo.setLabelProvider(new LabelProvider());
		targetMuleConfigCombo.setContentProvider(new MuleConfigurationContentProvider());
		targetMuleConfigCombo.setLabelProvider(new DefaultMuleConfigurationLabelProvider());
		targetMuleConfigCombo.setInput(getFlowEditor().getMuleProject());	
		targetMuleConfigCombo.getCombo().setToolTipText(COMBO_TOOLTIP);				
		targetMuleConfigCombo.addSelectionChangedListener(new ISelectionChangedListener() {  
          public void selectionChanged(SelectionChangedEvent event) {  
              // An empty selection is ignored; otherwise the combo shows the configuration's name
              // and the dialog records it as the target.
              IStructuredSelection selection = (IStructuredSelection) targetMuleConfigCombo.getSelection();
              if (selection.size() > 0) {
            	   MuleConfiguration selected = (MuleConfiguration) selection.getFirstElement();             	   
            	   targetMuleConfigCombo.getCombo().setText(selected.getName());
            	   selectedMuleConfiguration = selected;
              }          
          }  
      });
		
		// "Current" is shown until the user picks an entry, and the target defaults to the current
		// configuration, so pressing OK without choosing keeps extraction in the same file.
		targetMuleConfigCombo.getCombo().setText("Current");
		GridData data = gridDataFactory.create();
		data.horizontalIndent = 3;
		targetMuleConfigCombo.getControl().setLayoutData(data);		
		selectedMuleConfiguration = currentMuleConfiguration;
	}
	
	/**
	 * Picks the preference container in a fixed order: an existing cached value, then the
	 * explorer's preference if an explorer exists, and finally a fresh container built by the
	 * service from the first and last propagation infos.
	 */
	public void calculatesPropagationPreferences() {
		preferenceContainer = (metadataTreeExplorer != null && preferenceContainer == null) ? 
							  metadataTreeExplorer.getPropagationPreference() : preferenceContainer;
		if (preferenceContainer == null) {
			fillMetadataPropagationJobs(getFlowEditor().hasMultipleSelectedEntities());
			// Reaching this point means no panel preference was available, so jobs are rebuilt
			// here from the current selection.
			PropagationInfo firstElement = propagationJobs.getFirst().joinAndGetPropagationInfo();
			PropagationInfo lastElement = propagationJobs.getLast().joinAndGetPropagationInfo();
			preferenceContainer = customMetadataAssistantService.getActualExpectedMetadataParametersContainer(firstElement, lastElement);
		}
	}
	
	/**
	 * Applies the same first two choices as calculatesPropagationPreferences but stores nothing
	 * and never builds jobs, so it can return null.
	 */
	public MetadataActualExpectedParametersContainer getPreferenceContainer() {
		return (metadataTreeExplorer != null && preferenceContainer == null) ? 
				   metadataTreeExplorer.getPropagationPreference() : preferenceContainer;
	}
	
	/**
	 * Runs the full calculation, caching its result, before returning the container.
	 */
	public MetadataActualExpectedParametersContainer getPropagationPreferences() {
		calculatesPropagationPreferences();
		return preferenceContainer;
	}
	
	/**
	 * Builds at most two jobs regardless of selection size. With three non-comment entities whose
	 * paths sort p1<p2<p3, jobs are made for p1 and p3 and p2 is ignored. If every selected entity
	 * is a comment, the list is empty and get(0) throws.
	 */
	private void fillMetadataPropagationJobs(boolean moreThanOneOperationSelected) {
		if (moreThanOneOperationSelected) {				
			// Non-comment selected entities, ordered by their mule path
			List<FlowItem> flowItems = (List<FlowItem>) ((StructuredSelection) getFlowEditor().getSelectedEntities().get()).toList().stream()
					.filter(element -> !ModelUtils.isComment(((EntityEditPart) element).getEntity()))
					.map(element -> new FlowItem(currentMuleConfiguration.getPathFor(((EntityEditPart) element).getEntity()).toString(), 
												 ((EntityEditPart) element).getEntity())).collect(Collectors.toList());			
			Collections.sort(flowItems);
			// After sorting, the first and last items are the ends of the selection in path order;
			// with one non-comment item both refer to the same entity.
			IMessageFlowEntity firstEntity = flowItems.get(0).getEntity();
			IMessageFlowEntity lastEntity = flowItems.get(flowItems.size() - 1).getEntity();
			MulePath originMulePathFirst = currentMuleConfiguration.getPathFor(firstEntity);
			MulePath originMulePathLast = currentMuleConfiguration.getPathFor(lastEntity);
			DataSenseJob propagationInfoFirst = customMetadataAssistantService.getMetadataPropagationJob(currentMuleConfiguration, originMulePathFirst);
			DataSenseJob propagationInfoLast = customMetadataAssistantService.getMetadataPropagationJob(currentMuleConfiguration, originMulePathLast);										
			propagationJobs = new PropagationJobsHolder(propagationInfoFirst, propagationInfoLast);	
		} else {
			// Single selection: the editor's one selected edit part is resolved to a path and gets
			// one job.
			MulePath originMulePath = currentMuleConfiguration.getPathFor(((EntityEditPart) getFlowEditor().getSelectedEntity().get()).getEntity());
			propagationJobs = new PropagationJobsHolder(customMetadataAssistantService.getMetadataPropagationJob(currentMuleConfiguration, originMulePath));					
		}
	}

	public void setText(Text text) {
		this.text = text;
	}

	public Text getText() {
		return text;
	}
	
	public void setFlowName(String flowName) {
		this.flowName = flowName;
	}

	public String getFlowName() {
		return flowName;
	}
	
	public void setFlowEditor(MessageFlowEditor flowEditor) {
		this.flowEditor = flowEditor;
	}
	
	public MessageFlowEditor getFlowEditor() {
		return flowEditor;
	}
	
	public MuleConfiguration getSelectedMuleConfiguration() {
		return selectedMuleConfiguration;
	}
	
	public boolean getAdvancedOptionsUsed() {
		return advancedOptionsUsed;
	}
	
	public PropagationJobsHolder getPropagationJobs() {
		return propagationJobs;
	}
	@Override
	protected void createButtonsForButtonBar(Composite parent) {

		// Stretching the button bar across the dialog lets the notice or spacer column take the
		// spare width and push the buttons to the right.
		parent.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

		// Id 100 is a custom button id; its behaviour comes only from the listener added below,
		// not from buttonPressed.
		final Button metadataPropagationAdvanceModeButton = createButton(parent, 100, BUTTON_CLOSED_TEXT, false);
		metadataPropagationAdvanceModeButton.setText(BUTTON_CLOSED_TEXT);
		metadataPropagationAdvanceModeButton.setToolTipText(BUTTON_CLOSED_TEXT);
		
		// Checks the same elements that propagation uses (the first and last, or the single
		// selection) and shows the notice if any of them lacks a doc:id.
		boolean showDocIdMissingAlert = getElementsToValidateDocID().stream().anyMatch(element -> { return customMetadataAssistantService.isDocIdMissing(element); });
		if (showDocIdMissingAlert) {
			CLabel label = new CLabel(parent, SWT.NONE);
			label.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false));
			label.setImage(ThemeUtils.getCurrentTheme().getInfoImageIcon());
			label.setText(MISSING_DOC_ID_WARNING);
			label.setToolTipText(MISSING_DOC_ID_WARNING);
		} else {
			// The spacer takes the same grabbing cell as the notice, so the button positions do
			// not depend on which of the two was added.
			Label spacer = new Label (parent, SWT.NONE);
			spacer.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false));
		}
		
		
	    // createButton adds a column for each button it creates, but the notice or spacer was
	    // added directly, so one column is added by hand to keep everything on one row.
	    GridLayout layout = (GridLayout) parent.getLayout();
	    layout.numColumns++;
	    layout.makeColumnsEqualWidth =  false;
	    layout.marginWidth = 5;
		
		// Each click flips the panel. Opening it adds tagged widgets and loads metadata later;
		// closing it disposes them. The flag change is what okPressed later sees.
		metadataPropagationAdvanceModeButton.addSelectionListener(new SelectionListener() {			
			public void widgetSelected(final SelectionEvent e) {		
				if (!advancedOptionsUsed) {				
					metadataPropagationAdvanceModeButton.setText(BUTTON_OPEN_TEXT);
					metadataPropagationAdvanceModeButton.setToolTipText(BUTTON_OPEN_TEXT);
					Composite labelWarningGroup = generateLabelGroup(mainComposite);
					metadataTreeExplorer = new SideToSideMetadataTreeExplorer(mainComposite, SWT.NONE, customMetadataAssistantService);
					metadataTreeExplorer.setData(ELEMENT_DATA_KEY, ELEMENT_DATA_VALUE);		
					Label loadingMetadataLabel = new Label(mainComposite, SWT.NONE);	
					loadingMetadataLabel.setData(ELEMENT_DATA_KEY, ELEMENT_DATA_VALUE);
					GridDataFactory.fillDefaults().align(SWT.BEGINNING, GridData.CENTER).span(6,1).grab(true, false).applyTo(loadingMetadataLabel);
					loadingMetadataLabel.setText(LOADING_METADATA_LABEL);
					ProgressBar metadataLoadingBar = new ProgressBar(mainComposite, SWT.NONE);
					metadataLoadingBar.setData(ELEMENT_DATA_KEY, ELEMENT_DATA_VALUE);
					GridData gridDataLoadingBar = new GridData(GridData.FILL_BOTH);
					gridDataLoadingBar.horizontalSpan = 4;
					gridDataLoadingBar.grabExcessHorizontalSpace = true;
					metadataLoadingBar.setLayoutData(gridDataLoadingBar);
					metadataLoadingBar.setBackground(ColorConstants.black);
					ProgressBarMonitor progressBarMonitor = new ProgressBarMonitor(metadataLoadingBar);				
					// Repacking before the async work lets the enlarged shell and the loading row
					// show first.
					mainComposite.getShell().pack(true);
					advancedOptionsUsed = Boolean.TRUE;
					metadataLoadingBar.setVisible(Boolean.TRUE);
					labelWarningGroup.setVisible(true);
					// The two worked calls, 60 and 40, add up to the 100 units declared here.
					progressBarMonitor.beginTask("metadata extraction", 100);		
					// asyncExec queues this block to run on the UI thread after the listener
					// returns, so filling jobs and updating the explorer happen after the new
					// layout has been drawn.
					Display.getDefault().asyncExec(() -> {
						progressBarMonitor.worked(60);
						boolean hasMultipleEntities = getFlowEditor().hasMultipleSelectedEntities();
						fillMetadataPropagationJobs(hasMultipleEntities);
						PropagationInfo firstElement = propagationJobs.getFirst().joinAndGetPropagationInfo();
						// Multiple selections update the explorer with both ends of the range; a
						// single selection passes only one propagation info.
						if (hasMultipleEntities) {
							PropagationInfo lastElement = propagationJobs.getLast().joinAndGetPropagationInfo();
							metadataTreeExplorer.updateMetadata(firstElement, lastElement);
						} else {
							metadataTreeExplorer.updateMetadata(firstElement);
						}
						progressBarMonitor.worked(40);
						progressBarMonitor.done();
						metadataTreeExplorer.setTabSelectionToZero();
						loadingMetadataLabel.setVisible(false);
						metadataLoadingBar.setVisible(false);
					});
				} else {	
					metadataPropagationAdvanceModeButton.setText(BUTTON_CLOSED_TEXT);
					metadataPropagationAdvanceModeButton.setToolTipText(BUTTON_CLOSED_TEXT);
					advancedOptionsUsed = Boolean.FALSE;
					// Remove every widget that was added for the metadata preferences
					Arrays.asList(mainComposite.getChildren()).forEach(child -> {
						if (child.getData(ELEMENT_DATA_KEY) != null &&
							child.getData(ELEMENT_DATA_KEY).equals(ELEMENT_DATA_VALUE)) {
							child.dispose();
						}
					});						
					// Repacking shrinks the shell back to its size without the panel.
					mainComposite.getShell().pack(true);
				}
				
				}
			
			public void widgetDefaultSelected(final SelectionEvent e) {
			}
		});	
		
		createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
		createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
		// OK starts disabled; the first valid edit in the name field enables it.
		getButton(IDialogConstants.OK_ID).setEnabled(false);
	}
	
	/**
	 * Collects flows from every configuration in the project cache and compares names with the
	 * field text by exact, case-sensitive equals. For example, an existing "orders" does not block
	 * "Orders". A match shows the error icon and disables OK; otherwise OK is enabled only when
	 * the text is non-empty.
	 */
	private void validateThatFlowNameDoesNotExist() {
		List<MuleConfiguration> configs = getFlowEditor().getMuleProject().getConfigurationsCache().getConfigurations();
		List<Container> flows = new ArrayList<>();
		configs.forEach(config -> {flows.addAll(config.getFlows());});		
		boolean flowNameExists = flows.stream().anyMatch(flow -> {return flow.getName().equals(text.getText());});
		if (flowNameExists) {
			txtDecorator.show();
			getButton(IDialogConstants.OK_ID).setEnabled(false);	
		} else {
			getButton(IDialogConstants.OK_ID).setEnabled(!text.getText().isEmpty());
			txtDecorator.hide();
		}
	}
	
	/**
	 * Uses the same filtering and path sort as fillMetadataPropagationJobs and returns the XML
	 * elements of the first and last entities (two entries, possibly the same element) or of the
	 * single selection.
	 */
	private List<IElementWrapper> getElementsToValidateDocID() {
		List<IElementWrapper> elements = new ArrayList<>();					
		if (getFlowEditor().hasMultipleSelectedEntities()) {
			List<FlowItem> flowItems = (List<FlowItem>) ((StructuredSelection) getFlowEditor().getSelectedEntities().get()).toList().stream()
					.filter(element -> !ModelUtils.isComment(((EntityEditPart) element).getEntity()))
					.map(element -> new FlowItem(currentMuleConfiguration.getPathFor(((EntityEditPart) element).getEntity()).toString(), 
												 ((EntityEditPart) element).getEntity())).collect(Collectors.toList());			
			Collections.sort(flowItems);
			IMessageFlowEntity firstEntity = flowItems.get(0).getEntity();
			IMessageFlowEntity lastEntity = flowItems.get(flowItems.size() - 1).getEntity();
			elements.add(firstEntity.getElement());
			elements.add(lastEntity.getElement());
		} else {
			elements.add(((EntityEditPart) getFlowEditor().getSelectedEntity().get()).getEntity().getElement());
		}
		return elements;
	}
}
