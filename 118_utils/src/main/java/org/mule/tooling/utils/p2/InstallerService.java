/*
 * Installs, updates and checks Eclipse features from one p2 repository location held in uri, using
 * the p2 provisioning UI. Installing either resolves units straight from that location or, for a
 * remote zip archive location, first downloads the archive into a temp folder, repoints uri at the
 * local copy, installs from it and then removes that repository again. doInstall, update and
 * hasFeature all query through getInstallableUnits, whose results are cached per location, feature
 * and version until reload clears the cache. Errors are reported as dialogs on the workbench shell
 * captured at construction.
 */
package org.mule.tooling.utils.p2;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.SystemUtils;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.core.runtime.URIUtil;
import org.eclipse.equinox.internal.p2.repository.helpers.RepositoryHelper;
import org.eclipse.equinox.p2.core.IProvisioningAgent;
import org.eclipse.equinox.p2.core.ProvisionException;
import org.eclipse.equinox.p2.metadata.IInstallableUnit;
import org.eclipse.equinox.p2.metadata.VersionRange;
import org.eclipse.equinox.p2.operations.InstallOperation;
import org.eclipse.equinox.p2.operations.ProvisioningSession;
import org.eclipse.equinox.p2.operations.UpdateOperation;
import org.eclipse.equinox.p2.query.IQuery;
import org.eclipse.equinox.p2.query.IQueryResult;
import org.eclipse.equinox.p2.query.QueryUtil;
import org.eclipse.equinox.p2.repository.metadata.IMetadataRepository;
import org.eclipse.equinox.p2.repository.metadata.IMetadataRepositoryManager;
import org.eclipse.equinox.p2.ui.ProvisioningUI;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.mule.tooling.utils.UtilsPlugin;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Version;

public class InstallerService {

    /**
     * Repository location used by every query and operation; dowloadAndInstallLocally reassigns it
     * to the local archive, and it keeps that value for all later calls and cache keys.
     */
    private URI uri;
    private final IProvisioningAgent provisioningAgent;
    private Shell parentShell;
    private Map<String, IQueryResult<IInstallableUnit>> cachedResults = new HashMap<String, IQueryResult<IInstallableUnit>>();

    /**
     * A malformed url is rethrown unchecked, and the shell is read from the active workbench
     * window, so construction needs such a window to exist.
     */
    public InstallerService(String url, final IProvisioningAgent provisioningAgent) {
        this.provisioningAgent = provisioningAgent;
        try {
            uri = new URI(url);
        } catch (URISyntaxException e) {
            throw new RuntimeException("Invalid URI", e);
        }
        parentShell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
    }

    public void install(String featureId, String version, IProgressMonitor monitor) {
        if (uri.toString().contains("assets.downloads.example") && uri.toString().endsWith(".zip!/")) {
            dowloadAndInstallLocally(featureId, version, monitor);
        } else {
            doInstall(featureId, version, monitor);
        }
    }

    private void dowloadAndInstallLocally(String featureId, String version, IProgressMonitor monitor) {
        File downloadFolder = initializePluginDownloadDirectory(featureId);
        // strip the trailing "!/" of the archive repository location
        String urlFileToDownload = uri.getRawSchemeSpecificPart().substring(0, uri.getRawSchemeSpecificPart().length() - 2);
        File downloadedFile = new File(downloadFolder, getFileNameToDownload(urlFileToDownload));
        try {
            URL url = new URL(urlFileToDownload);
            FileUtils.copyURLToFile(url, downloadedFile);
            // From here on uri names the downloaded local archive rather than the remote one.
            uri = ProvisioningUI.getDefaultUI().getRepositoryTracker().locationFromString(makeLocalURIString(downloadedFile.getCanonicalPath()));
        } catch (MalformedURLException e) {
            // After either error dialog execution still falls through to doInstall, with uri left
            // at its previous value.
            MessageDialog.openError(parentShell, "Error while trying to execute action", "There was an error while executing the URL");
        } catch (IOException e) {
            MessageDialog.openError(parentShell, "Error while trying to execute action",
                                    "There was an error while trying to download the connector and install it locally");
        }
        doInstall(featureId, version, monitor);
        URI[] repo = {uri};
        // The local archive repository is removed from the tracker once the install wizard has
        // been opened.
        ProvisioningUI.getDefaultUI().getRepositoryTracker().removeRepositories(repo, ProvisioningUI.getDefaultUI().getSession());
        try {
            // Deletion is only scheduled for JVM exit, and a failure to schedule it is ignored.
            FileUtils.forceDeleteOnExit(getPluginDownloadDirectory(featureId));
        } catch (IOException e) {}
    }

    /**
     * Nothing is shown when no unit matches or resolution returns a status that is neither OK nor
     * multi-status; only a ProvisionException produces a dialog.
     */
    public void doInstall(String featureId, String version, IProgressMonitor monitor) {
        try {
            IQueryResult<IInstallableUnit> matches = getInstallableUnits(featureId, version, monitor);
            if (!matches.isEmpty()) { // found the IUs
                Iterator<IInstallableUnit> it = matches.iterator();
                List<IInstallableUnit> installableUnits = new ArrayList<IInstallableUnit>();
                while (it.hasNext()) {
                    IInstallableUnit iu = it.next();
                    installableUnits.add(iu);
                }
                // Resolution is limited to the single repository in uri.
                InstallOperation op = ProvisioningUI.getDefaultUI().getInstallOperation(installableUnits, new URI[] {uri});
                IStatus result = op.resolveModal(new NullProgressMonitor());
                if (result.isOK() || result.isMultiStatus()) {
                    ProvisioningUI.getDefaultUI().openInstallWizard(installableUnits, op, null);
                }
            }
        } catch (ProvisionException e) {
            MessageDialog.openError(parentShell, "Installation error", "There was a problem loading the update site located at " + uri);
        }
    }

    /**
     * Any folder left from an earlier download of the same feature is deleted first, ignoring
     * failures, so each download starts in an empty folder.
     */
    private File initializePluginDownloadDirectory(String featureId) {
        File pluginDownloadFolder = getPluginDownloadDirectory(featureId);
        if (pluginDownloadFolder.exists()) {
            try {
                FileUtils.deleteDirectory(pluginDownloadFolder);
            } catch (IOException e) {}
        }
        pluginDownloadFolder.mkdir();
        return pluginDownloadFolder;
    }

    /**
     * The "filename%3D" (URL-encoded) marker is tried before "filename=", and everything after it
     * is kept, then reduced to its last path element by File.getName. For "get?filename=c.zip&v=2"
     * this gives "c.zip&v=2"; for "filename%3Da/b.zip" it gives "b.zip". An empty, "." or ".."
     * result falls back to "temp.zip".
     */
    private String getFileNameToDownload(String urlFileToDownload) {
        String fileName = "temp" + ".zip";
        int fileNamePos =
                urlFileToDownload.indexOf("filename%3D") != -1 ? urlFileToDownload.indexOf("filename%3D") + "filename%3D".length()
                        : urlFileToDownload.indexOf("filename=") != -1 ? urlFileToDownload.indexOf("filename=") + "filename=".length() : -1;
        if (fileNamePos != -1) {
            String requestedName = new File(urlFileToDownload.substring(fileNamePos, urlFileToDownload.length())).getName();
            if (!requestedName.isEmpty() && !requestedName.equals(".") && !requestedName.equals("..")) {
                fileName = requestedName;
            }
        }
        return fileName;
    }

    /**
     * The path is parsed into a URI and passed through RepositoryHelper.localRepoURIHelper before
     * being written back unencoded; if parsing fails the raw path is returned unchanged.
     */
    private String makeLocalURIString(String path) {
        try {
            URI localURI = URIUtil.fromString(path);
            return URIUtil.toUnencodedString(RepositoryHelper.localRepoURIHelper(localURI));
        } catch (URISyntaxException e) {
            return path;
        }
    }

    private File getPluginDownloadDirectory(String featureId) {
        // One folder per feature under java.io.tmpdir, e.g. featureId "x.y" gives
        // "exchange-plugin-x.y".
        return new File(SystemUtils.getJavaIoTmpDir(), "exchange-plugin-" + featureId);
    }

    /**
     * Only the first match is updated, and the operation uses a new ProvisioningSession on the
     * agent given at construction rather than the default UI session.
     */
    public void update(String featureId, String version) {
        try {
            IQueryResult<IInstallableUnit> matches = getInstallableUnits(featureId, version, new NullProgressMonitor());
            if (!matches.isEmpty()) { // found the IU
                IInstallableUnit myIU = matches.iterator().next();
                UpdateOperation op = new UpdateOperation(new ProvisioningSession(provisioningAgent), Arrays.asList(myIU));
                IStatus result = op.resolveModal(new NullProgressMonitor());
                if (result.isOK() || result.isMultiStatus()) {
                    ProvisioningUI.getDefaultUI().openUpdateWizard(false, op, null);
                }
            }
        } catch (ProvisionException e) {
            MessageDialog.openError(parentShell, "Installation error", "There was a problem loading the update site located at " + uri);
        }
    }

    /**
     * The feature id is looked up as a bundle symbolic name among running bundles. An installed
     * version equal to or above the requested one counts as installed: installed 1.2.0 against
     * "1.1.5" gives INSTALLED, installed 1.0.0 gives NEEDS_UPDATE. A version string that
     * parseVersion rejects throws.
     */
    public InstallationStatus checkInstalled(String featureId, String version) {
        BundleContext bundleContext = UtilsPlugin.getInstance().getBundle().getBundleContext();
        Bundle findBundle = findBundle(bundleContext, featureId);
        if (findBundle == null) {
            return InstallationStatus.NOT_INSTALLED;
        }
        Version bundleVersion = findBundle.getVersion();
        if (bundleVersion.compareTo(Version.parseVersion(version)) >= 0) {
            return InstallationStatus.INSTALLED;
        }
        return InstallationStatus.NEEDS_UPDATE;
    }

    /**
     * Linear scan returning the first bundle whose symbolic name matches exactly, or null.
     */
    private static Bundle findBundle(BundleContext bundleContext, String symbolicName) {
        for (Bundle bundle : bundleContext.getBundles()) {
            if (bundle.getSymbolicName().equals(symbolicName)) {
                return bundle;
            }
        }
        return null;
    }

    /**
     * The fixed version "0.0.0" becomes the range [0.0.0, 0.0.1) in getVersionRange, and the
     * result is cached like any other query.
     */
    public boolean hasFeature(String featureId, IProgressMonitor monitor) throws ProvisionException {
        IQueryResult<IInstallableUnit> installableUnits = getInstallableUnits(featureId, "0.0.0", monitor);
        return !installableUnits.isEmpty();
    }

    /**
     * Progress is split into 100 units: 40 after loading the repository, 50 handed to the query
     * and 10 after it, while a cache hit reports all 100 at once. If loading or querying throws,
     * nothing is cached and the exception propagates after done is called.
     */
    private IQueryResult<IInstallableUnit> getInstallableUnits(String featureId, String version, IProgressMonitor monitor)
            throws ProvisionException {
        String key = uri + featureId + version;
        monitor.beginTask("Querying remote repository", 100);
        try {
            if (!cachedResults.containsKey(key)) {
                IMetadataRepository metadataManager =
                        ProvisioningUI.getDefaultUI().loadMetadataRepository(uri, false, monitor);
                monitor.worked(40);
                IQuery<IInstallableUnit> query;
                // if an id is provided query for a matching IU
                if (featureId != null) {
                    // The latest query keeps only the highest matching version for the feature id.
                    query = QueryUtil.createLatestQuery(QueryUtil.createIUQuery(featureId, getVersionRange(version)));
                } else {
                    query = QueryUtil.createIUAnyQuery();
                }
                cachedResults.put(key, metadataManager.query(query, new SubProgressMonitor(monitor, 50)));
                monitor.worked(10);
            } else {
                monitor.worked(100);
            }
        } finally {
            monitor.done();
        }
        return cachedResults.get(key);
    }

    /**
     * Builds a half-open range from the given version up to the next micro version, e.g. "1.2.3"
     * gives [1.2.3, 1.2.4), which also admits qualified versions such as 1.2.3.v1. A null version
     * yields a null range, which places no version constraint on the query.
     */
    private VersionRange getVersionRange(String version) {
        VersionRange queryVersionRange = null;
        if (version != null) {
            org.eclipse.equinox.p2.metadata.Version p2Version = org.eclipse.equinox.p2.metadata.Version.parseVersion(version);
            if (p2Version != null) {
                org.eclipse.equinox.p2.metadata.Version maxVersion = org.eclipse.equinox.p2.metadata.Version
                        .createOSGi((Integer) p2Version.getSegment(0), (Integer) p2Version.getSegment(1), ((Integer) p2Version.getSegment(2)).intValue() + 1);
                queryVersionRange = new VersionRange(p2Version, true, maxVersion, false);
            }
        }
        return queryVersionRange;
    }

    /**
     * Registers uri with the agent's metadata repository manager and loads it, returning that
     * manager.
     */
    private IMetadataRepositoryManager initializeRepository(IProgressMonitor monitor) throws ProvisionException {
        IMetadataRepositoryManager metadataManager =
                (IMetadataRepositoryManager) provisioningAgent.getService(IMetadataRepositoryManager.SERVICE_NAME);
        metadataManager.addRepository(uri);
        metadataManager.loadRepository(uri, monitor);
        return metadataManager;
    }

    /**
     * The cache is cleared before refreshing, so later queries go back to the repository instead
     * of returning stale results.
     */
    public void reload(IProgressMonitor monitor) throws ProvisionException {
        cachedResults.clear();
        IMetadataRepositoryManager metadataManager = initializeRepository(monitor);
        metadataManager.refreshRepository(uri, monitor);
    }

}
