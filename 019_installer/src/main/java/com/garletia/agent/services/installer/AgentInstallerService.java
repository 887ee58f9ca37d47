/*
 * Upgrades the agent plugin from an uploaded setup jar. The jar is written into a new temp
 * directory inside the plugins folder, and its nested plugin jar is unzipped there into a
 * subfolder. The current plugin folder is copied into a second temp directory as a backup.
 * updateComponent deletes the backed-up items from the plugins folder and copies the new ones in,
 * and rollBack restores the backup if that fails. Both temp directories are then removed and the
 * runtime is restarted.
 */
package com.garletia.agent.services.installer;

import com.garletia.agent.exception.AgentInstallerException;
import com.garletia.agent.exception.RuntimeRestartException;
import com.garletia.agent.handlers.InternalMessageHandler;
import com.garletia.agent.services.AdministrationService;
import com.garletia.agent.services.ConfigurableAgentService;
import com.garletia.agent.services.InstallerService;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.jar.JarFile;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.mule.runtime.api.exception.MuleException;

@Singleton
@Named(value = "mule.agent.installer.service")
public class AgentInstallerService extends ConfigurableAgentService implements InstallerService {

    private static final Logger LOGGER = LogManager.getLogger();
    /**
     * Names of the uploaded setup jar as stored on disk, the folder the plugin is extracted into,
     * and the entry looked up inside the setup jar.
     */
    public static final String MULE_AGENT_SETUP_JAR = "mule-agent-setup.jar";
    public static final String MULE_AGENT_PLUGIN = "mule-agent-plugin";
    public static final String MULE_AGENT_PLUGIN_JAR = "mule-agent-plugin.jar";

    /**
     * Used only to restart the runtime once the new files are in place.
     */
    @Inject
    private AdministrationService administrationService;

    /**
     * Nothing to start or stop: all work happens inside upgradeAgent.
     */
    @Override
    protected void doStart() throws MuleException {
    }

    @Override
    protected void doStop() throws MuleException {
    }

    @Override
    public List<InternalMessageHandler> getInternalHandlers() {
        // A new empty list on each call, so this service registers no internal message handlers.
        return new ArrayList<>();
    }

    public void upgradeAgent(InputStream binary) {
        if (binary == null) throw new IllegalArgumentException("Request needs to specify a file to install");

        try {
            URL thisJarPath = AgentInstallerService.class.getProtectionDomain().getCodeSource().getLocation();
            // For a code source at a/b/c/agent.jar, pluginsFolder is a and muleAgentPluginFolder
            // is a/b.
            File pluginsFolder = new File(thisJarPath.getPath()).getParentFile().getParentFile().getParentFile();
            File muleAgentPluginFolder = new File(thisJarPath.getPath()).getParentFile().getParentFile();

            // Created inside pluginsFolder, which is also the destination that updateComponent
            // writes into.
            URI tempDirNewAgentVersionPath = createTempDir(pluginsFolder.getPath());
            File tempDirNewAgentVersionFile = new File(tempDirNewAgentVersionPath);
            File file = new File(tempDirNewAgentVersionFile, File.separator + MULE_AGENT_SETUP_JAR);

            FileOutputStream stream = new FileOutputStream(file);

            stream.write(IOUtils.toByteArray(binary));
            stream.close();

            JarFile jarFile = new JarFile(file);
            ZipEntry entry = jarFile.getEntry(MULE_AGENT_PLUGIN_JAR);

            // This IllegalArgumentException is not caught below, so it reaches the caller
            // unwrapped.
            if (entry == null) {
                throw new IllegalArgumentException("Agent could not be upgraded. Invalid file.");
            }

            InputStream zippedAgentEntry = jarFile.getInputStream(entry);

            File newAgent = new File(tempDirNewAgentVersionFile.getPath() + File.separator + MULE_AGENT_PLUGIN);
            newAgent.mkdir();
            unzip(newAgent.getPath(), zippedAgentEntry);

            // updateComponent installs every top-level item in this temp directory, so the setup
            // jar is deleted here to keep it from being installed too.
            file.delete();

            URI tempDirOldAgentVersionPath = createTempDir(pluginsFolder.getPath());
            File tempDirOldAgentVersionFile = new File(tempDirOldAgentVersionPath);
            // The plugin folder is copied as a child, so the backup directory holds one entry with
            // the plugin folder's name; updateComponent uses that name to decide what to delete.
            FileUtils.copyDirectoryToDirectory(muleAgentPluginFolder, tempDirOldAgentVersionFile);

            updateComponent(tempDirOldAgentVersionFile, tempDirNewAgentVersionFile, pluginsFolder.getPath());

            // Removal failures are only logged, so the restart still runs.
            removeTempDir(tempDirNewAgentVersionPath);
            removeTempDir(tempDirOldAgentVersionPath);
            administrationService.restartRuntime();
        } catch (IOException e) {
            // This also catches the bare IOException thrown by createTempDir.
            throw new AgentInstallerException("Agent could not be upgraded.", e);
        } catch (RuntimeRestartException e) {
            throw new AgentInstallerException("There was an error restarting the server.", e);
        }
    }

    /**
     * Works in two passes, removal then copy, and any IOException in either pass triggers rollBack
     * before an AgentInstallerException is thrown.
     */
    private void updateComponent(File tempDirOldComponentFile, File tempDirNewComponentFile, String destPath)
            throws IOException {
        try {
            File[] oldFiles = tempDirOldComponentFile.listFiles();

            if (oldFiles != null) {
                for (File file : oldFiles) {
                    File oldJar = new File(destPath + File.separator + file.getName());
                    // forceDelete throws if the target is missing, which sends the flow to
                    // rollBack.
                    FileUtils.forceDelete(oldJar);
                }
            }

            File[] newFiles = tempDirNewComponentFile.listFiles();

            if (newFiles != null) {
                for (File file : newFiles) {
                    File dest = new File(destPath);
                    if (file.isDirectory()) {
                        FileUtils.copyDirectoryToDirectory(file, dest);
                    } else {
                        FileUtils.copyFileToDirectory(file, dest);
                    }
                }
            }
        } catch (IOException e) {
            rollBack(tempDirOldComponentFile, tempDirNewComponentFile, destPath);
            throw new AgentInstallerException("Could not install component.", e.getCause());
        }
    }

    /**
     * Deletes whatever new items may already be in destPath, then moves the backup items back in.
     * Because they are moved, the backup directory is emptied.
     */
    private void rollBack(File tempDirOldComponentFile, File tempDirNewComponentFile, String destPath)
            throws IOException {
        try {
            File[] newFiles = tempDirNewComponentFile.listFiles();

            if (newFiles != null) {
                for (File file : newFiles) {
                    File installedJar = new File(destPath, file.getName());
                    FileUtils.deleteQuietly(installedJar);
                }
            }

            File[] oldFiles = tempDirOldComponentFile.listFiles();

            if (oldFiles != null) {
                for (File file : oldFiles) {
                    Files.move(file.toPath(), Paths.get(destPath, file.getName()));
                }
            }
        } catch (IOException e) {
            throw new AgentInstallerException("Could not install component. System may be in an inconsistent state.",
                    e.getCause());
        }
    }

    /**
     * Reads the stream to its end and throws on the first entry whose name has a root, or whose
     * normalized form starts with "..". For example, "lib/../../x" normalizes to "../x" and is
     * rejected, while "lib/../x" becomes "x" and passes.
     */
    public static void verifyZipFilePaths(InputStream binary) throws IOException {
        ZipInputStream zis = new ZipInputStream(binary);
        ZipEntry entry;

        while ((entry = zis.getNextEntry()) != null) {
            Path namePath = Paths.get(entry.getName());

            if (namePath.getRoot() != null) {
                throw new AgentInstallerException("Absolute paths are not allowed: " + namePath.toString());
            }

            if (namePath.normalize().toString().startsWith("..")) {
                throw new AgentInstallerException("External paths are not allowed: " + namePath.toString());
            }
        }
    }

    private void unzip(String destinationPath, InputStream binary) {
        try {
            // The stream is read once so its entries can be checked and then extracted
            byte[] content = IOUtils.toByteArray(binary);
            // The check runs over every entry before any entry is written.
            verifyZipFilePaths(new ByteArrayInputStream(content));

            // One size for both the read chunk and the output buffer.
            int BUFFER = 2048;
            ZipInputStream zis = new ZipInputStream(new ByteArrayInputStream(content));
            ZipEntry entry;

            while ((entry = zis.getNextEntry()) != null) {
                String destinationFile = destinationPath + File.separator + entry.getName();
                // Directory entries get a single-level mkdir. A file entry's parent folder must
                // already exist, for example from an earlier directory entry, otherwise
                // FileOutputStream fails and the error is wrapped below.
                if (!entry.isDirectory()) {
                    int count;
                    byte data[] = new byte[BUFFER];

                    FileOutputStream fos = new FileOutputStream(destinationFile);
                    BufferedOutputStream dest = new BufferedOutputStream(fos, BUFFER);

                    while ((count = zis.read(data, 0, BUFFER)) != -1) {
                        dest.write(data, 0, count);
                    }

                    dest.flush();
                    dest.close();
                } else {
                    File dir = new File(destinationFile);
                    dir.mkdir();
                }
            }

            zis.close();
        } catch (IOException e) {
            throw new AgentInstallerException("Could not unzip file.", e.getCause());
        }
    }

    /**
     * The new directory gets the prefix "component-" and is made readable, writable and executable
     * for all users, not just the owner. Any failure is logged and rethrown as a bare IOException.
     */
    private URI createTempDir(String destPath) throws IOException {
        try {
            Path path = Paths.get(destPath);
            URI uri = Files.createTempDirectory(path, "component-").toUri();
            File dir = new File(uri);
            dir.setReadable(true, false);
            dir.setWritable(true, false);
            dir.setExecutable(true, false);
            return uri;
        } catch (Exception e) {
            LOGGER.error("Could not create temporary directory for component. Exception was: " + e.getMessage());
            throw new IOException();
        }
    }

    /**
     * Empties the directory and then deletes it. Errors are logged, not thrown.
     */
    private void removeTempDir(URI path) {
        try {
            FileUtils.cleanDirectory(new File(path));
            Files.deleteIfExists(Paths.get(path));
        } catch (Exception e) {
            LOGGER.error("Could not remove temporary directory of component. Exception was: " + e.getMessage());
        }
    }
}
