/*
 * Installs a debugger plugin bundled with this tooling plugin into a Mule server's plugin folder
 * when its version is newer than the debugger already there, and restores the old one on
 * uninstall. isSatisfied locates the target file, scans that file's folder for any entry whose
 * name contains "debugger", and reads that entry's version from a jar or from an exploded folder's
 * META-INF/maven. It then compares that version with bundledFileVersion. That scan is the only
 * place that sets currentDebugger, so the old debugger is moved aside by installContribution only
 * if isSatisfied ran first on the same instance. The old debugger goes to a staging folder beside
 * the plugin folder, and uninstallContribution moves the first staged debugger back.
 */
package org.mule.tooling.core.runtime.internal;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.Collections;
import java.util.Optional;
import java.util.Properties;
import java.util.jar.JarFile;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.maven.model.building.ModelBuildingException;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IPath;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.m2.internal.MavenCore;
import org.mule.tooling.core.runtime.server.InstallationContribution;
import org.mule.tooling.core.runtime.server.MuleServerContext;
import org.mule.tooling.core.utils.VersionComparator;
import org.mule.tooling.osgi.services.ServicesRegistry;
import org.mule.tooling.osgi.services.maven.MavenJarFileInspector;
import org.mule.tooling.osgi.services.maven.MavenJarFileInspectorService;
import org.mule.tooling.utils.extensionpoint.ExtensionAttribute;
import org.mule.tooling.utils.extensionpoint.ExtensionPoint;
import org.osgi.framework.Version;

@ExtensionPoint
(extensionPointId = "org.mule.tooling.core.installationContribution", elementName = "overrideDebugger")
public class OverrideDebuggerInServer extends BaseInstallationContributionExtension implements InstallationContribution {

    // Matched as a substring, so every file or folder whose name contains it counts as a debugger.
    private static final String DEBUGGER = "debugger";
    private static final String SERVER_PLUGINS_STAGING = "server-plugins-staging";

    @ExtensionAttribute
    private String target;
    @ExtensionAttribute
    private String sourceFile;
    @ExtensionAttribute
    private String bundledFileVersion;

    // Kept between calls: shouldOverride fills both fields, doOverride reads currentDebugger and
    // overwrites currentDebuggerVersion.
    private String currentDebuggerVersion;
    private File currentDebugger;

    public String getTarget() {
        return target;
    }

    public void setTarget(String target) {
        this.target = target;
    }

    public String getSourceFile() {
        return sourceFile;
    }

    public void setSourceFile(String sourceFile) {
        this.sourceFile = sourceFile;
    }

    public String getDebuggerVersion() {
        return currentDebuggerVersion;
    }

    public String getBundledFileVersion() {
        return bundledFileVersion;
    }

    public void setBundledFileVersion(String bundledFileVersion) {
        this.bundledFileVersion = bundledFileVersion;
    }

    @Override
    public boolean isSatisfied(MuleServerContext context) {
        File defaultDebugger = getDefaultDebugger(context);
        try {
            // Satisfied means no override is needed; a read failure counts as unsatisfied, so an
            // install is attempted.
            return !shouldOverride(defaultDebugger);
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    public boolean installContribution(MuleServerContext context) {
        File defaultDebugger = getDefaultDebugger(context);
        try {
            doOverride(defaultDebugger);
            return true;
        } catch (IOException e) {
            MuleCorePlugin.logError("There was a problem installing the debugger server", e);
            return false;
        }
    }

    private File getDefaultDebugger(MuleServerContext context) {
        // When target resolves to a folder, the source file's name is appended; callers only ever
        // use the parent of the result, so it acts as a locator for the plugin folder.
        Path resolve = context.resolveAgainstRoot(target);
        File targetFile = resolve.toFile();
        if (Files.isDirectory(resolve)) {
            IPath targetFilePath = org.eclipse.core.runtime.Path.fromOSString(getSourceFile());
            File source = targetFilePath.toFile();
            targetFile = new File(targetFile, source.getName());
        }
        return targetFile;
    }

    private boolean shouldOverride(File defaultDebugger) throws IOException {
        // Only the first match is used, and listFiles gives no ordering guarantee when several
        // names match.
        File[] files = defaultDebugger.getParentFile()
                .listFiles((File d, String name) -> name.contains(DEBUGGER));
        if (files != null && files.length > 0) {
            currentDebugger = files[0];
            setCurrentDebuggerVersion(currentDebugger);
        }
        VersionComparator versionComparator = VersionComparator.forVersion(bundledFileVersion);
        // Override is skipped only when a current version was read and the comparison returns zero
        // or less; with no debugger found the version stays empty and the bundled file is always
        // installed.
        if(!StringUtils.isEmpty(currentDebuggerVersion) && versionComparator.compareVersionTo(currentDebuggerVersion) <= 0)
            return false;
        return true;
    }

    private void doOverride(File defaultDebugger) throws IOException {
        // Recorded before copying, so getDebuggerVersion reports the bundled version even when the
        // copy then fails.
        currentDebuggerVersion = bundledFileVersion;
        // Moving the old debugger out first leaves the freshly copied file as the only match for
        // later scans.
        if(currentDebugger != null)
          moveDebuggerToStaging(currentDebugger);
        // Passing the folder makes copyFile take the branch that appends the source file's name.
        copyFile(defaultDebugger.getParentFile());
    }

    private void copyFile(File file) throws IOException {
        File targetFile = file;
        IPath targetFilePath = org.eclipse.core.runtime.Path.fromOSString(getSourceFile());
        if (file.isDirectory()) {
            // The last path segment names the copy; a source of "a/b/x.jar" is written as "x.jar"
            // inside the folder.
            targetFile = new File(file, targetFilePath.segment(targetFilePath.segmentCount() - 1));
        }
        targetFile.getParentFile().mkdirs();
        // The stream is read from this plugin's bundle at the source path, with no path-variable
        // substitution.
        try (InputStream stream = FileLocator.openStream(getBundle(), targetFilePath, false)) {
            FileUtils.copyInputStreamToFile(stream, targetFile);
        }
    }

    private void setCurrentDebuggerVersion(File debugger) throws IOException {
        // An exploded debugger carries its version in Maven metadata; a packaged one is read
        // through the jar inspector.
        if(debugger.isDirectory())
        {
            setDebuggerVersionFromDirectory(debugger);
        }
        else
        {
           setDebuggerVersionFromJar(debugger);
        }
    }

    private void setDebuggerVersionFromDirectory(File debuggerDirectory) {
        File debuggerMavenFolder = new File(debuggerDirectory, "META-INF/maven");
        try {
            if(debuggerMavenFolder.exists())
            {
               // Whichever file the walk meets first is parsed as a Maven model; on any failure
               // the error is logged and currentDebuggerVersion keeps its previous value.
               Files.walkFileTree(debuggerMavenFolder.toPath(), new SimpleFileVisitor<Path>() {

                   @Override
                   public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) throws IOException {
                       try {
                           currentDebuggerVersion = MavenCore.getMavenModelReader()
                                   .readModel(file.toFile(), Collections.emptyList(), new Properties()).getEffectiveModel()
                                   .getVersion();
                       } catch (ModelBuildingException e) {
                           MuleCorePlugin.logError("There was a problem retrieving the debugger version", e);
                       }
                       // The walk stops after the first file whether or not parsing succeeded.
                       return FileVisitResult.TERMINATE;
                   }
                 
               });
            }
        } catch (IOException e) {
            MuleCorePlugin.logError("There was a problem retrieving the debugger version", e);
        }
    }

    private void setDebuggerVersionFromJar(File debuggerJar) {
        // The jar is closed by try-with-resources once the inspector has returned the version.
        try (JarFile jarFile = new JarFile(debuggerJar)) {
        MavenJarFileInspectorService mavenJarInspectorService = ServicesRegistry.get().getMavenJarInspectorService();
        MavenJarFileInspector inspector = mavenJarInspectorService.getInspector(jarFile);
        currentDebuggerVersion = inspector.getVersion();
         } catch (IOException e) {
            MuleCorePlugin.logError("There was a problem retrieving the debugger version", e);
        }
        
    }

    private boolean moveDebuggerToStaging(File debugger) {
        // The debugger's grandparent is the folder holding the plugin folder, so staging sits next
        // to it; the staging folder is created if missing.
        File muleFolder = debugger.getParentFile().getParentFile();
            try {
                FileUtils.moveToDirectory(debugger, new File(muleFolder, SERVER_PLUGINS_STAGING), true);
                return true;
            } catch (IOException e) {
                return false;
            }
    }

    private Optional<File> getDebuggerFromStaging(File muleFolder) {
        File staging = new File(muleFolder, SERVER_PLUGINS_STAGING);
        File[] files = staging.listFiles((File d, String name) -> name.contains(DEBUGGER));
        if (files != null && files.length > 0) {
            return Optional.of(files[0]);
        }
        return Optional.empty();
    }

    @Override
    public boolean uninstallContribution(MuleServerContext context) {
        // Here target is taken as the plugin folder itself, so its parent is the same folder
        // moveDebuggerToStaging used.
        File serverPlugins = context.resolveAgainstRoot(target).toFile();
        Optional<File> stagedDebugger = getDebuggerFromStaging(serverPlugins.getParentFile());
        if (!stagedDebugger.isPresent()) {
            // Nothing staged means nothing to restore, which counts as success.
            return true;
        }
            try {
                FileUtils.moveToDirectory(stagedDebugger.get(), serverPlugins, true);
                return true;
            } catch (IOException e) {
                return false;
            }   
    }

    @Override
    public InstallationContribution getContribution() {
        return this;
    }

    @Override
    public String toString() {
        return "OverrideDebuggerInServer [targetFile=" + target + ", sourceFile=" + sourceFile + "]";
    }

    @Override
    public boolean applies(MuleServerContext context) {
        // Applies only when the declared target runtime matches both the server's version and its
        // enterprise flag.
        return getTargetRuntime().matches(Version.parseVersion(context.getVersion()), context.isEnterprise());
    }

}
