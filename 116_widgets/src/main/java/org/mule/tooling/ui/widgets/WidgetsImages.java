/*
 * Gathers icon path constants and a few image objects that are resolved up front. `getImage` and
 * `getImageDescriptor` pass a path to the image store of the widgets activator's default instance,
 * so they work only while that activator is available. `ERROR_IMAGE`, `ADD_IMAGE` and
 * `DELETE_IMAGE` are resolved during class initialization from the field decoration registry and
 * the workbench's shared images. Loading the class therefore needs the workbench plugin and the
 * default registry in place.
 */
package org.mule.tooling.ui.widgets;

import org.eclipse.jface.fieldassist.FieldDecorationRegistry;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.internal.WorkbenchPlugin;

public class WidgetsImages
{

    /**
     * Checkbox icons for the selected, cleared, greyed and unselected states.
     */
    public static final String CHECKBOX_SELECTED = "icons/checkboxselected.gif";
    public static final String CHECKBOX_CLEARED = "icons/checkboxcleared.gif";
    public static final String CHECKBOX_GREYED = "icons/checkboxgreyed.gif";
    public static final String CHECKBOX_UNSELECTED = "icons/checkboxunselected.gif";

    /**
     * Used for the "Go to" action in `MessageLogger`.
     */
    public static final String GOTO_ICON = "icons/goto.gif";

    /**
     * Used by `ValidationWidgetStatus`. `VALIDATION_WARNING` points to the help icon and backs
     * status code 2.
     */
    public static final String VALIDATION_SUCCESS = "icons/requirements/success.png";
    public static final String VALIDATION_ERROR = "icons/requirements/error.png";
    public static final String VALIDATION_WARNING = "icons/requirements/help.png";

    /**
     * Collapse and expand icons in small and large forms.
     */
    public static final String COLLAPSE_ICON = "icons/collapse-small-silver.png";
    public static final String COLLAPSE_SMALL_ICON = "icons/collapse-small-icon.png";
    public static final String EXPAND_ICON = "icons/expand-small-silver.png";
    public static final String EXPAND_LARGE_ICON = "icons/expand-large-icon.png";

    /**
     * In each pair, the "open" arrow is for collapse and the "closed" arrow is for expand. The
     * DARK variants below use the hover files.
     */
    public static final String COLLAPSE_ARROW = "icons/collapse-arrow-open.png";
    public static final String EXPAND_ARROW = "icons/collapse-arrow-closed.png";

    public static final String COLLAPSE_ARROW_GREY = "icons/collapse-arrow-open-grey.png";
    public static final String EXPAND_ARROW_GREY = "icons/collapse-arrow-closed-grey.png";

    public static final String COLLAPSE_ARROW_BLUE = "icons/collapse-arrow-open-blue.png";
    public static final String EXPAND_ARROW_BLUE = "icons/collapse-arrow-closed-blue.png";
    public static final String COLLAPSE_ARROW_DARK_BLUE = "icons/collapse-arrow-open-hover-blue.png";
    public static final String EXPAND_ARROW_DARK_BLUE = "icons/collapse-arrow-closed-hover-blue.png";

    public static final String COLLAPSE_ARROW_RED = "icons/collapse-arrow-open-red.png";
    public static final String EXPAND_ARROW_RED = "icons/collapse-arrow-closed-red.png";
    public static final String COLLAPSE_ARROW_DARK_RED = "icons/collapse-arrow-open-hover-red.png";
    public static final String EXPAND_ARROW_DARK_RED = "icons/collapse-arrow-closed-hover-red.png";

    public static final String COLLAPSE_ARROW_GREEN = "icons/collapse-arrow-open-green.png";
    public static final String EXPAND_ARROW_GREEN = "icons/collapse-arrow-closed-green.png";
    public static final String COLLAPSE_ARROW_DARK_GREEN = "icons/collapse-arrow-open-hover-green.png";
    public static final String EXPAND_ARROW_DARK_GREEN = "icons/collapse-arrow-closed-hover-green.png";

    public static final String IMG_INFO_BLUE = "icons/info-blue-icon.png";
    public static final String IMG_INFO_GREY = "icons/info-grey-icon.png";

    /**
     * Unlike the other paths, these start with a slash, and they are passed to the image store as
     * they are. `ERROR_NOTIFICATION_IMAGE` points to a warning file.
     */
    public static final String CLOSE_NOTIFICATION_IMAGE = "/icons/notification/close-16x16.png";
    public static final String CLOSE_NOTIFICATION_IMAGE_HOVER = "/icons/notification/close-hover-16x16.png";
    public static final String DARK_CLOSE_NOTIFICATION_IMAGE = "/icons/notification/dark-close-16x16.png";
    public static final String ERROR_NOTIFICATION_IMAGE = "/icons/notification/warning-16x16.png";

    public static final String PROPERTIES_IMG = "icons/properties-24x16.png";
    /**
     * These paths match the literals `MessageLogger` uses for its error, warning and success
     * icons.
     */
    public static final String ERROR = "icons/error.png";
    public static final String SUCCESS = "icons/success.png";
    public static final String WARNING = "icons/warning.png";
    public static final String METADATA = "icons/metadata.png";
    public static final String REFRESH = "icons/refresh_tab.gif";
    public static final String HELP = "icons/help.png";

    /**
     * Error-list icons, kept in their own errors folder.
     */
    public static final String IMG_ERRORS_ERROR = "icons/errors/error.png";
    public static final String IMG_ERRORS_WARNING = "icons/errors/warning.png";
    public static final String IMG_ERRORS_EMPTY = "icons/errors/empty.png";

    public static final String ADD = "icons/add.png";
    public static final String REMOVE_ALL = "icons/remove-all.png";

    /**
     * Fetched once at class load from the default field decoration registry, so every use shares
     * the same image object.
     */
    public static final Image ERROR_IMAGE = FieldDecorationRegistry.getDefault().getFieldDecoration("DEC_ERROR").getImage();

    public static final String MOVE_UP = "icons/move_up_16x16.gif";
    public static final String MOVE_DOWN = "icons/move_down_16x16.gif";

    /**
     * Looked up by shared-image key during static initialization. This works even though
     * `getSharedImages` is declared further down, because calling a static method does not depend
     * on the order of declarations.
     */
    public static final ImageDescriptor ADD_IMAGE = getSharedImages().getImageDescriptor( "IMG_OBJ_ADD" );
    public static final ImageDescriptor DELETE_IMAGE = getSharedImages().getImageDescriptor( "IMG_TOOL_DELETE" );


    public static ImageDescriptor getImageDescriptor(String imagePath)
    {
        // Each call goes through the activator's default instance, so no descriptor is cached in
        // this class.
        return WidgetsActivator.getDefault().getWidgetsImages().getImageDescriptor(imagePath);
    }


    public static Image getImage(String imagePath)
    {
        return WidgetsActivator.getDefault().getWidgetsImages().getImage(imagePath);
    }

    private static ISharedImages getSharedImages()
    {
        // Reads the shared images from the workbench plugin's default instance.
        return WorkbenchPlugin.getDefault().getSharedImages();
    }
}
