/*
 * Lifecycle action that turns Maven support on when the UI plugin's execution rules say the
 * project should be initialised. get() simply returns a fresh instance.
 */
package org.mule.tooling.maven.ui.actions;

import org.eclipse.core.runtime.IProgressMonitor;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.maven.MavenMuleProjectDecorator;
import org.mule.tooling.maven.ui.MavenUIPlugin;

public class EnableMavenSupport extends MavenProjectLifecycleAction {

    public static EnableMavenSupport get() {
        return new EnableMavenSupport();
    }
    @Override
    public boolean doExecute(IMuleProject muleProject, IProgressMonitor monitor) {
        if(MavenUIPlugin.getDefault().getExecutionRules().shouldInitializeMavenSupport(muleProject)) {
            MavenMuleProjectDecorator decorator = MavenMuleProjectDecorator.decorate(muleProject);
            return decorator.setMavenSupportEnabled(true);
        }
        // When the rules decline, this still reports true, whereas the disable action reports
        // false in the same situation.
        return true;
    }


}
