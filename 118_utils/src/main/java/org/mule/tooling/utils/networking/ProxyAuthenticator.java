/*
 * Supplies proxy credentials to the JDK's networking layer, which calls getPasswordAuthentication
 * when a connection asks the registered Authenticator for a login, by looking up the matching
 * entry in the Eclipse proxy service.
 */
package org.mule.tooling.utils.networking;

import java.net.Authenticator;
import java.net.PasswordAuthentication;
import java.net.URISyntaxException;
import java.net.URL;

import org.eclipse.core.net.proxy.IProxyData;
import org.eclipse.core.net.proxy.IProxyService;

public class ProxyAuthenticator extends Authenticator
{
    @Override
    protected PasswordAuthentication getPasswordAuthentication()
    {
        IProxyService proxyService = ProxyUtils.getProxyService();
        
        // When proxies are turned off in the service, null tells the JDK that no credentials are
        // available.
        if (!proxyService.isProxiesEnabled())
        {
            return null;
        }
        
        try
        {
            URL requestingURL = getRequestingURL();
            IProxyData iProxyData;
            // A SOCKS request has no URL, so the service's "SOCKS" entry is used instead of a
            // URL-based lookup.
            if (requestingURL == null && getRequestingProtocol().contains("SOCKS"))
            {
                iProxyData = proxyService.getProxyData("SOCKS");
            }
            else
            {
                IProxyData[] select = proxyService.select(requestingURL.toURI());
                if (select.length == 0)
                {
                    return null;
                }
                // Only the first proxy that the service selects for this URI is used.
                iProxyData = select[0];
            }
            
            if (iProxyData == null)
            {
                return null;
            }
            
            // Credentials are returned only when the chosen proxy entry is marked as needing
            // authentication.
            if (!iProxyData.isRequiresAuthentication())
            {
                return null;
            }
            
            return new PasswordAuthentication(iProxyData.getUserId(), iProxyData.getPassword().toCharArray());
        }
        catch (URISyntaxException e)
        {
            return null;
        }
    }
}
