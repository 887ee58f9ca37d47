/*
 * Maps node types to help URLs read from every contribution to the nodeHelp extension point. The
 * map is built once into the shared instance that get() returns and is then queried through
 * getUrl.
 */
package org.mule.tooling.messageflow.module.help;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;

public class HelpManager {

    private static HelpManager defaultInstance = new HelpManager();
    private Map<String, String> urls;


    public HelpManager() {
        init();
    }

    public void init()
    {
        urls = new HashMap<String, String>();

        IConfigurationElement[] configurationElementsFor = Platform.getExtensionRegistry().getConfigurationElementsFor("org.mule.tooling.messageflow.nodeHelp");

        for (IConfigurationElement configElement : configurationElementsFor)
        {
            // The type attribute may hold several comma-separated types, so "a, b" registers both
            // "a" and "b" with the same url; a later contribution for the same type overwrites the
            // earlier url.
            String[] types = configElement.getAttribute("type").split(",");
            String url = configElement.getAttribute("url");

            for (String type : types)
            {
                urls.put(type.trim(), url);
            }
        }
    }

    public String getUrl(String type)
    {
        return urls.get(type);
    }

    public static HelpManager get() {
        return defaultInstance;
    }

}
