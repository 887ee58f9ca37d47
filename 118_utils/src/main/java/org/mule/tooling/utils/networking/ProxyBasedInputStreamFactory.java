/*
 * Opens an HTTP GET response body as an InputStream and sends it through whatever proxy the
 * Eclipse proxy service picks for the URL. The public openStream overloads fill in defaults: the
 * proxy service is fetched from the core net bundle's OSGi context, and the header map defaults to
 * an empty one. Every overload ends in the four-argument version. That version builds a fresh
 * HttpClient and calls setProxyToHttpClient on it before executing the request, then turns any
 * non-200 status into an IOException. No state is shared between calls; only constants are kept.
 */
package org.mule.tooling.utils.networking;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Collections;
import java.util.Map;

import org.apache.commons.httpclient.Credentials;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.UsernamePasswordCredentials;
import org.apache.commons.httpclient.auth.AuthScope;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.params.HttpClientParams;
import org.apache.commons.httpclient.params.HttpMethodParams;
import org.eclipse.core.net.proxy.IProxyData;
import org.eclipse.core.net.proxy.IProxyService;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.SubMonitor;
import org.mule.tooling.utils.UtilsPlugin;
import org.osgi.framework.Bundle;
import org.osgi.framework.ServiceReference;

/**
 * Support for getting an input stream through the HTTPClient used for Eclipse
 */
public class ProxyBasedInputStreamFactory
{
    /**
     * Bundle whose BundleContext is asked for the registered IProxyService.
     */
    private static final String CORE_NET_BUNDLE = "org.eclipse.core.net";
    /**
     * Socket timeout in milliseconds set on the client parameters, while the GET's own parameters
     * get TIMEOUT_GET_METHOD.
     */
    private static final int CLIENT_TIMEOUT = 5000;
    private static final int TIMEOUT_GET_METHOD = 15000;
    
    public static InputStream openStream(String url, IProgressMonitor monitor) throws IOException
    {
        return openStream(url, monitor, getProxyService());
    }
    
    
    public static InputStream openStream(String url, IProgressMonitor monitor, IProxyService proxyService)
            throws IOException
    {
        return openStream(url, monitor, proxyService, Collections.<String, String> emptyMap());
    }
    
    public static InputStream openStream(String url, IProgressMonitor monitor, Map<String, String> headers)
            throws IOException
    {
        return openStream(url, monitor, getProxyService(), headers);
    }
    
    private static IProxyService getProxyService()
    {
        // Waits until the bundle providing the platform service IProxyService is active
        final Bundle bundle = Platform.getBundle(CORE_NET_BUNDLE);
        // Polls once a second with no upper bound; an interrupt is printed and the wait carries
        // on.
        while (bundle.getState() != Bundle.ACTIVE)
        {
            try
            {
                Thread.sleep(1000L);
            }
            catch (InterruptedException e)
            {
                e.printStackTrace();
            }
        }
        final ServiceReference<?> ref = bundle.getBundleContext().getServiceReference(
            IProxyService.class.getName());
        // Null is returned when the bundle has no IProxyService registered.
        if (ref != null)
        {
            final IProxyService proxyService = (IProxyService) bundle.getBundleContext().getService(
                ref);
            return proxyService;
        }
        
        return null;
    }
    
    public static InputStream openStream(String url, IProgressMonitor monitor, IProxyService proxyService,
            Map<String, String> headers) throws IOException
    {
        HttpClient client = null;
        
        client = new HttpClient();
        
        // SubMonitor.convert also accepts a null monitor, so callers may pass none.
        SubMonitor subMonitor = SubMonitor.convert(monitor);
        
        // The proxy host and credentials must be on the client before executeMethod, or the
        // request would go out directly.
        setProxyToHttpClient(url, proxyService, client);
        
        final GetMethod getMethod = new GetMethod(url);
        // Each header map entry becomes one request header, and an empty map adds none.
        for (String key : headers.keySet())
        {
            getMethod.addRequestHeader(key, headers.get(key));
        }
        
        getMethod.setFollowRedirects(true);
        
        // Get method parameters
        HttpMethodParams params = getMethod.getParams();
        params.setSoTimeout(TIMEOUT_GET_METHOD);
        getMethod.setParams(params);
        
        // Client parameters
        HttpClientParams clientParams = client.getParams();
        // Redirects are followed, but only up to five hops.
        clientParams.setIntParameter(HttpClientParams.MAX_REDIRECTS, 5);
        clientParams.setSoTimeout(CLIENT_TIMEOUT);
        client.setParams(clientParams);
        
        try
        {
            client.executeMethod(getMethod);
            // Cancellation is checked only after the request has finished, and the caller then
            // gets null instead of a stream.
            if (subMonitor.isCanceled())
            {
                return null;
            }
            
            // Status mapping: 502 gives the proxy-error message, 407 gives "Proxy Authentication
            // required", and any other non-200 code such as 404 gives "HTTP error : 404".
            if (getMethod.getStatusCode() != HttpStatus.SC_OK)
            {
                if (getMethod.getStatusCode() == HttpStatus.SC_BAD_GATEWAY)
                    throw new IOException(
                        "Proxy Error: The proxy received an invalid response from the upstream server. Check your connection and the URL.");
                else if (getMethod.getStatusCode() == 407)
                {
                    throw new IOException("Proxy Authentication required");
                }
                else
                {
                    throw new IOException("HTTP error : " + getMethod.getStatusCode());
                }
            }
            
            // The body stream goes to the caller without the GET being released, so reading it
            // draws from the live response.
            InputStream responseBodyAsStream = getMethod.getResponseBodyAsStream();
            subMonitor.worked(100);
            return responseBodyAsStream;
        }
        catch (IOException e)
        {
            // The exception is rethrown unchanged; the finally block still closes out the monitor.
            throw e;
        }
        finally
        {
            // done() is called only when the work was not cancelled.
            if (!subMonitor.isCanceled())
            {
                subMonitor.done();
            }
        }
    }

    
    /**
     * Picks the proxy entry whose type matches the URL scheme and applies its host, port and
     * credentials to the client's host configuration and state.
     */
    private static void setProxyToHttpClient(String url, IProxyService proxyService, HttpClient client)
    {
        IProxyData proxyData = null;
        IProxyData[] proxyDatas;
        try
        {
            // A URL that cannot be parsed becomes an unchecked RuntimeException rather than an
            // IOException.
            proxyDatas = proxyService.select(new URL(url).toURI());
        }
        catch (MalformedURLException | URISyntaxException e)
        {
            throw new RuntimeException("Error parsing URL to get URI");
        }
        
        UtilsPlugin.logWarning("Checking Proxy Data", null);
        // The loop does not stop at a match, so the last matching entry wins.
        for (IProxyData currentProxy : proxyDatas)
        {
            // Only non-secret fields are logged
            UtilsPlugin.logWarning("type: " + currentProxy.getType() + " host: " + currentProxy.getHost()
                    + " port: " + currentProxy.getPort(), null);
            
            if (url.startsWith("https") && "HTTPS".equals(currentProxy.getType()))
            {
                UtilsPlugin.logWarning("Getting proxy data for HTTPs", null);
                proxyData = currentProxy;
            }
            else if (url.startsWith("http") && "HTTP".equals(currentProxy.getType()))
            {
                UtilsPlugin.logWarning("Getting proxy data for HTTP", null);
                proxyData = currentProxy;
            }
        }
        
        if (proxyData != null)
        {
            // Without a host, no proxy is set on the client, although credentials may still be
            // added below.
            if (proxyData.getHost() != null)
            {
                UtilsPlugin.logWarning("Setting proxy host and port", null);
                client.getHostConfiguration().setProxy(proxyData.getHost(), proxyData.getPort());
            }
            // Credentials are added only for a non-blank user ID, and a null password is sent as
            // "".
            if (proxyData.getUserId() != null && proxyData.getUserId().trim().length() > 0)
            {
                final Credentials cred = new UsernamePasswordCredentials(proxyData.getUserId(),
                        proxyData.getPassword() == null ? "" : proxyData.getPassword());
                
                UtilsPlugin.logWarning("Setting proxy credentials", null);
                
                // AuthScope.ANY lets these credentials answer a challenge from any proxy host,
                // port or realm.
                client.getState().setProxyCredentials(AuthScope.ANY, cred);
            }
        }
    }
    
    
}
