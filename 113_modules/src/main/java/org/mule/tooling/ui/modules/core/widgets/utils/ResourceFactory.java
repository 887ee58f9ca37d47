/*
 * Builds the value of a resource attribute by opening a filtered, single-choice resource dialog
 * and returning what the user picked. The context overload only chooses the root container, then
 * hands off to the container overload, which builds and opens the dialog. The comma-separated
 * resource type text from the constructor is turned into an IResource type mask for the dialog and
 * its filter. An optional predicate set through setResourceFilter narrows the matches further and
 * is read each time an item is matched.
 */
package org.mule.tooling.ui.modules.core.widgets.utils;

import com.google.common.base.Predicate;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.dialogs.FilteredItemsSelectionDialog;
import org.eclipse.ui.dialogs.FilteredResourcesSelectionDialog;
import org.mule.tooling.ui.modules.core.widgets.AttributeContext;
import org.mule.tooling.ui.modules.core.widgets.IValueFactory;

/**
 * Value factory that lets the user pick a resource through a resource selection dialog.
 */
public class ResourceFactory implements IValueFactory {

	/**
	 * The initial pattern is compared with this exact text to decide whether to root the dialog at
	 * the Mule resources folder.
	 */
	private final static String WSDL_FILE_EXTENSION = "*.wsdl";

	private String caption;
	private String containerLevelValue;
	private String resourceTypeValue;
	private String initialPatternValue;
	/**
	 * Optional extra filter; when null, every item the dialog's own filter accepts is shown.
	 */
	private Predicate<IResource> resourceFilter;

	public ResourceFactory(String caption, String containerLevelValue, String resourceTypeValue, String initialPatternValue) {
		this.caption = caption;
		this.containerLevelValue = containerLevelValue;
		this.resourceTypeValue = resourceTypeValue;
		this.initialPatternValue = initialPatternValue;
	}

	/**
	 * Opens the resource dialog rooted at the workspace, the Mule resources folder (for WSDL files) or the project.
	 */
	@Override
	public Object getValue(AttributeContext context) {
		IContainer container = null;
		// "workspace" takes priority over the WSDL pattern, so a WSDL pattern with workspace level
		// still browses the whole workspace.
		if (containerLevelValue != null && containerLevelValue.equals("workspace")) {
			container = ResourcesPlugin.getWorkspace().getRoot();
		} else if (initialPatternValue != null && initialPatternValue.equals(WSDL_FILE_EXTENSION)) {
			container = context.getProject().getMuleResourcesFolder();
		} else {
			container = context.getProject().getProject();
		}
		return getValue(container);
	}

	public Object getValue(IContainer container) {
		int resourceTypesMask = retrieveResourceTypes();
		// Display.getCurrent() returns null off the UI thread, so this must run on the SWT UI
		// thread; false makes the dialog single-selection.
		final FilteredResourcesSelectionDialog dialog = new FilteredResourcesSelectionDialog(Display.getCurrent().getActiveShell(), false, container,
				resourceTypesMask) {

			@Override
			protected FilteredItemsSelectionDialog.ItemsFilter createFilter() {
				return new FilteredResourcesSelectionDialog.ResourceFilter(container, false, resourceTypesMask) {

					@Override
					public boolean matchItem(Object item) {
						// An item must pass the dialog's name and type match first; only then is
						// the optional predicate applied.
						if (super.matchItem(item)) {
							return resourceFilter == null ? true : resourceFilter.apply((IResource) item);
						}
						return false;
					}
				};
			}
		};
		if (initialPatternValue != null && !initialPatternValue.isEmpty()) {
			dialog.setInitialPattern(initialPatternValue);
		}
		dialog.setTitle(caption + " Browser");
		// Cancel, or any count other than exactly one result, yields null.
		if (dialog.open() == Window.OK) {
			Object[] results = dialog.getResult();
			if (results.length == 1) {
				return results[0];
			}
		}
		return null;
	}

	/**
	 * With no type text, or text that yields no tokens, such as ",", the mask allows files,
	 * folders and projects.
	 */
	private int retrieveResourceTypes() {
		if (resourceTypeValue == null || resourceTypeValue.isEmpty()) {
			return IResource.FILE | IResource.FOLDER | IResource.PROJECT;
		}

		// -1 marks that no token has been read yet, so the first token sets the mask and later
		// ones add to it; for "file,folder" the mask is FILE, then FILE | FOLDER.
		int resourceTypesMask = -1;
		for (String value : resourceTypeValue.split(",")) {
			if (resourceTypesMask == -1) {
				resourceTypesMask = getFirstResourceTypes(value);
			} else {
				resourceTypesMask = getLastResourceTypes(resourceTypesMask, value);
			}
		}
		if (resourceTypesMask == -1) {
			resourceTypesMask = IResource.FILE | IResource.FOLDER | IResource.PROJECT;
		}
		return resourceTypesMask;

	}

	/**
	 * Tokens are compared case-sensitively and untrimmed; any unknown token, such as " folder" in
	 * "file, folder", resets the mask to all three types.
	 */
	private int getLastResourceTypes(int resourceTypesMask, String value) {
		if (value.equals("file")) {
			resourceTypesMask = resourceTypesMask | IResource.FILE;
		}else if (value.equals("folder")) {
			resourceTypesMask = resourceTypesMask | IResource.FOLDER;
		}else if (value.equals("project")) {
			resourceTypesMask = resourceTypesMask | IResource.PROJECT;
		}else {
			resourceTypesMask = IResource.FILE | IResource.FOLDER | IResource.PROJECT;
		}
		return resourceTypesMask;
	}

	/**
	 * An unknown first token yields all three types, and later known tokens OR into that, leaving
	 * it unchanged.
	 */
	private int getFirstResourceTypes(String value) {
		int resourceTypesMask;
		if (value.equals("file")) {
			resourceTypesMask = IResource.FILE;
		} else if (value.equals("folder")) {
			resourceTypesMask = IResource.FOLDER;
		} else if (value.equals("project")) {
			resourceTypesMask = IResource.PROJECT;
		} else {
			resourceTypesMask = IResource.FILE | IResource.FOLDER | IResource.PROJECT;
		}
		return resourceTypesMask;
	}

	@Override
	public String getName() {
		return "Resource";
	}

	public void setResourceFilter(Predicate<IResource> resourcePredicate) {
		this.resourceFilter = resourcePredicate;
	}
}
