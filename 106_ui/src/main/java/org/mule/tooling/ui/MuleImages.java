package org.mule.tooling.ui;

import java.net.URL;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.internal.WorkbenchPlugin;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.Bundle;

/**
 * WorkbenchPlugin lives in an internal Eclipse package, and this suppresses the restricted-access
 * warnings about using it.
 */
@SuppressWarnings("restriction")
public class MuleImages {

	public static final String SMALL_UNKNOWN_IMAGE_ID = "org.mule.tooling.unknown.small";
	public static final String LARGE_UNKNOWN_IMAGE_ID = "org.mule.tooling.unknown.large";

	/**
	 * Images the registry builds are disposed with this display; images created outside it, such
	 * as by createImage calls below, are not covered.
	 */
	private static ImageRegistry registry = new ImageRegistry(Display.getDefault());

	private static final IPath ICONS_PATH = new Path("icons");
	private static final String T_ETOOL = "etool16";
	private static final String OVR = "ovr";

	/**
	 * getManaged("etool16", "mule16.png") registers key "icons/etool16/mule16.png"; IMG_MULE_SMALL
	 * later uses the same key and reuses this entry.
	 */
	public static final ImageDescriptor DESC_MULE_SMALL = getManaged(T_ETOOL, "mule16.png");
	/**
	 * Appending an empty prefix leaves the path unchanged, so this key is "icons/camera.png" with
	 * no extra segment.
	 */
	public static final ImageDescriptor DESC_EXPORT_IMAGE = getManaged("", "camera.png");
	public static final ImageDescriptor DESC_RUN_IMAGE = getManaged("", "run-16x16.gif");
	public static final ImageDescriptor DESC_SEARCH_REF = getManaged("", "search_ref_obj.png");
	public static final ImageDescriptor DESC_ERROR_LIGHT_THEME = getManaged("", "errorDecorator.png");
	public static final ImageDescriptor DESC_WARNING_LIGHT_THEME = getManaged("", "warningDecorator.png");
	public static final ImageDescriptor DESC_ONE_WAY_LIGHT_THEME = getManaged("", "sync.png");
	public static final ImageDescriptor DESC_TWO_WAY_LIGHT_THEME = getManaged("", "twoway.png");

	public static final ImageDescriptor DESC_INBOUND_OVR = getManaged(T_ETOOL, "inbound_ovr.png");
	public static final ImageDescriptor DESC_OUTBOUND_OVR = getManaged(T_ETOOL, "outbound_ovr.png");
	public static final ImageDescriptor DESC_MEP_ONEWAY_OVR = getManaged(T_ETOOL, "OneWayMEP-11x11.png");
	public static final ImageDescriptor DESC_MEP_REQ_RESP_OVR = getManaged(T_ETOOL, "TwoWayMEP-11x11.png");
	public static final ImageDescriptor DESC_UNKNOWN_SMALL = getManaged(T_ETOOL, "UnknownNode-24x16.png");
	public static final ImageDescriptor DESC_UNKNOWN_LARGE = getManaged(T_ETOOL, "UnknownNode-48x32.png");
	public static final ImageDescriptor DESC_EDIT_SMALL = getManaged(T_ETOOL, "edit.png");
	public static final ImageDescriptor DESC_RENAME_SMALL = getManaged("", "renameIcon-16x16.png");
	public static final ImageDescriptor DESC_BACK_IMAGE = getManaged("", "canvas-bg.png");
	public static final ImageDescriptor DESC_GLOBALS_TITLE_IMAGE = getManaged("", "MuleGlobals-16x16.png");
	public static final ImageDescriptor DESC_PROJECT_TITLE_IMAGE = getManaged("", "MuleProject-Title-16x16.png");
	public static final ImageDescriptor DESC_DEFAULT_IMAGE = getManaged("", "MuleDefault-16x16.png");
	public static final ImageDescriptor DESC_CHANGE_DIRECTION_ENDPOINT = getManaged("", "change_direction_endpoint.png");
	public static final ImageDescriptor DESC_SETTINGS = getManaged("", "settings-16x16.png");
	public static final ImageDescriptor DESC_DEPRECATED = getManaged("", "deprecated.png");
	public static final ImageDescriptor DESC_SCAFFOLDER = getManaged("", "scaffolder.png");
	public static final ImageDescriptor DESC_CLASSPATH_OVR = getManaged(OVR, "classpath.png");
	public static final ImageDescriptor DESC_BLUE_DOT = getManaged(OVR, "dot8.png");
	public static final ImageDescriptor DESC_GOOD_API = getManaged("", "good.png");
	public static final ImageDescriptor DESC_BAD_API = getManaged("", "bad.png");
	public static final ImageDescriptor DESC_WARNING_ICON = getManaged("", "warning_icon.png");
	public static final ImageDescriptor DESC_UPDATE = getManaged("", "update-mule-16x16.png");
	public static final ImageDescriptor DESC_UPDATE_DARK = getManaged("", "update-mule-dark-16x16.png");
	/**
	 * Flag 1 is SWT.IMAGE_DISABLED, giving the disabled rendering of the descriptor it wraps.
	 */
	public static final ImageDescriptor DESC_UPDATE_DISABLED = ImageDescriptor.createWithFlags(DESC_UPDATE, 1);
	public static final ImageDescriptor DESC_UPDATE_DARK_DISABLED = ImageDescriptor.createWithFlags(DESC_UPDATE_DARK, 1);
	public static final ImageDescriptor DESC_DEPENDENCIES_UPDATE = getManaged("", "update.png");
	public static final ImageDescriptor DESC_DEPENDENCIES_UPDATE_DISABLED = getManaged("", "update-disabled.png");

	/**
	 * No descriptor is registered under "icons/info-icon.png" yet, so getManagedImage registers
	 * one and builds this image directly from it.
	 */
	public static final Image IMG_INFO = getManagedImage("", "info-icon.png");
	public static final Image IMG_ERROR = getManagedImage("", "error.png");
	public static final Image IMG_MULE_CLOUD = getManagedImage(T_ETOOL, "mule-cloud16.png");
	public static final Image IMG_MULE_ONPREM = getManagedImage(T_ETOOL, "mule-onprem16.png");
	/**
	 * The key was registered by DESC_MULE_SMALL, so the registry itself builds and caches this
	 * image.
	 */
	public static final Image IMG_MULE_SMALL = getManagedImage(T_ETOOL, "mule16.png");
	public static final Image IMG_INBOUND_OVR = getManagedImage((T_ETOOL), "inbound_ovr.png");
	public static final Image IMG_OUTBOUND_OVR = getManagedImage((T_ETOOL), "outbound_ovr.png");
	public static final Image IMG_UNKNOWN_SMALL = getManagedImage(T_ETOOL, "UnknownNode-24x16.png");
	/**
	 * A 1x1 blank image created directly, not through the registry.
	 */
	public static final Image EMPTY_IMAGE = new Image(Display.getDefault(), new Rectangle(0, 0, 1, 1));
	public static final Image IMG_UNKNOWN_LARGE = getManagedImage((T_ETOOL), "UnknownNode-48x32.png");
	public static final Image IMG_EDIT_SMALL = getManagedImage((T_ETOOL), "edit.png");
	public static final Image MULE_DOMAIN_IMAGE = getManagedImage("", "mule-domain-16x16.png");
	public static final Image MULE_APP_IMAGE = getManagedImage("", "mule-app-16x16.png");
	public static final Image CANVAS_BACK_IMAGE = getManagedImage("", "canvas-bg-beta-bw.png");
	public static final Image GLOBALS_TITLE_IMAGE_MULE_PROJECT = getManagedImage("", "MuleGlobals-16x16.png");
	public static final Image DOMAIN_PROJECT_PACKAGE_EXPLORER = getManagedImage("", "domain_project_package_explorer.png");
	public static final Image MULE_PROJECT_PACKAGE_EXPLORER = getManagedImage("", "mule_package_explorer.png");
	public static final Image API_PROJECT_PACKAGE_EXPLORER = getManagedImage("", "api_project_package_explorer.png");
	public static final Image SDK_PROJECT_PACKAGE_EXPLORER = getManagedImage("", "sdk_project_package_explorer.png");
	public static final Image GLOBALS_TITLE_IMAGE_DOMAIN_PROJECT = getManagedImage("", "icon_domain_15x17.png");
	public static final Image API_PROJECT_IMAGE = getManagedImage("", "api-sync-view.png");
	public static final Image PROJECT_TITLE_IMAGE = getManagedImage("", "MuleProject-Title-16x16.png");
	public static final Image DEFAULT_IMAGE = getManagedImage("", "MuleDefault-16x16.png");
	public static final Image FLOW_IMAGE = getManagedImage("", "MuleFlow-16x16.png");
	public static final Image SEARCH_CATEGORY_ICON = getManagedImage("", "search-category-icon.png");
	public static final Image SETTINGS_IMAGE = getManagedImage("", "settings-16x16.png");
	public static final Image NO_API_DEFINTIONS_IMAGE = getManagedImage("", "api-platform-logo-small.png");
	public static final Image EXTERNAL_BROWSER = getManagedImage("", "external_browser.gif");
	public static final Image DEFAULT_MULE_LIB_ICON = getManagedImage("", "mule32.png");
	public static final Image IMG_BLUE_DOT = getManagedImage("", "dot8.png");
	public static final Image ALERT_NOTE_IMAGE = getManagedImage("", "alert-note-icon.png");
	/**
	 * This image comes from the workbench's shared images, which the workbench owns, not this
	 * registry.
	 */
	public static Image WARN_EDITOR_IMAGE = MuleImages.getSharedImages().getImage(ISharedImages.IMG_OBJS_WARN_TSK);
	/**
	 * The disabled variant is created by createImage, outside the registry.
	 */
	public static Image WARN_EDITOR_IMAGE_DISABLED = ImageDescriptor
			.createWithFlags(getSharedImages().getImageDescriptor(ISharedImages.IMG_OBJS_WARN_TSK), 1).createImage();
	/**
	 * The cursor takes its pixels from the workbench delete-tool icon, with its hot spot at the
	 * top-left pixel (0, 0).
	 */
	public static final Cursor DISABLED_CURSOR = new Cursor(Display.getDefault(),
			getSharedImages().getImage(ISharedImages.IMG_ETOOL_DELETE).getImageData(), 0, 0);

	/**
	 * This is a static method rather than a field, so the static fields that call it work no
	 * matter where it is declared.
	 */
	private static ISharedImages getSharedImages() {
		return WorkbenchPlugin.getDefault().getSharedImages();
	}

	public static ImageDescriptor DESC_ADD = MuleImages.getSharedImages().getImageDescriptor(ISharedImages.IMG_OBJ_ADD);
	public static ImageDescriptor DESC_ADD_DISABLED = ImageDescriptor
			.createWithFlags(
					MuleImages.getSharedImages().getImageDescriptor(ISharedImages.IMG_OBJ_ADD), 1);
	public static ImageDescriptor DESC_DELETE = MuleImages.getSharedImages()
			.getImageDescriptor(ISharedImages.IMG_TOOL_DELETE);
	public static ImageDescriptor DESC_DELETE_DISABLED = MuleImages.getSharedImages()
			.getImageDescriptor(ISharedImages.IMG_TOOL_DELETE_DISABLED);
	/**
	 * These two descriptors are loaded by plugin id and full path, bypassing the registry and the
	 * icons path logic.
	 */
	public static ImageDescriptor DESC_EDIT = AbstractUIPlugin.imageDescriptorFromPlugin("org.mule.tooling.ui",
			"icons/Edit-16x16.gif");
	public static ImageDescriptor DESC_EDIT_DISABLED = ImageDescriptor.createWithFlags(DESC_EDIT, 1);
	public static ImageDescriptor DESC_SEARCH = AbstractUIPlugin.imageDescriptorFromPlugin("org.mule.tooling.ui",
			"icons/Search-16x16.gif");
	public static ImageDescriptor DESC_SEARCH_DISABLED = ImageDescriptor.createWithFlags(DESC_SEARCH, 1);

	/**
	 * Returns the cached descriptor for the key, or creates and registers it on first use. Because
	 * create always asks for a placeholder, the result is never null, even when the file is absent
	 * from the bundle.
	 */
	public static ImageDescriptor getManaged(String prefix, String path) {
		IPath relPath = ICONS_PATH.append(prefix).append(path);
		ImageDescriptor desc = registry.getDescriptor(relPath.toString());
		if (desc == null) {
			desc = create(relPath);
			registry.put(relPath.toString(), desc);
		}
		return desc;
	}

	public static Image getManagedImage(String prefix, String path) {
		IPath relPath = ICONS_PATH.append(prefix).append(path);
		// For a key with a registered descriptor, registry.get builds the image once and caches
		// it; it returns null only when the key has no entry at all.
		Image image = registry.get(relPath.toString());
		if (image == null) {
			// On first use of a key this registers the descriptor and creates an image from it
			// directly, so later calls for the same key get the registry's own image instead.
			ImageDescriptor desc = getManaged(prefix, path);
			image = desc.createImage();
		}
		return image;
	}

	private static ImageDescriptor create(IPath path) {
		// Always looks in the MuleUIPlugin bundle and asks for the missing-image placeholder
		// instead of null.
		return createImageDescriptor(MuleUIPlugin.getDefault().getBundle(), path, true);
	}

	public static ImageDescriptor createImageDescriptor(Bundle bundle, IPath path, boolean useMissingImageDescriptor) {
		// FileLocator.find resolves the path inside the bundle; a null URL means no such file was
		// found.
		URL url = FileLocator.find(bundle, path, null);
		if (url != null) {
			return ImageDescriptor.createFromURL(url);
		}
		if (useMissingImageDescriptor) {
			// Returns the standard missing-image descriptor so callers can still draw something.
			return ImageDescriptor.getMissingImageDescriptor();
		}
		return null;
	}

}
