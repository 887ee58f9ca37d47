/*
 * Checks a client id and secret by asking the API platform REST client for the current user and
 * reading that user's organization name. retrieve reports the outcome twice, through the
 * callback's finished method and as its return value: 0 on success and -1 for every caught
 * failure. IO, REST and URI errors are logged to the plugin log. An unauthorized response is
 * logged and also opens an error dialog, while any other exception just yields -1. getOutput reads
 * the name stored by retrieve.
 */
package org.mule.tooling.ui.contribution.apigateway.preferences;

import java.io.IOException;
import java.net.URISyntaxException;

import org.apache.commons.lang.StringUtils;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.mule.tooling.ui.contribution.apigateway.Activator;
import org.mule.tooling.ui.contribution.apigateway.client.APIPlatformRestClient;
import org.mule.tooling.ui.contribution.apigateway.client.Me;
import org.mule.tooling.ui.contribution.apigateway.client.RestClientException;
import org.mule.tooling.ui.contribution.apigateway.client.UnauthorizedException;

public class ClientCredentialsRetriever {

    private static final String CLIENT_ID_SECRET_INCORRECT =
            "Your client id and/or secret are not valid. Verify them on your Anypoint Platform account";
    private String clientId;
    private String clientSecret;
    private String apiPlatformUrlValue;
    private String analyticsUrlValue;
    /**
     * Set only on success; after a failure it keeps its previous value, null for a new instance.
     */
    private String organizationName;

    public ClientCredentialsRetriever(String urlValue, String clientId, String clientSecret,
                                      String analyticsUrlValue) {
        this.apiPlatformUrlValue = urlValue;
        this.clientId = clientId;
        this.clientSecret = clientSecret;
        this.analyticsUrlValue = analyticsUrlValue;
    }

    public int retrieve(SyncGetResultCallback syncGetResultCallback) {
        try {
            // The client is built on each call, so every check uses the URLs and credentials
            // passed to this instance.
            APIPlatformRestClient apiPlatformRestClient =
                    new APIPlatformRestClient(apiPlatformUrlValue, analyticsUrlValue, clientId, clientSecret);
            Me me = apiPlatformRestClient.me();
            // A null user or organization here throws a NullPointerException, which the final
            // catch turns into -1.
            organizationName = me.getUser().getOrganization().getName();
            syncGetResultCallback.finished(0);
            return 0;
        } catch (IOException e) {
            Activator
                .getDefault()
                .getLog()
                .log(new Status(IStatus.ERROR, "org.mule.tooling.ui.contribution.apigateway",
                                "There was an error while trying to get client credentials.", e));

            syncGetResultCallback.finished(-1);
            return -1;
        } catch (UnauthorizedException e) {
            // The dialog opens on the active workbench window's shell, which requires a workbench
            // window to be active when retrieve runs.
            Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
            MessageDialog.open(MessageDialog.ERROR, shell, "Authorization was not successful",
                               CLIENT_ID_SECRET_INCORRECT, SWT.NONE);

            Activator
                .getDefault()
                .getLog()
                .log(new Status(IStatus.ERROR, "org.mule.tooling.ui.contribution.apigateway",
                                CLIENT_ID_SECRET_INCORRECT, e));

            syncGetResultCallback.finished(-1);
            return -1;
        } catch (RestClientException e) {
            Activator
                .getDefault()
                .getLog()
                .log(new Status(IStatus.ERROR, "org.mule.tooling.ui.contribution.apigateway",
                                "A comunication error has happenned", e));

            syncGetResultCallback.finished(-1);
            return -1;
        } catch (URISyntaxException e) {
            Activator
                .getDefault()
                .getLog()
                .log(new Status(IStatus.ERROR, "org.mule.tooling.ui.contribution.apigateway",
                                "The URI syntax is not valid or is erroneous", e));

            syncGetResultCallback.finished(-1);
            return -1;
        } catch (Exception e) {
            syncGetResultCallback.finished(-1);
            return -1;
        }
    }

    public String getOutput() {
        // StringUtils.isEmpty is also true for null, so a retriever whose check failed or never
        // ran reports "Not available".
        return !StringUtils.isEmpty(organizationName) ? organizationName : "Not available";
    }

}
