package org.mule.tooling.rest.consumer.utils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

import org.apache.commons.lang.StringUtils;
import org.eclipse.core.runtime.IProgressMonitor;
import org.mule.tooling.core.auth.AuthUser;

/**
 * Fetches a RAML file or one it includes; an http(s) URL is asked for with the signed-in user's token, when there
 * is a user.
 */
public class AuthResourceFetcher
{

    private final AuthUser authUser;

    public AuthResourceFetcher(AuthUser authUser)
    {
        this.authUser = authUser;
    }

    /**
     * The content at the URL, or null when it can't be read (not found, refused, cancelled).
     */
    public InputStream fetch(URL url, IProgressMonitor monitor)
    {
        if (monitor != null && monitor.isCanceled())
        {
            return null;
        }
        try
        {
            URLConnection connection = url.openConnection();
            if (connection instanceof HttpURLConnection && authUser != null && StringUtils.isNotBlank(authUser.getToken()))
            {
                connection.setRequestProperty("Authorization", "bearer " + authUser.getToken());
            }
            if (connection instanceof HttpURLConnection && ((HttpURLConnection) connection).getResponseCode() >= 400)
            {
                return null;
            }
            try (InputStream content = connection.getInputStream())
            {
                return new ByteArrayInputStream(content.readAllBytes());
            }
        }
        catch (IOException e)
        {
            return null;
        }
    }
}
