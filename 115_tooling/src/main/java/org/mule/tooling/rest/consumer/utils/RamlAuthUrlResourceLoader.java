package org.mule.tooling.rest.consumer.utils;

import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

import org.eclipse.core.runtime.IProgressMonitor;
import org.mule.tooling.core.utils.CoreUtils;
import org.tellanor.editor.compatibility.ResourceLoaderCompatibilityWrapper;

/**
 * Fetches a RAML file, or one it includes, that is given by its whole URL, as the signed-in user.
 */
public class RamlAuthUrlResourceLoader implements ResourceLoaderCompatibilityWrapper
{

    private final IProgressMonitor monitor;
    private final AuthResourceFetcher authResourceFetcher;

    public RamlAuthUrlResourceLoader(IProgressMonitor monitor)
    {
        this.monitor = monitor;
        this.authResourceFetcher = new AuthResourceFetcher(CoreUtils.getLoginManager().retrieveActiveAuthUser());
    }

    @Override
    public InputStream fetchResource(String resourceLocation)
    {
        try
        {
            return authResourceFetcher.fetch(new URL(resourceLocation), monitor);
        }
        catch (MalformedURLException e)
        {
            // not a whole URL: the other loaders resolve it
            return null;
        }
    }
}
