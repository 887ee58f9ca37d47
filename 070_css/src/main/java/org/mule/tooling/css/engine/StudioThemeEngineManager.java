package org.mule.tooling.css.engine;

import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.e4.ui.css.core.engine.CSSEngine;
import org.eclipse.e4.ui.css.swt.dom.WidgetElement;
import org.eclipse.e4.ui.css.swt.internal.theme.ThemeEngine;
import org.eclipse.e4.ui.css.swt.theme.IThemeEngine;
import org.eclipse.e4.ui.css.swt.theme.IThemeManager;
import org.eclipse.swt.widgets.Display;

/**
 * The theme manager of the studio: one theme engine per display, whose CSS engine is the studio's
 * {@link StudioCSSSWTEngineImpl}, which also styles Draw2d figures.
 */
@SuppressWarnings("restriction")
public class StudioThemeEngineManager implements IThemeManager {

    /** The display data key the platform's own manager keeps the engine under. */
    private static final String KEY = "org.eclipse.e4.ui.css.swt.theme";

    @Override
    public IThemeEngine getEngineForDisplay(Display display) {
        IThemeEngine engine = (IThemeEngine) display.getData(KEY);
        if (engine == null) {
            engine = new ThemeEngine(display);
            engine.addCSSEngine(getCSSSWTEngine(display));
            display.setData(KEY, engine);
        }
        return engine;
    }

    private CSSEngine getCSSSWTEngine(Display display) {
        CSSEngine cssEngine = WidgetElement.getEngine(display);
        if (cssEngine == null) {
            cssEngine = new StudioCSSSWTEngineImpl(display, true);
            cssEngine.setErrorHandler(e -> log(e));
            WidgetElement.setEngine(display, cssEngine);
        }
        return cssEngine;
    }

    private static void log(Exception e) {
        ILog log = Platform.getLog(StudioThemeEngineManager.class);
        log.log(new Status(IStatus.ERROR, "org.mule.tooling.css", e.getMessage(), e));
    }
}
