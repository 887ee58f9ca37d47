/*
 * Uploads an application archive to the management console's repository endpoint with one
 * multipart HTTP POST. setupHttpPost derives the endpoint from the configured URL, adds a Basic
 * Authorization header, renames the archive after the application and attaches file, name and
 * version parts. deploy then executes that request on the DefaultHttpClient created once in the
 * constructor. checkHttpStatus maps any unwanted status to an HttpException. All request values
 * are read from the shared MMCSettings at the moment deploy is called.
 */
package org.mule.tooling.mmc;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.commons.codec.binary.Base64;
import org.apache.http.HttpException;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.mule.tooling.core.MuleCorePlugin;

public class MMCRestService
{
    private MMCSettings settings;
    private DefaultHttpClient httpclient;

    public MMCRestService(MMCSettings settings)
    {
        this.settings = settings;
        setupHttpclient();
    }

    private void setupHttpclient()
    {
        httpclient = new DefaultHttpClient();

    }

    public void deploy(File zipFile) throws HttpException, IOException
    {
        HttpPost httpPost = setupHttpPost(zipFile);
        HttpResponse response = httpclient.execute(httpPost);

        checkHttpStatus(response);
    }

    /**
     * Only status 200 counts as success, and the checks run from most to least specific, which is
     * why 502 is tested before the general 5xx branch. For example, 503 gives the generic message
     * with code 503 and its reason phrase, while 201 or 302 fall through to the final catch-all.
     */
    private void checkHttpStatus(HttpResponse response) throws HttpException
    {
        int statusCode = response.getStatusLine().getStatusCode();
        if (statusCode == 502)
        {
            throw new HttpException("MMC is currently unavailable, please try again later.");
        }
        if (statusCode >= 500)
        {
            String message = String.format("There was a problem communicating with MMC.\nReturn Code: %d - %s.",
                statusCode, response.getStatusLine().getReasonPhrase());
            throw new HttpException(message);
        }

        // HTTP/1.1 401 Unauthorized
        if (statusCode == 401)
        {
            throw new HttpException("Could not authorize with MMC. Wrong username/password.");
        }

        // HTTP/1.1 404 Not Found
        if (statusCode == 404)
        {
            throw new HttpException("MMC domain not found.");
        }

        // HTTP/1.1 409 Conflict
        if (statusCode == 409)
        {
            throw new HttpException("Application already exists, please try again changing the Name or Version");
        }

        if (statusCode != 200)
        {
            throw new HttpException("Could not deploy to domain. " + response.getStatusLine().toString());
        }
    }

    private HttpPost setupHttpPost(File zipFile) throws UnsupportedEncodingException, IOException
    {
        String url = this.settings.getUrl();
        // Ensures a single slash before the API path, so a URL ending in '/mmc' and one ending in
        // '/mmc/' both end up as '/mmc/api/repository'.
        if (url != null && !url.endsWith("/"))
        {
            url += "/";
        }
        url += "api/repository";

        HttpPost httpPost = new HttpPost(url);
        // HTTP Basic credentials: the string 'user:password' is Base64-encoded using the platform
        // default charset.
        String authorization = this.settings.getUsername() + ":" + this.settings.getPassword();
        byte[] encodedBytes = Base64.encodeBase64(authorization.getBytes());
        String encodedString = new String(encodedBytes);
        httpPost.setHeader("Authorization", "Basic " + encodedString);

        String renamedFileName = this.settings.getAppName() + ".zip";
        File fileToPublish = null;
        // The uploaded file must be named after the application plus '.zip', compared
        // case-insensitively. Otherwise the archive is moved to that name in its own directory,
        // replacing an older file of that name when it can be deleted and only logging a warning
        // when it cannot.
        if (!renamedFileName.equalsIgnoreCase(zipFile.getName()))
        {
            fileToPublish = new File(zipFile.getParentFile(), renamedFileName);
            if (fileToPublish.exists() && !fileToPublish.delete())
            {
                MuleCorePlugin.logWarning("Cannot delete existing file " + fileToPublish.getAbsolutePath());
            }
            // A failed rename aborts before the request exists, so deploy fails with this
            // IOException without sending anything.
            if (!zipFile.renameTo(fileToPublish))
            {
                throw new IOException("Cannot rename deployable file from " + zipFile.getAbsolutePath() + " to "
                    + fileToPublish.getAbsolutePath());
            }
        }
        else
        {
            fileToPublish = zipFile;
        }

        FileBody bin = new FileBody(fileToPublish);
        StringBody name = new StringBody(this.settings.getAppName());

        MultipartEntity reqEntity = new MultipartEntity();
        reqEntity.addPart("file", bin);
        reqEntity.addPart("name", name);

        String version = this.settings.getAppVersion();
        if (version != null && !version.isEmpty())
        {
            StringBody appVersion = new StringBody(version);
            reqEntity.addPart("version", appVersion);
        }
        else
        {
            // With no version given, the current local time at minute precision (12 digits) is
            // sent, so uploads of the same name get distinct versions unless they fall within the
            // same minute.
            StringBody appVersion = new StringBody(new SimpleDateFormat("yyyyMMddHHmm").format(new Date()));
            reqEntity.addPart("version", appVersion);
        }

        httpPost.setEntity(reqEntity);

        return httpPost;
    }

    public MMCSettings getSettings()
    {
        return settings;
    }

    public HttpClient getHttpclient()
    {
        return httpclient;
    }

}
