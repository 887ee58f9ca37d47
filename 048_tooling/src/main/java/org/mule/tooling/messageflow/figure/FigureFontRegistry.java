/*
 * Holds named fonts for flow figures in a JFace FontRegistry behind a lazily created shared
 * instance. The first getDefault call loads the bundled Open Sans font file into the current
 * display and registers FLOWS_TITLE as Open Sans 12 normal.
 */
package org.mule.tooling.messageflow.figure;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.Collections;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.resource.FontRegistry;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.widgets.Display;
import org.mule.tooling.messageflow.Activator;
import org.osgi.framework.Bundle;

public class FigureFontRegistry {
    
	private static final String FONTS_OPEN_SANS_OPEN_SANS_REGULAR_TTF = "resources/Fonts/Open_Sans/OpenSans-Regular.ttf";
	private static FigureFontRegistry defaultInstance;
    private FontRegistry fontRegistry;
    
    public static final String FLOWS_TITLE = "flows.title";
    /**
     * Not registered by registerDefaults, so it resolves only after a caller registers it.
     */
    public static final String FLOWS_TITLE2 = "flows.title2";
    
    public FigureFontRegistry() {
        this.fontRegistry = new FontRegistry();
    }

    public FigureFontRegistry(Display display) {
        this.fontRegistry = new FontRegistry(display);
    }

    /**
     * Display.getCurrent returns null off the UI thread, so the first getDefault call has to
     * happen on that thread. FileLocator.toFileURL gives a file path that SWT can load the font
     * file from.
     */
    private void registerDefaults() {
    	Bundle bundle = Activator.getDefault().getBundle();
    	Path path = new Path(FONTS_OPEN_SANS_OPEN_SANS_REGULAR_TTF);
    	URL url = FileLocator.find(bundle, path, Collections.emptyMap());
    	URL fontUrl = null;
		try {
			fontUrl = FileLocator.toFileURL(url);
		} catch (IOException e) {
			e.printStackTrace();
		}
		File fontFile = new File(fontUrl.getPath());
		Display.getCurrent().loadFont(fontFile.toString());
        this.fontRegistry.put(FLOWS_TITLE,  new FontData[] {new FontData("Open Sans", 12, SWT.NORMAL)});
    }

    /**
     * Only the font's data is stored; the registry creates and owns its own Font from it.
     */
    public void register(String key, Font font) {
        this.fontRegistry.put(key, font.getFontData());
    }

    public Font get(String key) {
        return this.fontRegistry.get(key);
    }

    /**
     * An instance installed through setDefaultInstance is returned as is, without
     * registerDefaults.
     */
    public static FigureFontRegistry getDefault() {
        if (defaultInstance == null) {
            defaultInstance = new FigureFontRegistry();
            defaultInstance.registerDefaults();
        }
        return defaultInstance;
    }
    
    public static void setDefaultInstance(FigureFontRegistry defaultInstance) {
    	FigureFontRegistry.defaultInstance = defaultInstance;
    }
}
