/*
 * Plugin activator that, on bundle start, publishes a StudioThemeEngineManager to OSGi as the
 * IThemeManager service.
 */
package org.mule.tooling.css;

import java.util.Dictionary;
import java.util.Hashtable;

import org.eclipse.e4.ui.css.swt.theme.IThemeManager;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.mule.tooling.css.engine.StudioThemeEngineManager;
import org.osgi.framework.BundleContext;

public class CssActivator extends AbstractUIPlugin {

    @Override
    public void start(BundleContext context) throws Exception {
        super.start(context);
        
        // Register the Theme ENGINE with a high service ranking
        Dictionary<String, Object> properties = new Hashtable<>();
        // OSGi gives single lookups of IThemeManager the highest-ranked service, so 99 beats
        // registrations left at the default ranking of 0.
        properties.put("service.ranking", 99);
        
        context.registerService(IThemeManager.class.getName(), new StudioThemeEngineManager(), properties);
    }
    
}
