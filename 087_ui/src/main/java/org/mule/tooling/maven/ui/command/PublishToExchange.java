/*
 * Publishes the Mule project selected in the Package Explorer to Exchange, but only once the user
 * is logged in. execute stores the selection and starts the login flow titled Publish to Exchange.
 * The publish itself runs in the successful-login callback.
 */
package org.mule.tooling.maven.ui.command;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.mule.tooling.core.auth.AuthUser;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.maven.ui.actions.PublishToExchangeAction;
import org.mule.tooling.ui.authentication.utils.IStudioLoginRequired;
import org.mule.tooling.ui.utils.UiUtils;

public class PublishToExchange extends AbstractHandler implements
        IStudioLoginRequired {

    /**
     * Set by execute and read by onAfterSuccessfulLogin, which receives no project of its own.
     */
    private IMuleProject muleProject;

    @Override
    public Object execute(ExecutionEvent event) throws ExecutionException {
       final IMuleProject muleProject =UiUtils.getSelectedMuleProjectInPackageExplorer();
       if(muleProject!=null){
           this.muleProject = muleProject;
           runRequiringLogin("Publish to Exchange");
       }
        return null;
    }

    @Override
    public void onAfterSuccessfulLogin(AuthUser user) {
        PublishToExchangeAction.get().checkedExecute(muleProject, new NullProgressMonitor());
    }

    @Override
    public void onAfterFailedLogin() {

    }
}
