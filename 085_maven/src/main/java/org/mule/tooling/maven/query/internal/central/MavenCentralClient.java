/*
 * A client for the public Maven Central search service, used to run searches and, as a download
 * delegate, to fetch artifact files to a given location. One shared instance holds JAX-RS targets
 * for the search and remote-content endpoints. search appends paging and JSON parameters and wraps
 * the raw response. download requests the artifact by repository path, follows a 302 redirect with
 * a new request to the Location header, and streams a 200 body to disk while reporting to the
 * monitor. Other outcomes are logged and return false.
 */
package org.mule.tooling.maven.query.internal.central;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.text.MessageFormat;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.ws.rs.client.Client;
import javax.ws.rs.client.ClientBuilder;
import javax.ws.rs.client.WebTarget;
import javax.ws.rs.core.Response;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.StringUtils;
import org.eclipse.core.runtime.IProgressMonitor;
import org.mule.tooling.core.m2.MavenResourceUtils;
import org.mule.tooling.core.m2.dependency.MavenDependency;
import org.mule.tooling.core.m2.query.MavenArtifactDownloadDelegate;
import org.mule.tooling.maven.MavenPlugin;
import org.mule.tooling.utils.io.ProgressTrackingInputStream;

public class MavenCentralClient implements MavenArtifactDownloadDelegate {

	private static final String SEP = "/";
	private static final String REMOTECONTENT = "remotecontent";
	private static final String SELECT = "select";
	private static final String SEARCH = "solrsearch";
	private static final String FILEPATH = "filepath";
	private static final String CENTRAL_BASEURL = "https://search.maven.org";
	private static final String DOWNLOAD_URL = CENTRAL_BASEURL + SEP + REMOTECONTENT;
	private static final String SEARCH_URL = CENTRAL_BASEURL + SEP + SEARCH + SEP + SELECT;

	private WebTarget searchResource;
	private WebTarget downloadResource;

	// Singleton
	private static class Singleton {

		/**
		 * Created on the first call to create; JVM class initialization guarantees a single
		 * instance, even under concurrent first calls.
		 */
		private static final MavenCentralClient instance = new MavenCentralClient();
	}

	public static MavenCentralClient create() {
		return Singleton.instance;
	}

	private MavenCentralClient() {
		// Both targets share one client. Each queryParam call below returns a new target, so these
		// fields keep their base URLs.
		Client client = ClientBuilder.newClient();
		searchResource = client.target(SEARCH_URL);
		downloadResource = client.target(DOWNLOAD_URL);
	}

	public MavenCentralResponse search(Map<String, String> params, int offset, int rows) {
		WebTarget target = searchResource;
		Set<Map.Entry<String, String>> entrySet = params.entrySet();
		for (Map.Entry<String, String> entry : entrySet) {
			target = target.queryParam(entry.getKey(), entry.getValue());
		}
		// start is sent only for a non-zero offset, so the first page uses the service's default
		// start.
		if (offset != 0) {
			target = target.queryParam("start", "" + offset);
		}
		// rows sets the page size and wt=json asks for JSON output.
		Response clientResponse = target.queryParam("rows", "" + rows).queryParam("wt", "json").request().get();
		return new MavenCentralResponse(clientResponse);
	}

	@Override
	public boolean download(MavenDependency artifact,File targetFile,IProgressMonitor monitor){
		// The repository path is joined with "/" here because it is sent as a URL parameter, while
		// the local target file uses File.separator.
		String filePath = MavenResourceUtils.getRepositoryPath(artifact, SEP);
		Response clientResponse = downloadResource.queryParam(FILEPATH, filePath).request().get();
		// Used only in messages; it is the endpoint URI without the filepath parameter.
		String informativeUrl = downloadResource.getUri().toString();
		return download(clientResponse,informativeUrl,targetFile,monitor);
	}

	protected boolean download(Response response, String informativeUrl,File resultFile,IProgressMonitor progressMonitor) {
		try {
			// fromStatusCode returns null for codes the enum doesn't list, and those fall through
			// to the final branch.
			Response.Status responseStatus = Response.Status.fromStatusCode(response.getStatus());
			if (Response.Status.OK.equals(responseStatus)) {
				return doDownload(response,informativeUrl,resultFile,progressMonitor);
			} else if (Response.Status.FOUND.equals(responseStatus)) {
				return handleRedirect(response,resultFile,progressMonitor);
			} else if (Response.Status.NOT_FOUND.equals(responseStatus)) {
				// Not found is logged as a warning and ends in a false return, with no exception.
				MavenPlugin.logWarning("Artifact not found at " + response.getLocation());
			} else {
				String message = MessageFormat.format("Received response {0} from url {1} with message {2}", responseStatus, informativeUrl,
						response.readEntity(String.class));
				MavenPlugin.logWarning(message);
			}
		} catch (IOException e) {
			MavenPlugin.logWarning("There was a problem downloading a maven artifact from " + informativeUrl);
		}
		return false;
	}

	protected boolean handleRedirect(Response response,File resultFile,IProgressMonitor monitor) {
		URI locationHeader = response.getLocation();
		if (locationHeader != null) {
			// The redirect is fetched through a new client rather than the shared targets. The
			// recursive download call would follow a further 302 the same way.
			Response clientResponse = ClientBuilder.newClient().target(locationHeader).request().get();
			return download(clientResponse, locationHeader.toString(),resultFile,monitor);
		}
		throw new RuntimeException("Not found " + response.getLocation());
	}

	@SuppressWarnings("resource")
	protected boolean doDownload(Response clientResponse,String informativeUrl,File tempFile,IProgressMonitor monitor) throws IOException{
		// Read before the entity so the monitor gets the total amount of work before copying
		// starts.
		int totalWork = getContentLength(clientResponse);
		try (InputStream entityInputStream = clientResponse.readEntity(InputStream.class);){
			monitor.beginTask("Downloading "+informativeUrl, totalWork);
			// copyInputStreamToFile creates missing parent directories and overwrites any existing
			// file at the target path.
			FileUtils.copyInputStreamToFile(new ProgressTrackingInputStream(entityInputStream,monitor), tempFile);
		}finally{
			// done runs even when the copy throws; that IOException then reaches the catch in
			// download.
			monitor.done();	
		}
		return true;
	}

	private int getContentLength(Response clientResponse) {
		List<String> list = clientResponse.getStringHeaders().get("Content-Length");
		String contentLength = (list != null && !list.isEmpty()) ? list.get(0) : null;
		// Without a non-blank Content-Length header, the task size falls back to 100000 units.
		int totalWork = StringUtils.isNotBlank(contentLength) ? Integer.valueOf(contentLength) : 100000;
		return totalWork;
	}

}
