/*
 * Assembles a wizard page from parts contributed to the wizard page part extension point, keeping
 * only those aimed at the given page id, in ascending level order. The constructor loads the
 * parts, wires a status handler and the page into each part's @WizardContext fields, then marks
 * every part complete. createControl stacks the parts' controls in a scrollable one-column grid,
 * resizes the dialog, and only then asks each part to initialize defaults. Parts report back
 * through the listener callbacks: per-part errors set the page message, and per-part completeness
 * flags decide page completion. update pushes a key and value to the other parts and to the page
 * itself.
 */
package org.mule.tooling.ui.wizards.extensible;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.ui.MuleUIPlugin;
import org.mule.tooling.utils.reflect.ReflectionUtils;

public abstract class ExtensibleWizardPage extends WizardPage implements WizardPagePartStatusListener {
	
	/**
     * Helper class that holds the extension points data for internal use
     */
    public class WizardExtensionHolder implements Comparable<WizardExtensionHolder> {
        private final WizardPagePartExtension extensionObject;
        private final int extensionLevel;
        private final String targetWizardId;

        public WizardExtensionHolder(WizardPagePartExtension extensionObject, String targetWizardId, int extensionLevel) {
            this.extensionObject = extensionObject;
            this.targetWizardId = targetWizardId;
            this.extensionLevel = extensionLevel;
        }

        public WizardPagePartExtension getExtension() {
            return extensionObject;
        }

        public int getExtensionLevel() {
            return extensionLevel;
        }

        public String getTargetWizardId() {
            return targetWizardId;
        }

        @Override
        public int compareTo(WizardExtensionHolder other) {
            // Lower levels sort first, so a part at level 5 comes before one left at the default
            // 10.
            return this.getExtensionLevel() - other.getExtensionLevel();
        }
    }

    /**
     * Name of the child element, and of its attribute, that say which page a contribution targets.
     */
    private final static String CHILDREN_TARGET_WIZARD = "targetWizardPage";
    private final static String ATTRIBUTE_TARGET_WIZARD_ID = "id";
	
    /**
     * Level given to a target entry with no level attribute.
     */
    private static final int DEFAULT_START_LEVEL = 10;
    private static final String ATTRIBUTE_LEVEL = "level";
    public final static String EXTENSION_POINT_ID_WIZARD_PAGE_PARTS = "org.mule.tooling.ui.wizardpagepart";
    /**
     * Kept in sorted order, which fixes the order of controls, of default initialization and of
     * finish work.
     */
    private List<WizardPagePartExtension> extensions = new ArrayList<WizardPagePartExtension>();
    /**
     * Latest error message per part; parts that cleared their errors have no entry.
     */
    private Map<WizardPagePartExtension, String> partsAndErrors = new HashMap<WizardPagePartExtension, String>();
    /**
     * Completeness flag per part; page completion is the AND of all values.
     */
    private Map<WizardPagePartExtension, Boolean> partsCompleteMap;
    
    private static final int TOTAL_WORK = 100;
    private static final int DIALOG_NEW_PROJECT_WIDTH = 850;
	private static final int DIALOG_NEW_PROJECT_HEIGHT = 800;
	private static final int DIALOG_NEW_PROJECT_HEIGHT_COLLAPSED = 550;
	
    public ExtensibleWizardPage(String pageName, String extensiblePageId,String pageTitle, String pageDescription) throws CoreException {
		super(pageName);
		// The parts must be loaded first, because the completeness map is filled from the loaded
		// list and would otherwise stay empty.
		loadWizardPagePartExtensions(extensiblePageId);
        initializePartsCompleteMap();
        setTitle(pageTitle);
        if(pageDescription!=null){
        	setDescription(pageDescription);
        }
	}

	private void initializePartsCompleteMap() {
        partsCompleteMap = new HashMap<WizardPagePartExtension, Boolean>();
        for (WizardPagePartExtension extension : extensions) {
            // every part starts as complete
            partsCompleteMap.put(extension, true);
        }
    }

	public ExtensibleWizardPage(String pageName, String extensiblePageId,String pageTitle) throws CoreException {
		this(pageName, extensiblePageId,pageTitle, null);
	}

    private void loadWizardPagePartExtensions(String extensiblePageId) throws CoreException {
	    List<WizardExtensionHolder> extensionPointObjects = getWizardExtensionHolders();
	    // The sort is stable, so holders with equal levels keep the order the registry returned
	    // them in.
	    Collections.sort(extensionPointObjects);
	    for (WizardExtensionHolder holder: extensionPointObjects) {
	    	// A contribution that lists this page id twice adds the same object twice.
	    	if(extensiblePageId.equals(holder.getTargetWizardId())){
	    		addExtension(holder.getExtension());
	    	}
    	}
	}

	protected boolean addExtension(WizardPagePartExtension wizardPagePartExtension) {
        // Each part gets its own handler that reports to this page.
        ExtensiblePartStatusHandler statusHandler = new ExtensiblePartStatusHandler();
        statusHandler.addStatusListener(this);
        // Fills fields named or aliased "statusHandler" and "wizardPage"; parts without such
        // fields get nothing.
        inject("statusHandler", statusHandler, wizardPagePartExtension);
        inject("wizardPage", this, wizardPagePartExtension);
        return extensions.add(wizardPagePartExtension);
    }

	public void createControl(Composite parent) {
	    final ScrolledComposite scrolledComposite = new ScrolledComposite(parent, SWT.V_SCROLL);
	    scrolledComposite.setLayout(new FillLayout());
	    scrolledComposite.setExpandHorizontal(true);
	    scrolledComposite.setExpandVertical(true);

	    final Composite container = new Composite(scrolledComposite, SWT.NONE);
	    for (WizardPagePartExtension extension : extensions) {
			Control extensionContainer = extension.createControl(container);
			// Each part fills the width and grabs extra horizontal space only, so parts keep their
			// natural height.
			GridDataFactory.fillDefaults().grab(true, false).applyTo(extensionContainer);
		}
		GridLayoutFactory.fillDefaults().applyTo(container);
		setControl(scrolledComposite);
		
		// On each resize the minimum size becomes the container's height at the current width, so
		// the vertical scroll bar appears once wrapped parts grow taller than the visible area.
		scrolledComposite.addControlListener(new ControlAdapter() {
	        public void controlResized(ControlEvent e) {
	            Rectangle clientArea = scrolledComposite.getClientArea();
	            scrolledComposite.setMinSize(container.computeSize(
	                    clientArea.width, SWT.DEFAULT));
	        }
	    });
		
	    scrolledComposite.setContent(container);
	    calculateDialogNewProjectSize();
		// Defaults are set after all part controls exist.
		initializeDefaults();
	}
	
	private void calculateDialogNewProjectSize() {
		Shell parentShell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
		IPreferenceStore preferenceStore = MuleUIPlugin.getDefault().getPreferenceStore();
		
		int studioWidth = parentShell.getBounds().width;
		// Centres the dialog horizontally on the workbench window: a 1450-wide window gives (1450
		// - 850) / 2 = 300, so the dialog starts 300 pixels right of the window's x and at its top
		// edge.
		int initDialogx = (studioWidth - DIALOG_NEW_PROJECT_WIDTH)/2;
		// The taller size is used when the API selection preference is on.
		int height = preferenceStore.getBoolean("show_selection_api_on_new_project")?DIALOG_NEW_PROJECT_HEIGHT:DIALOG_NEW_PROJECT_HEIGHT_COLLAPSED;
		
		getShell().setBounds(parentShell.getBounds().x + initDialogx,
				parentShell.getBounds().y,
				DIALOG_NEW_PROJECT_WIDTH, 
				height);
	}

	private void initializeDefaults() {
        for (WizardPagePartExtension extension : extensions) {
            extension.initializeDefaults();
        }
    }

    public boolean notEmpty() {
        return !isEmpty();
    }

    public boolean isEmpty() {
        return extensions.isEmpty();
    }

    /**
     * Sends a value to every part; a part receives it only through a matching annotated field.
     */
    public void inject(String paramName, Object parameter) {
        for (WizardPagePartExtension extension : extensions) {
            inject(paramName, parameter, extension);
        }
    }

    private void inject(String paramName, Object parameter, Object extension) {
        List<Field> annotatedFields = ReflectionUtils.getAnnotatedFields(extension.getClass(), WizardContext.class);
        for (Field field : annotatedFields) {
            WizardContext annotation = field.getAnnotation(WizardContext.class);
            if (annotation != null) {
                String fieldName = field.getName();
                Class<?> fieldType = field.getType();
                // A field matches by its own name or by its annotation alias.
                boolean fieldNameMatches = fieldName.equals(paramName) || annotation.alias().equals(paramName);
                // A null value matches any field type, so it can clear a field.
                boolean fieldTypeMatches = parameter == null || ReflectionUtils.isAssignableFrom(fieldType, parameter);
                if (fieldNameMatches && fieldTypeMatches) {
                    ReflectionUtils.invokeSetter(fieldName, fieldType, parameter, extension);
                }
            }
        }
    }

    public void performFinish(IProgressMonitor monitor) {
        for (WizardPagePartExtension extension : extensions) {
            try {
                // Work is split by integer division: three parts get 33 units each, 99 in all.
                // With no parts the loop never runs, so nothing is divided by zero.
                extension.performFinish(new SubProgressMonitor(monitor, TOTAL_WORK / extensions.size()));
            } catch (Error e) {
                MuleCorePlugin.logError("Fatal error executing extension " + extension.getClass().getName(), e);
            } catch (Exception e) {
                MuleCorePlugin.logError("Error executing extension " + extension.getClass().getName(), e);
            }
        }
    }

    @Override
    public void onConfigurationError(final WizardPagePartExtension part, final String errorMessage) {
        synchronized (partsAndErrors) {
            // The newest error is shown even if other parts still have errors.
            partsAndErrors.put(part, errorMessage);
            setErrorMessage(errorMessage);
        }
    }

    @Override
    public void onErrorsCleared(final WizardPagePartExtension part) {
        synchronized (partsAndErrors) {
            String previousError = partsAndErrors.get(part);
            // A part with no recorded error leaves the map unchanged, but the message is still
            // recomputed.
            if (previousError != null) {
                partsAndErrors.remove(part);
            }
            if (partsAndErrors.values().isEmpty()) {
                setErrorMessage(null);
            } else { // stay with whatever error is first in the newly-updated list                 
                Collection<String> existingErrors = partsAndErrors.values();
                String newMessage = existingErrors.iterator().next();
                setErrorMessage(newMessage);
            }
        }
    }

    @Override
    public void onPartComplete(WizardPagePartExtension part) {
        synchronized (partsCompleteMap) {
            // Example: with two parts, one still false, the AND stays false and the page remains
            // incomplete.
            partsCompleteMap.put(part, true);
            boolean partsComplete = true;
            Collection<Boolean> values = partsCompleteMap.values();
            for (Boolean value : values) {
                partsComplete &= value.booleanValue();
            }
            setPageComplete(partsComplete);
        }
    }

    @Override
    public void onPartIncomplete(WizardPagePartExtension part) {
        synchronized (partsCompleteMap) {
            // Any single incomplete part makes the page incomplete at once, whatever the other
            // flags say.
            partsCompleteMap.put(part, false);
            setPageComplete(false);
        }
    }

    /**
     * It updates all the parts of the same wizard different from the source of the change.
     * @see org.mule.tooling.ui.wizards.extensible.WizardPagePartStatusListener#update(org.mule.tooling.ui.wizards.extensible.WizardPagePartExtension, java.lang.String, java.lang.Object) 
     */
    @Override
    public void update(WizardPagePartExtension part, String key, Object value) {
        for (WizardPagePartExtension extension : extensions) {
            // The source part is skipped, so it is not handed back its own value.
            if (!extension.equals(part)) {
                inject(key, value, extension);
            }
        }
        // The page itself is injected as well, so a subclass can receive values in its own
        // @WizardContext fields.
        inject(key, value, this);
    }
    
    /**
     * Lists all the {@link WizardPagePartExtension} available in the context of the currently running
     * Eclipse instance.
     * 
     * @return A {@link List} of {@link WizardExtensionHolder}
     * @throws CoreException in case the extension point couldn't be loaded properly
     */
   protected List<WizardExtensionHolder> getWizardExtensionHolders() throws CoreException {
        // An empty registry yields an empty list, and the page then has no parts.
        IConfigurationElement[] configurationElements = Platform.getExtensionRegistry().getConfigurationElementsFor(EXTENSION_POINT_ID_WIZARD_PAGE_PARTS);
        ArrayList<WizardExtensionHolder> extensionObjects = new ArrayList<WizardExtensionHolder>();
        for (IConfigurationElement configurationElement : configurationElements) {
            try {
                // A failure in one contribution drops only that contribution; the rest still load.
                doLoadExtensionObject(extensionObjects, configurationElement);
            } catch (Throwable e) {
                // if any error initializing extension, log but keep going with the others 
                MuleUIPlugin.getDefault().logError("There was an error initializing a WizardPagePartExtension", e);
            }
        }
        return extensionObjects;
    }

    /**
     * Internal method that loads the object for a specific configurated element and adds a holder
     * for each of its target wizard pages to the given list.
     */
    void doLoadExtensionObject(ArrayList<WizardExtensionHolder> extensionObjects,
                                                      IConfigurationElement configurationElement) throws CoreException {
        // One object is made per contribution and shared by all its target entries; a class that
        // is not a WizardPagePartExtension fails here and is logged by the caller.
        WizardPagePartExtension extensionObject = (WizardPagePartExtension) configurationElement.createExecutableExtension("class");
        // for each of the targetWizard children we create a WizardExtensionHolder
        IConfigurationElement[] children = configurationElement.getChildren(CHILDREN_TARGET_WIZARD);
        // A contribution with no target entries produces no holder and is never shown.
        for (IConfigurationElement child : children ) {
        	WizardExtensionHolder extensionHolder = new WizardExtensionHolder(extensionObject,getTargetWizardPageId(child),getExtensionLevel(child));
            extensionObjects.add(extensionHolder);
        }
    }

    private String getTargetWizardPageId(IConfigurationElement element) {
		// A missing id gives null, which never equals the page id, so that entry is skipped.
		return element.getAttribute(ATTRIBUTE_TARGET_WIZARD_ID);
	}

	private int getExtensionLevel(IConfigurationElement configurationElement) throws CoreException {
        try {
        	String attribute = configurationElement.getAttribute(ATTRIBUTE_LEVEL);
            if (attribute == null) {
                return DEFAULT_START_LEVEL;
            }
            // For example "5" gives 5. If a later target entry has a non-numeric level, holders
            // already added for earlier entries of the same contribution stay in the list.
            Integer integerValue = Integer.valueOf(attribute);
            return integerValue;
        } catch (NumberFormatException e) {
            throw new CoreException(new Status(IStatus.ERROR, "org.mule.tooling.ui", "Trying to load a WizardPagePartExtension that provided a non-numeric level"));
        }
    }
}
