/*
 * Installs a Mule label provider and a MuleExplorerSorter into the JDT package explorer. init must
 * run with an active workbench window. It registers a part listener so explorers that are
 * activated later are set up too, and sets up any explorer already on the page at once, again
 * whenever that explorer's title changes. initializeMuleContentProvider is safe to repeat: it
 * swaps the label provider only while it is not yet a WrapperLabelProvider, and replaces the
 * comparator only while it is not yet a MuleExplorerSorter.
 */
package org.mule.tooling.messageflow.explorer;

import org.eclipse.jdt.internal.ui.packageview.PackageExplorerContentProvider;
import org.eclipse.jdt.internal.ui.packageview.PackageExplorerLabelProvider;
import org.eclipse.jdt.internal.ui.packageview.PackageExplorerPart;
import org.eclipse.jdt.internal.ui.viewsupport.DecoratingJavaLabelProvider;
import org.eclipse.jface.viewers.DelegatingStyledCellLabelProvider;
import org.eclipse.jface.viewers.IBaseLabelProvider;
import org.eclipse.jface.viewers.ILabelDecorator;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.ui.IPartListener2;
import org.eclipse.ui.IPropertyListener;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchPartReference;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.mule.tooling.utils.reflect.ReflectionUtils;

/**
 * <code>MulePackageExplorerContributor</code> Installs the Mule label provider and sorter into the package explorer.
 */
public class MulePackageExplorerContributor {

	public void init() {
		// Throws if no workbench window is active, because getActivePage is called on the result
		// without a check.
		IWorkbenchWindow activeWorkbenchWindow = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		IWorkbenchPage page = activeWorkbenchWindow.getActivePage();
		page.addPartListener(new PackageExplorerFinderPartListener());
		final IViewReference[] viewReferences = page.getViewReferences();
		for (final IViewReference viewReference : viewReferences) {
			if (isPackageExplorer(viewReference)) {
				initializeMuleContentProvider(viewReference);
				IPropertyListener listener = new IPropertyListener() {
					
					@Override
					public void propertyChanged(Object source, int propId) {
						// Other property changes are ignored. A title change makes the setup run
						// again on this view.
						if (propId == IWorkbenchPart.PROP_TITLE){
							initializeMuleContentProvider(viewReference);
						}
					}
				};
				viewReference.addPropertyListener(listener);
			}
		}
	}

	/**
	 * getView(true) restores the view if needed. The label provider is assumed to be a
	 * DecoratingJavaLabelProvider whenever it is not already the wrapper.
	 */
	protected void initializeMuleContentProvider(IViewReference viewReference) {
		final IViewPart view = viewReference.getView(true);
		final PackageExplorerPart packageExplorer = (PackageExplorerPart) view;
        final TreeViewer treeViewer = packageExplorer.getTreeViewer();
        IBaseLabelProvider baseLabelProvider = treeViewer.getLabelProvider();
        if (!(baseLabelProvider instanceof WrapperLabelProvider)) {
        	final DecoratingJavaLabelProvider decoratingJavaLabelProvider = (DecoratingJavaLabelProvider) baseLabelProvider;
        	final DelegatingStyledCellLabelProvider.IStyledLabelProvider styledStringProvider = decoratingJavaLabelProvider.getStyledStringProvider();
        	// The swap happens only for the standard package explorer label and content providers.
        	// Other providers leave the labels as they are, but the sorter below is still
        	// installed.
        	if (styledStringProvider instanceof PackageExplorerLabelProvider && treeViewer.getContentProvider() instanceof PackageExplorerContentProvider) {
        		PackageExplorerContentProvider existingContentProvider = (PackageExplorerContentProvider) treeViewer.getContentProvider();
        		// The new label provider reuses the explorer's current content provider and flat
        		// layout setting, so labels match the layout shown.
        		final PackageExplorerLabelProvider newPackageExplorerLabelProvider = new PackageExplorerLabelProvider(existingContentProvider);
				newPackageExplorerLabelProvider.setIsFlatLayout(packageExplorer.isFlatLayout());
        		WrapperLabelProvider newDecoratingLabelProvider = new WrapperLabelProvider(newPackageExplorerLabelProvider, packageExplorer.isFlatLayout());
        		final ILabelDecorator decorator = newDecoratingLabelProvider.getLabelDecorator();
        		// The wrapper's decorator field is cleared before setLabelProvider and put back
        		// afterwards, so the viewer is given the provider while it holds no decorator.
        		ReflectionUtils.setField("decorator", null, newDecoratingLabelProvider);
        		treeViewer.setLabelProvider(newDecoratingLabelProvider);
        		ReflectionUtils.setField("decorator", decorator, newDecoratingLabelProvider);
        		// Points the explorer part's own label provider fields at the new objects, so the
        		// part and the viewer use the same providers.
        		ReflectionUtils.setField("fLabelProvider", newPackageExplorerLabelProvider, packageExplorer);
        		ReflectionUtils.setField("fDecoratingLabelProvider", newDecoratingLabelProvider, packageExplorer);
			}
		}
        // Sets the sorter once and refreshes all labels. Later calls leave the existing
        // MuleExplorerSorter in place and do not refresh again.
        if (!(treeViewer.getComparator() instanceof MuleExplorerSorter)){
        	treeViewer.setComparator(new MuleExplorerSorter(true));
        	treeViewer.refresh(true);
        }
	}

	protected boolean isPackageExplorer(IViewReference viewReference) {
		final String viewId = viewReference.getId();
		// Compares the id exactly with the JDT package explorer view id.
		return viewId.equals("org.eclipse.jdt.ui.PackageExplorer");
	}

	/**
	 * Only activation is handled. Activating a package explorer view reapplies the Mule setup,
	 * which does nothing new once both the wrapper and the sorter are present.
	 */
	private final class PackageExplorerFinderPartListener implements IPartListener2 {

		@Override
		public void partActivated(IWorkbenchPartReference partRef) {
			if (partRef instanceof IViewReference) {
				final IViewReference viewReference = (IViewReference) partRef;
				if (isPackageExplorer(viewReference)) {
					initializeMuleContentProvider(viewReference);
				}
			}
		}

		@Override
		public void partBroughtToTop(IWorkbenchPartReference partRef) {
		}

		@Override
		public void partClosed(IWorkbenchPartReference partRef) {
		}

		@Override
		public void partDeactivated(IWorkbenchPartReference partRef) {
		}

		@Override
		public void partOpened(IWorkbenchPartReference partRef) {
		}

		@Override
		public void partHidden(IWorkbenchPartReference partRef) {
		}

		@Override
		public void partVisible(IWorkbenchPartReference partRef) {
		}

		@Override
		public void partInputChanged(IWorkbenchPartReference partRef) {
		}
	}
}
