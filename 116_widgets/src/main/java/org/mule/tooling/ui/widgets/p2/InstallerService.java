/*
 * Wraps a single p2 update site and offers lookup, install, update and installed-version checks
 * against it. Every repository query goes through getInstallableUnits, which caches each result
 * under the site URI plus feature id plus version, so repeated checks do not reload the site.
 * install and update resolve a p2 operation from those cached units and open the standard p2
 * wizard only when resolution passes. checkInstalled does not touch the site at all; it inspects
 * the bundles running in the OSGi framework. reload clears the cache and refreshes the site, so
 * later queries fetch fresh metadata.
 */
package org.mule.tooling.ui.widgets.p2;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.SubProgressMonitor;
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
     * The site URI, parsed once; every query, install and refresh targets only this site.
     */
    private final URI uri;
    private final IProvisioningAgent provisioningAgent;
    /**
     * Parent for the error dialogs shown when the site cannot be loaded.
     */
    private Shell parentShell;
    /**
     * Entries are never evicted individually; only reload empties the map.
     */
    private Map<String, IQueryResult<IInstallableUnit>> cachedResults;

    /**
     * A malformed URL fails fast with an unchecked exception. The shell is read from the active
     * workbench window here, so construction depends on one being available.
     */
    public InstallerService(String url, IProvisioningAgent provisioningAgent) {
        cachedResults = new HashMap<>();
        this.provisioningAgent = provisioningAgent;
        try {
            uri = new URI(url);
        } catch (URISyntaxException e) {
            throw new RuntimeException("Invalid URI", e);
        }
        parentShell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
    }

    /**
     * When nothing matches, the method returns without any message. A ProvisionException is shown
     * to the user as an error dialog and is not rethrown.
     */
    public void install(String featureId, String version, IProgressMonitor monitor) {
        try {
            IQueryResult<IInstallableUnit> matches = getInstallableUnits(featureId, version, monitor);
            if (!matches.isEmpty()) {
                Iterator<IInstallableUnit> it = matches.iterator();
                List<IInstallableUnit> installableUnits = new ArrayList<IInstallableUnit>();
                while (it.hasNext()) {
                    IInstallableUnit iu = it.next();
                    installableUnits.add(iu);
                }
                // The operation is restricted to this site's URI, so dependencies are resolved
                // only from it.
                InstallOperation op = ProvisioningUI.getDefaultUI().getInstallOperation(installableUnits,
                                                                                        new URI[] {uri});
                // Resolution reports to a NullProgressMonitor, not to the caller's monitor, which
                // has already been marked done by the query.
                IStatus result = op.resolveModal(new NullProgressMonitor());
                // Any multi-status also passes this check, whatever its severity.
                if (result.isOK() || result.isMultiStatus()) {
                    ProvisioningUI.getDefaultUI().openInstallWizard(installableUnits, op, null);
                }
            }
        } catch (ProvisionException e) {
            MessageDialog.openError(parentShell, "Installation error",
                                    "There was a problem loading the update site located at " + uri);
        }
    }

    /**
     * Only the first unit of the result is passed to the update operation; with the latest-version
     * query that is the newest unit in range. The operation uses a session built on this service's
     * own agent.
     */
    public void update(String featureId, String version) {
        try {
            IQueryResult<IInstallableUnit> matches = getInstallableUnits(featureId, version,
                                                                         new NullProgressMonitor());
            if (!matches.isEmpty()) {
                IInstallableUnit myIU = matches.iterator().next();
                UpdateOperation op = new UpdateOperation(new ProvisioningSession(provisioningAgent),
                                                         Arrays.asList(myIU));
                IStatus result = op.resolveModal(new NullProgressMonitor());
                if (result.isOK() || result.isMultiStatus()) {
                    ProvisioningUI.getDefaultUI().openUpdateWizard(false, op, null);
                }
            }
        } catch (ProvisionException e) {
            MessageDialog.openError(parentShell, "Installation error",
                                    "There was a problem loading the update site located at " + uri);
        }
    }

    /**
     * Matches a running bundle whose symbolic name equals featureId. For example, with bundle
     * 1.2.0 the result is INSTALLED for "1.1.5" and NEEDS_UPDATE for "1.3". An unparsable version
     * string makes Version.parseVersion throw IllegalArgumentException.
     */
    public InstallationStatus checkInstalled(String featureId, String version) {
        BundleContext bundleContext = UtilsPlugin.getInstance().getBundle().getBundleContext();
        Bundle findBundle = findBundle(bundleContext, featureId);
        if (findBundle == null) {
            return InstallationStatus.NOT_INSTALLED;
        } else {
            Version bundleVersion = findBundle.getVersion();
            if (bundleVersion.compareTo(Version.parseVersion(version)) >= 0) {
                return InstallationStatus.INSTALLED;
            }
            return InstallationStatus.NEEDS_UPDATE;
        }
    }


    /**
     * Linear scan over all bundles in the framework; the first name match wins, and null means no
     * match.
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
     * Queries with version "0.0.0" through the same cache and range rule as the other lookups, and
     * returns true when that query yields any unit.
     */
    public boolean hasFeature(String featureId, IProgressMonitor monitor) throws ProvisionException {
        IQueryResult<IInstallableUnit> installableUnits = getInstallableUnits(featureId, "0.0.0", monitor);
        return !installableUnits.isEmpty();
    }

    /**
     * The monitor is split into 100 ticks: 40 after loading the repository, 50 handed to the
     * query, and 10 at the end. A cache hit reports all 100 at once. done() runs in finally, so
     * the monitor is closed even when loading throws. In that case nothing is cached and the next
     * call tries again.
     */
    private IQueryResult<IInstallableUnit> getInstallableUnits(String featureId, String version,
                                                               IProgressMonitor monitor) throws ProvisionException {
        // A null version becomes the text "null" in the key, so it is cached separately from any
        // real version.
        String key = uri + featureId + version;
        monitor.beginTask("Querying remote repository", 100);
        try {
            if (!cachedResults.containsKey(key)) {
                IMetadataRepository metadataManager = ProvisioningUI.getDefaultUI().loadMetadataRepository(uri, false,
                                                                                                           monitor);
                monitor.worked(40);
                // A null featureId queries every unit on the site. Otherwise the latest query
                // keeps only the highest version of each matching id within the range.
                IQuery<IInstallableUnit> query = featureId != null ? QueryUtil.createLatestQuery(QueryUtil.createIUQuery(featureId,
                                                                                                                         getVersionRange(version)))
                        : QueryUtil.createIUAnyQuery();

                // The query result object itself is cached, and later calls with the same key
                // return that same object.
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

    // Range from the given version (inclusive) up to the next micro version (exclusive).
    private VersionRange getVersionRange(String version) {
        // Remains null when version is null, and the query is then built with no range.
        VersionRange queryVersionRange = null;
        if (version != null) {
            // This is the p2 Version type, which is separate from the OSGi Version used by
            // checkInstalled.
            org.eclipse.equinox.p2.metadata.Version p2Version = org.eclipse.equinox.p2.metadata.Version.parseVersion(version);
            if (p2Version != null) {
                // The upper bound keeps only the first three segments and adds one to the third.
                // For example, "3.5.2.v1" gives the range [3.5.2.v1, 3.5.3), so qualified builds
                // of 3.5.2 newer than the lower bound still match. The casts require the first
                // three segments to be integers.
                org.eclipse.equinox.p2.metadata.Version maxVersion = org.eclipse.equinox.p2.metadata.Version.createOSGi(((Integer) p2Version.getSegment(0)).intValue(),
                                                        ((Integer) p2Version.getSegment(1)).intValue(),
                                                        ((Integer) p2Version.getSegment(2)).intValue() + 1);

                queryVersionRange = new VersionRange(p2Version, true, maxVersion, false);
            }
        }
        return queryVersionRange;
    }

    /**
     * Obtains the agent's metadata repository manager, then registers and loads this site in it.
     */
    private IMetadataRepositoryManager initializeRepository(IProgressMonitor monitor) throws ProvisionException {
        IMetadataRepositoryManager metadataManager = (IMetadataRepositoryManager) provisioningAgent.getService(IMetadataRepositoryManager.SERVICE_NAME);
        metadataManager.addRepository(uri);
        metadataManager.loadRepository(uri, monitor);
        return metadataManager;
    }

    /**
     * The cache is cleared before contacting the site. If the refresh then throws, the next query
     * still reloads rather than serving stale results.
     */
    public void reload(IProgressMonitor monitor) throws ProvisionException {
        cachedResults.clear();
        IMetadataRepositoryManager metadataManager = initializeRepository(monitor);
        metadataManager.refreshRepository(uri, monitor);
    }
}
