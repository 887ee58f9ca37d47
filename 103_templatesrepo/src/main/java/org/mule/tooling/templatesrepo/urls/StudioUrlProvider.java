/*
 * Names the action it handles and builds a StudioUrl from an action name and its parameters.
 */
package org.mule.tooling.templatesrepo.urls;

import java.util.Properties;

public interface StudioUrlProvider {

    String getActionName();

    StudioUrl createStudioUrl(String actionName, Properties params);

}
