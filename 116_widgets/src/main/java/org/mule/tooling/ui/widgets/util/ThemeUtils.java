/*
 * Static helpers that tie Studio UI code to the Eclipse e4 theme and styling services. Icon
 * providers are read once, on first use, from the extension registry into a map keyed by theme id,
 * with the default theme id always added. The current theme id comes from the workbench's theme
 * engine and falls back to the default id when the workbench, engine or active theme is missing.
 * The colour, icon-provider and CSS helpers build on these lookups, and the CSS setters report
 * through their boolean result whether a styling engine was present.
 */
package org.mule.tooling.ui.widgets.util;

import com.google.common.base.Optional;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.eclipse.draw2d.IFigure;
import org.eclipse.e4.ui.css.core.engine.CSSEngine;
import org.eclipse.e4.ui.css.swt.theme.ITheme;
import org.eclipse.e4.ui.css.swt.theme.IThemeEngine;
import org.eclipse.e4.ui.services.IStylingEngine;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;
import org.mule.tooling.ui.widgets.WidgetsActivator;
import org.mule.tooling.ui.widgets.theme.IStudioTheme;
import org.mule.tooling.ui.widgets.theme.StudioDarkTheme;
import org.mule.tooling.ui.widgets.theme.StudioLightTheme;
import org.w3c.dom.css.CSSValue;

public final class ThemeUtils {

    /**
     * Extension point id; each contribution supplies a theme id, a base path and a plugin name as
     * attributes.
     */
    private static final String     ICONSPROVIDER = "org.mule.tooling.icon.provider";
    private static final String     THEMEIDATTR = "themeId";
    private static final String     BASEPATHATTR = "basePath";
    private static final String     PLUGINNAMEATTR = "pluginName";

    private static final String     ORG_MULE_TOOLING_UI_THEME_DEFAULT_STUDIO_THEME = "org.mule.tooling.ui.theme.defaultStudioTheme";

    /**
     * Public id of the light theme; getCurrentTheme chooses by the dark theme id alone, so this id
     * is not consulted there.
     */
    public static final String STUDIO_LIGHT_THEME = "org.mule.tooling.ui.theme.light";

    /**
     * When true, a missing workbench is not logged; beSilent sets it, and nothing here sets it
     * back.
     */
    private static boolean silent = false;

    private ThemeUtils() {
    }

    private static class ThemesHolder {
        /**
         * Holder class: the registry is read when themes is first accessed, not when ThemeUtils
         * loads.
         */
        private static final Map<String, StudioTheme> themes = loadIconProviders();
    }

    private static Map<String, StudioTheme> loadIconProviders() {
        Map<String, StudioTheme> studioThemes = new HashMap<>();

        IConfigurationElement[] configurationElements = Platform
                .getExtensionRegistry().getConfigurationElementsFor(
                        ICONSPROVIDER);
        for (IConfigurationElement configElement : configurationElements) {
            String themeId = configElement.getAttribute(THEMEIDATTR);
            String basePath = configElement.getAttribute(BASEPATHATTR);
            String pluginName = configElement.getAttribute(PLUGINNAMEATTR);
            // A later contribution with the same theme id replaces an earlier one in the map.
            studioThemes.put(themeId, new StudioTheme(themeId, basePath, pluginName));
        }

        // Add the default theme as one of the registered icon providers
        studioThemes.put(getDefaultThemeId(), new StudioTheme(getDefaultThemeId(), getDefaultThemeId(), ""));
        // The default entry is put after the loop, so it replaces any contribution that declares
        // the default id; its base path is the theme id itself and its plugin name is empty.
        return studioThemes;
    }

    public static String getDefaultThemeId() {
        return ORG_MULE_TOOLING_UI_THEME_DEFAULT_STUDIO_THEME;
    }

    public static String getCurrentThemeId() {

        // Starts as the default id and is replaced only when a workbench, its theme engine and an
        // active theme are all present.
        String themeId = getDefaultThemeId();

        Optional<IWorkbench> workbench = getWorkbench();
        if (workbench.isPresent()) {
            IThemeEngine service = workbench.get().getService(IThemeEngine.class);
            if (service != null) {
                ITheme activeTheme = service.getActiveTheme();
                if (activeTheme != null) {
                    themeId = activeTheme.getId();
                }
            }
        }
        return themeId;
    }

    public static void setCurrentTheme(String themeId) {
        Optional<IWorkbench> workbench = getWorkbench();
        if (workbench.isPresent()) {
            IThemeEngine service = workbench.get().getService(IThemeEngine.class);
            if (service != null) {
                // Does nothing without a workbench or a theme engine; the true flag asks the
                // engine to keep this choice for later starts.
                service.setTheme(themeId, true);
            }
        }
    }

    public static Optional<IWorkbench> getWorkbench() {
        IWorkbench workbench = null;
        try {
            // PlatformUI.getWorkbench throws IllegalStateException before the workbench exists;
            // that case becomes an absent Optional.
            workbench = PlatformUI.getWorkbench();
        } catch (IllegalStateException e) {
            if (!silent) {
                WidgetsActivator.logWarning("Trying to acquire workbench before it was available", e);
            }
        }
        return Optional.fromNullable(workbench);
    }

    /**
     * Makes the ThemeUtils silent when the workbench is not available. (e.g.: On tests)
     */
    public static void beSilent() {
        silent = true;
    }

    public static Optional<IStylingEngine> getStylingEngine() {
        // Call only once the workbench exists: the workbench Optional is read with get directly,
        // and the absent result covers only a missing styling service.
        return Optional.fromNullable((IStylingEngine) getWorkbench().get().getService(IStylingEngine.class));
    }

    /**
     * The colours and images of the active theme: dark for the dark theme id, light for any other.
     */
    public static IStudioTheme getCurrentTheme() {
        // Example: with the dark theme's id active the dark singleton is returned; with no
        // workbench the id is the default id, which gives the light theme.
        if (StudioDarkTheme.THEME_ID.equals(getCurrentThemeId())) {
            return StudioDarkTheme.getInstance();
        }
        return StudioLightTheme.getInstance();
    }

    /**
     * The icon provider registered for the active theme.
     */
    public static StudioTheme getCurrentIconProvider() {
        Map<String, StudioTheme> iconProviders = getRegisteredIconProviders();
        String currentThemeId = getCurrentThemeId();
        // An active theme with no registered provider falls back to the default entry, which
        // loadIconProviders always adds.
        StudioTheme current = iconProviders.get(currentThemeId);
        if (current == null){
            current = iconProviders.get(getDefaultThemeId());
        }
        return current;
    }


    public static void applyStylingTo(IFigure figure) {
        // A figure is left unstyled when no styling service is registered.
        Optional<IStylingEngine> stylingEngine = getStylingEngine();
        if (stylingEngine.isPresent())
            stylingEngine.get().style(figure);
    }

    /**
     * Converts a CSS colour value through the engine, which keeps the SWT colour in its resource
     * registry for the display.
     */
    public static Color cssValueToColor(CSSValue value, CSSEngine engine, Display display) {
        try {
            // Any exception from the engine is rethrown as IllegalArgumentException carrying the
            // value's CSS text.
            return (Color) engine.convert(value, Color.class, display);
        } catch (Exception e) {
            throw new IllegalArgumentException("Not a colour: " + value.getCssText(), e);
        }
    }

    /** The same, for the display of the current thread, on which the theme's handlers run. */
    public static Color cssValueToColor(CSSValue value, CSSEngine engine) {
        // Display.getCurrent returns null off the display thread, so call this only from that
        // thread.
        return cssValueToColor(value, engine, Display.getCurrent());
    }

    public static boolean setCssId(Object widget, String id){
        Optional<IStylingEngine> engine = getStylingEngine();
        if (engine.isPresent()){
            engine.get().setId(widget, id);
            return true;
        }
        return false;
    }
    
    public static boolean setCssClass(Object widget, String className){
        Optional<IStylingEngine> engine = getStylingEngine();
        if (engine.isPresent()){
            engine.get().setClassname(widget, className);
            return true;
        }
        return false;
    }
    
    public static boolean setCssClassAndId(Object widget, String className, String id){
        // Short-circuit: if the class cannot be set, setting the id is not attempted; the result
        // is true only when both calls succeed.
        if (setCssClass(widget, className) && setCssId(widget, id)){
            return true;
        }
        return false;
    }
    
    /**
     * Returns the map of registered icon providers
     *
     * @return the registered icon providers
     */
    public static Map<String, StudioTheme> getRegisteredIconProviders() {
        // The first call triggers the registry read; every caller then gets the same HashMap
        // instance, so a change by one caller is seen by all.
        return ThemesHolder.themes;
    }

}
