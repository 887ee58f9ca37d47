/*
 * Package-explorer label provider that swaps in custom icons for some Java elements and defers to
 * the JDT provider for everything else. getImage tries classpath containers, accessible projects,
 * application package roots, DataWeave JARs and external configuration entries in that order; the
 * first substitute found is returned. Each substitute goes through decorateElement, which first
 * calls the wrapped JDT provider's decorateImage by reflection and then applies the workbench
 * label decorator. The two images built in the constructor are owned by this provider and shared
 * by every container that maps to them, and dispose releases them.
 */
package org.mule.tooling.messageflow.explorer;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Optional;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IPackageFragmentRoot;
import org.eclipse.jdt.internal.core.JarEntryFile;
import org.eclipse.jdt.internal.core.JarPackageFragmentRoot;
import org.eclipse.jdt.internal.ui.packageview.ClassPathContainer;
import org.eclipse.jdt.internal.ui.viewsupport.DecoratingJavaLabelProvider;
import org.eclipse.jdt.internal.ui.viewsupport.JavaUILabelProvider;
import org.eclipse.jface.viewers.DelegatingStyledCellLabelProvider;
import org.eclipse.jface.viewers.ILabelDecorator;
import org.eclipse.jface.viewers.LabelDecorator;
import org.eclipse.swt.graphics.Image;
import org.mule.tooling.core.IconsLocator;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.model.MuleProjectKind;
import org.mule.tooling.core.runtime.ApiSpecClasspathContainer;
import org.mule.tooling.core.runtime.ExternalContributionClasspathContainerInitializer;
import org.mule.tooling.core.runtime.MuleClasspathContainer;
import org.mule.tooling.core.utils.CoreUtils;
import org.mule.tooling.core.utils.MuleUserLibraryClasspathContainer;
import org.mule.tooling.images.StudioImages;
import org.mule.tooling.messageflow.Activator;
import org.mule.tooling.platform.dependencymanagement.MavenDependencyClasspathContainer;
import org.mule.tooling.ui.MuleImages;
import org.mule.tooling.utils.reflect.ReflectionUtils;

public class WrapperLabelProvider extends DecoratingJavaLabelProvider {

	private Image muleImage;
	private Image apiImage;
	/**
	 * Message logged both for project lookup failures and for reflection failures while
	 * decorating.
	 */
	private static final String ERROR_ICON = "An error occurred while getting image";

	public WrapperLabelProvider(JavaUILabelProvider iBaseLabelProvider, boolean flatPackageMode) {
		super(iBaseLabelProvider, true, flatPackageMode);
		muleImage = StudioImages.OBJ_MULE.createImage();

		// API icon: copy of the Mule icon created with style flag 1
		apiImage = new Image(muleImage.getDevice(), muleImage, 1);
	}

	@Override
	public Image getImage(Object element) {
		// A container with no matching kind yields null here and drops through to the later checks
		// and finally to super.getImage.
		if (element instanceof ClassPathContainer) {
			IClasspathEntry entry = ((ClassPathContainer) element).getClasspathEntry();
			Image image = getClasspathContainerImage(entry);
			if (image != null) {
				return decorateElement(element, image);
			}
		}

		if (element instanceof IJavaProject) {
			try {
				IJavaProject javaProject = (IJavaProject) element;
				// Closed or missing projects get no custom icon and fall through to the default
				// image.
				if (javaProject.getProject().isAccessible()) {
					Image image = getJavaProjectImage(javaProject);
					if (image != null) {
						return decorateElement(element, image);
					}
				}
			} catch (CoreException e) {
				// The failure is only logged; the element still gets the default image from
				// super.getImage.
				MuleCorePlugin.logError(ERROR_ICON, e);
			}
		}

		// A JarPackageFragmentRoot is also an IPackageFragmentRoot, so the application check runs
		// before the DataWeave check and takes precedence for the same root.
		if (element instanceof IPackageFragmentRoot && MuleExplorerUtils.isMuleApp((IPackageFragmentRoot) element)) {
			Image image = Activator.getImages().getImageDescriptor("icons/mule-config-folder-16x16.png").createImage();
			if (image != null) {
				return decorateElement(element, image);
			}
		}

		if (element instanceof JarPackageFragmentRoot && MuleExplorerUtils.isDataWeaveLibrary((JarPackageFragmentRoot)element)) {
			Image image = Activator.getImages().getImageDescriptor("icons/data-weave-16x16.png").createImage();
			if (image != null) {
				return decorateElement(element, image);
			}
		}

		if (element instanceof JarEntryFile && MuleExplorerUtils.isExternalConfiguration((JarEntryFile)element)) {
			Image image = Activator.getImages().getImageDescriptor("icons/Mule-ReadOnly-16x16.png").createImage();
			if (image != null) {
				return decorateElement(element, image);
			}
		}

		return super.getImage(element);
	}

	private Image getClasspathContainerImage(IClasspathEntry entry) {
		IPath path = entry.getPath();
		Image image = null;
		// Order matters: API spec and dependency entries are tested first, then library containers
		// by path, then runtime and user library entries.
		if (ApiSpecClasspathContainer.isApiSpec(entry) || MavenDependencyClasspathContainer.isMavenDep(entry)) {
			image = apiImage;
		} else if (ExternalContributionClasspathContainerInitializer.isMuleLibraryContainer(path)) {
			final String coordinates = MuleUserLibraryClasspathContainer.getCoordinatesFromPath(path);
			// The container coordinates, say X, give the lookup key
			// "connector:/X/palette-icon.png"; when no such icon exists the shared muleImage is
			// used instead.
			image = Optional.ofNullable(IconsLocator.getImage("connector:/" + coordinates + "/palette-icon.png")).orElse(muleImage);
		} else if (MuleClasspathContainer.isMuleRuntime(entry) || MuleUserLibraryClasspathContainer.isMuleLibrary(entry)) {
			image = muleImage;
		}
		return image;
	}

	private Image getJavaProjectImage(IJavaProject javaProject) throws CoreException {
		Image image = null;
		// The first matching kind wins: application, then domain, then the API project nature,
		// then the SDK nature; a project with none gets null and falls to the default image.
		if (MuleProjectKind.APPLICATION.classifies(javaProject.getProject())) {
			image = MuleImages.MULE_PROJECT_PACKAGE_EXPLORER;
		} else if (MuleProjectKind.DOMAIN.classifies(javaProject.getProject())) {
			image = MuleImages.DOMAIN_PROJECT_PACKAGE_EXPLORER;
		} else if (CoreUtils.hasNature(javaProject.getProject(), "org.mule.tooling.apidesigner.apiprojectnature")) {
			image = MuleImages.API_PROJECT_PACKAGE_EXPLORER;
		} else if (CoreUtils.hasSDKNature(javaProject.getProject())) {
			image = MuleImages.SDK_PROJECT_PACKAGE_EXPLORER;
		}
		return image;
	}

	private Image decorateElement(Object element, Image image) {
		// Get parent label provider
		try {
			// The private styledLabelProvider field is read by reflection, with the search
			// starting from the runtime class and then read from this instance.
			Field styledLabelProviderField = ReflectionUtils.searchFieldByName(super.getClass(), "styledLabelProvider");
			styledLabelProviderField.setAccessible(true);
			DelegatingStyledCellLabelProvider.IStyledLabelProvider styledLabelProvider =
					(DelegatingStyledCellLabelProvider.IStyledLabelProvider)styledLabelProviderField.get(this);
			// When the wrapped provider is not a JavaUILabelProvider, the JDT decoration step is
			// skipped and the plain image goes on to the label decorator.
			if(styledLabelProvider instanceof JavaUILabelProvider) {
				JavaUILabelProvider labelProvider = (JavaUILabelProvider)styledLabelProvider;
				// get decorateImage parent method
				Method method = ReflectionUtils.searchMethod(labelProvider.getClass(), "decorateImage", 2);
				// invoke decorateImage
				Object img = ReflectionUtils.invokeMethod(labelProvider, method, new Object[]{image, element});
				// A non-Image result from the reflective call leaves the undecorated image in
				// place.
				if(img instanceof Image){
					image = (Image) img;
				}
			}
		} catch(IllegalArgumentException | IllegalAccessException e) {
			// Reflection failures are logged and decoration still continues with the label
			// decorator.
			MuleCorePlugin.logError(ERROR_ICON, e);
		}

		// decorate image with label provider
		ILabelDecorator decorator = getLabelDecorator();
		// A LabelDecorator receives the decoration context; a plain ILabelDecorator uses the
		// two-argument call; with no decorator the image is returned as is.
		if (decorator instanceof LabelDecorator)
			image = ((LabelDecorator) decorator).decorateImage(image, element, getDecorationContext());
		else if (decorator != null) {
			image = decorator.decorateImage(image, element);
		}
		return image;
	}

	@Override
	public void dispose() {
		super.dispose();
		// Releases the two images created in the constructor after the superclass has been
		// disposed.
		muleImage.dispose();
		apiImage.dispose();
	}
}
