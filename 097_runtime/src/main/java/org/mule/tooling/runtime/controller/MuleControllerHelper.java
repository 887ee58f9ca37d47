package org.mule.tooling.runtime.controller;

import com.google.common.collect.Range;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.Writer;
import java.net.URL;
import java.nio.file.FileAlreadyExistsException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.apache.commons.configuration2.PropertiesConfiguration;
import org.apache.commons.configuration2.ex.ConfigurationException;
import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang3.StringEscapeUtils;
import org.awaitility.Awaitility;
import org.awaitility.core.ConditionTimeoutException;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.preference.IPreferenceStore;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.deployer.DeploymentHelper;
import org.mule.tooling.core.io.MuleResourceUtils;
import org.mule.tooling.core.m2.MavenConfiguration;
import org.mule.tooling.core.m2.internal.MavenCore;
import org.mule.tooling.ui.MuleUIPlugin;
import org.mule.tooling.utils.OsDetect;
import org.mule.tooling.utils.UtilsPlugin;
import org.osgi.framework.Bundle;

/**
 * Helper methods to be accessed from {@link MuleController }
 */
public class MuleControllerHelper {

    private static final String JAVA_BINARY_OTHER = "java";
    private static final String JAVA_BINARY_WINDOWS = "javaw.exe";

    private static final String JDK_FOLDER_BIN = "bin";
    private static final String JDK_FOLDER_JRE = "jre";

    private static final String IGNORE_ARTIFACT_DESCRIPTOR_REPOSITORIES = "ignore_artifact_descriptor_repositories";
    private static final String OFFLINE_MODE = "offline_mode";

    public static final String WRAPPER_JAVA_COMMAND = "wrapper.java.command";
    public static final String WRAPPER_JAVA_ADDITIONAL = "wrapper.java.additional.";
    /**
     * Slot 7 is the one the wrapper template uses for MaxMetaspaceSize.
     */
    private static final String WRAPPER_JAVA_ADDITIONAL_MAX_METASPACE = WRAPPER_JAVA_ADDITIONAL + "7";
    private static final String MAX_METASPACE = "-XX:MaxMetaspaceSize";
    private static final String MAX_METASPACE_DEFAULT = "1g";
    public static final Integer WRAPPER_JAVA_ADDITIONAL_DEFAULT_NUMBER = 99;
    /**
     * Slot numbers in this range are skipped when extra JVM arguments are appended.
     */
    public static final Range<Integer> WRAPPER_JAVA_ADDITIONAL_RESERVED = Range.closed(120, 125);
    public static final String WRAPPER_JAVA_PIDFILE = "wrapper.java.pidfile";
    public static final String WRAPPER_JAVA_MAXMEMORY = "wrapper.java.maxmemory";
    public static final String WRAPPER_JAVA_INITMEMORY = "wrapper.java.initmemory";
    public static final String WRAPPER_DISABLE_RESTARTS = "wrapper.disable_restarts";
    public static final String WRAPPER_CONSOLE_FLUSH = "wrapper.console.flush";

    public static final String WRAPPER_ANCHORFILE = "wrapper.anchorfile";
    public static final String WRAPPER_PIDFILE = "wrapper.pidfile";

    private static final String TOOLING_CLIENT_BUNDLE_ID = "org.mule.tooling.client";
    public static final String TOOLING_CLIENT_INIT_MEMORY = "toolingClient.initMemory";
    public static final int TOOLING_CLIENT_INIT_MEMORY_DEFAULT = 512;

    // VM arguments property
    public static final String ADDITIONAL_ARGS_PROP = "org.mule.tooling.runtime.args";

    // FIPS-related constants
    private static final String FIPS_DEPENDENCIES_BUNDLE = "org.mule.tooling.fips.dependencies";
    private static final String FIPS_BUNDLE_JDK_PREFIX = "org.mule.tooling.jdk.";
    private static final String LIB_FOLDER = "lib";
    private static final String BOOT_FOLDER = "boot";

    // FIPS security files
    private static final String SECURITY_FOLDER = "conf/security";
    private static final String SECURITY_FILE_ORIGINAL = "java.security";
    private static final String FIPS_SECURITY_FILE_FIPS = "java.fips.security";
    private static final String TRUSTSTORE_ORIGINAL = "cacerts";
    private static final String FIPS_TRUSTSTORE_BCFKS = "cacerts.bcfks";
    private static final String[] FIPS_JAR_FILES = {
            "bc-fips.jar",
            "bcpkix-fips.jar",
            "bctls-fips.jar",
            "bcutil-fips.jar"
    };

    // FIPS provider specifications
    private static final String FIPS_PROVIDER_BCFIPS = "org.bouncycastle.jcajce.provider.BouncyCastleFipsProvider";
    private static final String FIPS_PROVIDER_JSSE = "org.bouncycastle.jsse.provider.BouncyCastleJsseProvider fips:BCFIPS";

    // FIPS VM Arguments
    private static final String FIPS_VM_ARG_BCFKS_KEYSTORE = "-Dmule.keystore.type=BCFKS";
    private static final String FIPS_VM_ARG_APPROVED_ONLY = "-Dorg.bouncycastle.fips.approved_only=true";
    private static final String FIPS_VM_ARG_SECURITY_MODEL = "-Dmule.security.model=fips140-2";
    private static final String FIPS_VM_ARG_TRUSTSTORE = "-Djavax.net.ssl.trustStore=";
    private static final String FIPS_VM_ARG_TRUSTSTORE_TYPE = "-Djavax.net.ssl.trustStoreType=BCFKS";
    /**
     * The doubled '=' makes the given file replace the JDK's java.security outright rather than
     * amend it. The generated file therefore has to carry every setting the runtime still needs,
     * not just the provider lines.
     */
    private static final String FIPS_VM_ARG_SECURITY_PROPERTIES = "-Djava.security.properties==";
    private static final String FIPS_VM_ARG_MODULE_OPENS =
            "--add-opens=java.base/sun.security.provider=org.bouncycastle.fips.core";
    private static final String FIPS_VM_ARG_BC_DEBUG = "-Dorg.bouncycastle.fips.debug=true";

    // Platform-specific path suffixes
    private static final String MACOS_JDK_PATH_SUFFIX = "/Contents/Home/conf/security";
    private static final String WINDOWS_JDK_PATH_SUFFIX = "/conf/security";
    private static final String BUNDLE_LOCATION_PREFIX = "reference:file:";
    private static final String ECLIPSE_HOME_PROPERTY = "eclipse.home.location";

    private static final String USER_REPOSITORY_KEY = "user_repository";
    private static final String USER_SETTINGS_KEY = "user_settings";
    private static final String SETTINGS_SECURITY = "settings_security";
    private static final String GLOBAL_SETTINGS_KEY = "global_settings";

    
    public static final String WRAPPER_ANCHOR_FILENAME = ".wrapper.anchor";
    public static final String MULE_EE_PID_FILENAME = ".mule_ee.pid";
    public static final String MULE_EE_JAVA_PID_FILENAME = ".mule_ee.java.pid";

    private static final String MULE_APP_PID_FILENAME = ".%MULE_APP%.pid";
    private static final String MULE_APP_JAVA_PID_FILENAME = ".%MULE_APP%.java.pid";

    private static final FilenameFilter MULE_FILENAME_FILTER = new MuleFilenameFilter();

    private MuleAgentConfigurer agentConfigurer;

    public MuleControllerHelper() {
        this.agentConfigurer = new MuleAgentConfigurer();
    }

    /**
     * Wait for the instance to be available
     * 
     * @param pathHelper for the instance
     * 
     * @throws MuleControllerException
     */
    public void waitUntilInstanceIsAvailable(MulePathHelper pathHelper,
            MuleInstanceConfiguration configuration)
            throws MuleControllerException {
        List<Path> pathsToCheck = new ArrayList<Path>();

        pathsToCheck.addAll(pathHelper.getWrapperAnchorFile());
        pathsToCheck.addAll(pathHelper.getMuleJavaPid());
        pathsToCheck.addAll(pathHelper.getWrapperPid());
        pathsToCheck.add(pathHelper.getInstanceLock());

        boolean areAllProcessesDone = areAllProcessesDone(pathHelper, pathsToCheck, configuration);

        // Files are deleted whether or not the wait succeeded, so the next start never sees stale
        // pid, anchor or lock files. The throw comes only after this cleanup.
        deleteFilesForNextRun(pathHelper, pathsToCheck);

        // The Awaitility timeout exception is thrown here, not MuleControllerException.
        if (!areAllProcessesDone) {
            throw new ConditionTimeoutException("Pid and anchor files were not deleted on time");
        }
    }

    
    public void prepareFilesAndFolders(MulePathHelper pathHelper, MuleInstanceConfiguration configuration)
            throws IOException {
        // Copy FIPS JARs from plugin if FIPS support is enabled
        IPreferenceStore preferenceStore = MuleUIPlugin.getDefault().getPreferenceStore();
        boolean fipsEnabled = preferenceStore.getBoolean("enable_fips_support");
        // Runs before the script permission step and before any folder is cleaned.
        if (fipsEnabled) {
            copyFipsJarsToLibBoot(pathHelper);
        }

        ensureScriptsAreExecutable(pathHelper);

        // Apps is emptied and then recreated. For a non-tooling instance, staging artifacts are
        // then copied into it, so only those remain. Domains are not cleaned.
        MuleResourceUtils.cleanDirectory(pathHelper.getAppsPath());
        initializeDefaultDomain(pathHelper);
        initializeAppsFolder(pathHelper);

        // Tooling instances start with empty logs and tooling folders and get no staging
        // artifacts.
        if (configuration.isToolingInstance()) {
            MuleResourceUtils.cleanDirectory(pathHelper.getLogsPath());
            MuleResourceUtils.cleanDirectory(pathHelper.getToolingPath());
        } else {
            deployStagingArtifacts(pathHelper);
        }
    }

    /**
     * Copies FIPS JAR files from the org.mule.tooling.fips.dependencies plugin to the Mule home's lib/boot. This is called when FIPS
     * support is enabled in preferences. Only copies if files don't already exist to avoid unnecessary I/O.
     *
     * @param pathHelper for the Mule distribution
     */
    private void copyFipsJarsToLibBoot(MulePathHelper pathHelper) throws IOException {
        Path libBootDir = pathHelper.getMuleHomePath().resolve(LIB_FOLDER).resolve(BOOT_FOLDER);

        // Get the FIPS dependencies plugin bundle
        Bundle fipsBundle = Platform.getBundle(FIPS_DEPENDENCIES_BUNDLE);
        // Without the dependencies bundle the copy is skipped with no error, even with FIPS
        // enabled.
        if (fipsBundle == null) {
            System.out.println("org.mule.tooling.fips.dependencies plugin not found. Skipping FIPS JAR copy.");
            return;
        }

        // Copy each FIPS JAR file from the plugin
        for (String jarName : FIPS_JAR_FILES) {
            try {
                // Get the JAR file from the plugin's lib folder
                URL jarUrl = fipsBundle.getEntry("lib/" + jarName);

                if (jarUrl != null) {
                    Path targetFile = libBootDir.resolve(jarName);

                    try (InputStream inputStream = jarUrl.openStream()) {
                        try {
                            Files.copy(inputStream, targetFile);
                        } catch (FileAlreadyExistsException e) {
                            System.out.println("Target file already exists. Skipping copy operation.");
                        }
                    }

                    System.out.println("Copied FIPS JAR from plugin: " + jarName + " to " + targetFile);
                } else {
                    System.out.println("FIPS JAR not found in plugin: " + jarName);
                }
            } catch (IOException e) {
                throw new IOException("Failed to copy FIPS JAR from plugin: " + jarName, e);
            }
        }
    }

    /**
     * Generates necessary configuration files for the Mule instance
     *
     * @param pathHelper         for the instance
     * @param configuration      of the instance
     * @param agentPort          of the instance
     * @param studioLockFileName lock file name used by studio
     * @param muleLockFileName   lock file name used by the Mule instance
     */
    public void configureInstance(MulePathHelper pathHelper,
            MuleInstanceConfiguration configuration, Integer agentPort, String studioLockFileName,
            String muleLockFileName) {
        initializeWrapperConfig(pathHelper, configuration);

        initializeMuleConfig(pathHelper);

        agentConfigurer.initializeAgentConfig(pathHelper.getAgentFile(), agentPort, studioLockFileName,
                muleLockFileName);
    }

    private void initializeWrapperConfig(MulePathHelper pathHelper,
            MuleInstanceConfiguration configuration) {
        try {
            // Read the wrapperConfFileTemplate template
            try (Reader wrapperConfFileTemplateReader = Files.newBufferedReader(pathHelper
                    .getWrapperConfFileTemplate());
                    Writer wrapperConfWriter = Files.newBufferedWriter(pathHelper.getWrapperConfFile())) {
                PropertiesConfiguration propertiesConfiguration = new PropertiesConfiguration();
                // Loading through the layout keeps the template's comments and key order, so save
                // writes them back around the changed values.
                propertiesConfiguration.getLayout().load(propertiesConfiguration, wrapperConfFileTemplateReader);

                final String javaHome = configuration.getJavaHome();

                Map<String, Object> confOverrideProperties =
                        getWrapperConfOverrideProperties(pathHelper, configuration, javaHome);

                confOverrideProperties
                        .forEach((key, value) -> propertiesConfiguration.setProperty(key, value));

                // Add on out of memory error.
                putJavaAdditionalProperty(propertiesConfiguration, "-XX:OnOutOfMemoryError=" +
                        (OsDetect.isWindows() ? "\"taskkill /F /PID %p\""
                                : "\"" + pathHelper.getBinPath().resolve("kill.sh") + "\" %p"));

                // Any user VM argument containing MaxMetaspaceSize is taken whole, for example
                // "-XX:MaxMetaspaceSize=512m". Only when there is none is
                // "-XX:MaxMetaspaceSize=1g" used.
                String maxMetaspace = configuration.getVmArguments().stream()
                        .filter(vmarg -> vmarg.contains(MAX_METASPACE)).findFirst()
                        .orElse(MAX_METASPACE + "=" + MAX_METASPACE_DEFAULT);

                // Slot 7 is the template's own metaspace entry. When it holds the flag it is
                // overwritten in place, so the JVM never gets two MaxMetaspaceSize options.
                // Otherwise the value goes into a free slot.
                if (propertiesConfiguration
                        .getString(WRAPPER_JAVA_ADDITIONAL_MAX_METASPACE, "").contains(MAX_METASPACE)) {
                    propertiesConfiguration.setProperty(WRAPPER_JAVA_ADDITIONAL_MAX_METASPACE,
                            maxMetaspace);
                } else {
                    // Add additional JVM args
                    putJavaAdditionalProperty(propertiesConfiguration, maxMetaspace);
                }

                propertiesConfiguration.getLayout().save(propertiesConfiguration, wrapperConfWriter);
            }
        } catch (IOException | ConfigurationException e) {
            throw new MuleControllerException("Error while initializing wrapper conf...", e);
        }
    }

    private Map<String, Object> getWrapperConfOverrideProperties(MulePathHelper pathHelper,
            MuleInstanceConfiguration configuration, final String javaHome) {
        // Insertion order is kept so that keys absent from the template are set in a fixed order.
        Map<String, Object> properties = new LinkedHashMap<>();
        properties.put(WRAPPER_JAVA_COMMAND, getJavaCommand(javaHome));
        // Stored with the %MULE_APP% placeholder as it stands.
        properties.put(WRAPPER_PIDFILE, MULE_APP_PID_FILENAME);
        properties.put(WRAPPER_ANCHORFILE, WRAPPER_ANCHOR_FILENAME);
        // Written as "TRUE".
        properties.put(WRAPPER_CONSOLE_FLUSH, Boolean.TRUE.toString().toUpperCase());
        properties.put(WRAPPER_DISABLE_RESTARTS, Boolean.TRUE.toString().toUpperCase());

        if (configuration.isToolingInstance()) {
            final int value = Platform.getPreferencesService().getInt(TOOLING_CLIENT_BUNDLE_ID,
                    TOOLING_CLIENT_INIT_MEMORY, TOOLING_CLIENT_INIT_MEMORY_DEFAULT, null);
            properties.put(WRAPPER_JAVA_INITMEMORY, value);
        }

        List<String> vmArguments = configuration.getVmArguments();
        // A user -Xms or -Xmx sets the matching wrapper memory property to 0. This loop runs after
        // the tooling block so that a user -Xms overrides the tooling init memory put above; keep
        // that order.
        for (String vmArgument : vmArguments) {
            if (vmArgument.startsWith("-Xms")) {
                properties.put(WRAPPER_JAVA_INITMEMORY, 0);
            } else if (vmArgument.startsWith("-Xmx")) {
                properties.put(WRAPPER_JAVA_MAXMEMORY, 0);
            }
        }

        properties.put(WRAPPER_JAVA_PIDFILE, MULE_APP_JAVA_PID_FILENAME);

        return properties;
    }

    private void putJavaAdditionalProperty(PropertiesConfiguration propertiesConfiguration, String value) {
        String key;
        Integer number = WRAPPER_JAVA_ADDITIONAL_DEFAULT_NUMBER;

        // Finds the first free wrapper.java.additional.N slot from 99 upward and appends the value
        // there. Keys already in the template are never overwritten, and each call takes a new
        // slot.
        do {
            key = WRAPPER_JAVA_ADDITIONAL + number;
            number++;

            // The number is tested after it is incremented, so the key just built is never a
            // reserved one. Example: key ...119 is built, number becomes 120, falls in 120-125 and
            // jumps to 126, so the next key tried is ...126 and keys 120 to 125 are never
            // generated.
            if (WRAPPER_JAVA_ADDITIONAL_RESERVED.contains(number)) {
                number = WRAPPER_JAVA_ADDITIONAL_RESERVED.upperEndpoint() + 1; // Increase by one to exit out of the
                                                                                // reserved range
            }

        } while (propertiesConfiguration.containsKey(key));

        propertiesConfiguration.addProperty(key, value);
    }

    private static String getJavaCommand(String javaHomeProperty) {
        File javaHome = new File(javaHomeProperty);

        // Only when running on a JDK can a "jre" home be lifted to its parent.
        if (UtilsPlugin.isRunningJdk()) {
            javaHome = resolveJdkHomeDirectory(javaHome);
        }

        return getJavaBinaryFromHome(javaHome).getAbsolutePath();
    }

    private static File resolveJdkHomeDirectory(File javaHome) {
        // Check whether we're running a JRE configured directly on the JDK Home directory
        if (JDK_FOLDER_JRE.equals(javaHome.getName())) {
            File parentFile = javaHome.getParentFile();
            File potentialJavaBinary = getJavaBinaryFromHome(parentFile);
            if (potentialJavaBinary.exists() && potentialJavaBinary.canExecute()) {
                // We're running JDK8, so we default to the JDK home directory, which is the parent
                javaHome = parentFile;
            }
        }
        return javaHome;
    }

    private static File getJavaBinaryFromHome(File javaHome) {
        return javaHome.toPath()
                .resolve(JDK_FOLDER_BIN)
                .resolve(getJavaProgramName())
                .toFile();
    }

    private static String getJavaProgramName() {
        // On Windows, javaw.exe is used.
        return OsDetect.isWindows() ? JAVA_BINARY_WINDOWS : JAVA_BINARY_OTHER;
    }

    private void initializeMuleConfig(MulePathHelper pathHelper) {
        try {
            MavenConfiguration mavenConfiguration = MavenConfiguration.instance();
            Optional<String> userSettings = mavenConfiguration.getUserSettingsPath();
            Optional<String> securitySettings = mavenConfiguration.getSettingsSecurityPath();
            Optional<String> globalSettings = mavenConfiguration.getGlobalSettingsPath();
            String userRepository = mavenConfiguration.getLocalRepositoryPath();
            try (Reader templateReader = new FileReader(pathHelper.getMuleConfigFileTemplate().toFile());
                    Writer targetWriter = Files.newBufferedWriter(pathHelper.getMuleConfigFile());) {
                // Keys and values alternate and each pair must be added together. Absent Maven
                // settings add no key at all, so the template has to cope with missing keys.
                List<Object> contextKeyValues = new LinkedList<>();
                contextKeyValues.add(USER_REPOSITORY_KEY);
                // Paths are JSON-escaped, so backslashes in Windows paths come out doubled. The
                // two boolean flags are passed as values, unescaped.
                contextKeyValues.add(StringEscapeUtils.escapeJson(userRepository));
                userSettings.ifPresent(file -> {
                    contextKeyValues.add(USER_SETTINGS_KEY);
                    contextKeyValues.add(StringEscapeUtils.escapeJson(file));
                });
                securitySettings.ifPresent(file -> {
                    contextKeyValues.add(SETTINGS_SECURITY);
                    contextKeyValues.add(StringEscapeUtils.escapeJson(file));
                });
                globalSettings.ifPresent(file -> {
                    contextKeyValues.add(GLOBAL_SETTINGS_KEY);
                    contextKeyValues.add(StringEscapeUtils.escapeJson(file));
                });

                contextKeyValues.add(IGNORE_ARTIFACT_DESCRIPTOR_REPOSITORIES);
                contextKeyValues.add(MavenCore.isIgnoringProjectRepositories());

                contextKeyValues.add(OFFLINE_MODE);
                contextKeyValues.add(MavenCore.isOfflineMode());

                MuleResourceUtils.executeVelocityTemplate(MuleControllerHelper.class.getClassLoader(),
                        templateReader, targetWriter, contextKeyValues.toArray());
            }
        } catch (IOException e) {
            throw new MuleControllerException("Error while initializing mule config...", e);
        }
    }

    private void initializeDefaultDomain(MulePathHelper pathHelper) throws IOException {
        Path defaultDomainPath = pathHelper.getDefaultDomainPath();
        createIfDoesntExists(defaultDomainPath);
    }

    public static void initializeAppsFolder(MulePathHelper pathHelper) throws IOException {
        Path appsPath = pathHelper.getAppsPath();
        createIfDoesntExists(appsPath);
    }

    private static void createIfDoesntExists(Path appsPath) throws IOException {
        if (!Files.exists(appsPath)) {
            Files.createDirectories(appsPath);
        }
    }

    private void ensureScriptsAreExecutable(MulePathHelper pathHelper) {
        File binDir = pathHelper.getBinPath().toFile();

        // Only bin files that pass the filter are touched. Every file in lib/boot/exec is made
        // executable.
        for (File currentFile : binDir.listFiles(MULE_FILENAME_FILTER)) {
            ensureScriptIsExecutable(currentFile);
        }

        File libBootExecDir = pathHelper.getLibBootExecPath().toFile();
        for (File currentFile : libBootExecDir.listFiles()) {
            ensureScriptIsExecutable(currentFile);
        }
    }

    private static boolean isThereAnyProcessRunning(List<Path> pathsToCheck) {
        return pathsToCheck
                .stream()
                .filter(path -> Files.exists(path)
                        && path.getFileName().toString().endsWith("pid"))
                .anyMatch(path -> {
                    try {
                        // An empty or non-numeric file, a read error, a missing process or a dead
                        // process all count as not running. A file removed between the exists
                        // check and the read lands in the IOException branch.
                        int pid = Integer.parseInt(FileUtils.readFileToString(path.toFile()).trim());
                        Optional<ProcessHandle> processHandleOpt = ProcessHandle.of(pid);
                        if (processHandleOpt.isPresent()
                                && processHandleOpt.get().isAlive()) {
                            return true;
                        } else {
                            return false;
                        }
                    } catch (NumberFormatException e) {
                        MuleCorePlugin.logWarning("Issue while trying to parse pid file", e);
                        // File is empty, there is no process running.
                        return false;
                    } catch (IOException e) {
                        MuleCorePlugin.logWarning("Issue while trying to check pid liveness", e);
                        return false;
                    }
                });
    }

    private static void deleteFilesForNextRun(MulePathHelper pathHelper, List<Path> pidFilesPaths) {
        for (final Path filePath : pidFilesPaths) {
            try {
                Files.deleteIfExists(filePath);
            } catch (final IOException e) {
                e.printStackTrace();
            }
        }
    }

    private static boolean areAllProcessesDone(MulePathHelper pathHelper, List<Path> pidFilesPaths,
            MuleInstanceConfiguration configuration) {
        try {
            Awaitility
                    .with()
                    .timeout(configuration.getCheckExistingProcessTimeout(), TimeUnit.SECONDS)
                    .until(() -> !isThereAnyProcessRunning(pidFilesPaths));
        } catch (ConditionTimeoutException e) {
            return false;
        }
        return true;
    }

    private void deployStagingArtifacts(MulePathHelper pathHelper) throws IOException {
        deployStagingArtifacts(pathHelper.getAppsPath());
        deployStagingArtifacts(pathHelper.getDomainsPath());
    }

    private static void deployStagingArtifacts(Path artifactsPath) throws IOException {
        File stagingAppsFolder = DeploymentHelper.getStagingFolder(artifactsPath.toFile());
        File[] appsToDeploy = stagingAppsFolder.listFiles();
        // A missing staging folder copies nothing. Existing files with the same name in the target
        // are overwritten.
        if (appsToDeploy != null) {
            for (File app : appsToDeploy) {
                FileUtils.copyFile(app, artifactsPath.resolve(app.getName()).toFile());
            }
        }
    }

    private static void ensureScriptIsExecutable(File currentFile) {
        // Files already executable are left alone. A refused change or a SecurityException fails
        // preparation.
        if (!currentFile.canExecute()) {
            try {
                final boolean success = currentFile.setExecutable(true);
                if (!success) {
                    throw new MuleControllerException(
                            currentFile.getAbsolutePath() + " cannot be made executable. Please try again with admin permissions.");
                }
            } catch (final SecurityException e) {
                throw new MuleControllerException(
                        currentFile.getAbsolutePath() + " cannot be made executable. Please try again with admin permissions.");
            }
        }
    }

    private final static class MuleFilenameFilter implements FilenameFilter {

        private static final String SH = "sh";
        private static final String CMD = "cmd";
        private static final String BAT = "bat";

        @Override
        public boolean accept(File dir, String name) {
            String extension = FilenameUtils.getExtension(name);
            // getExtension gives an empty string when there is no dot, so the blank check below
            // covers extensionless names.
            extension = extension != null ? extension.toLowerCase() : "";

            // endsWith also accepts extensions such as "ksh" or "zsh". Files with no extension,
            // like the main launcher script, pass too.
            if (extension.endsWith(CMD) || extension.endsWith(BAT) || extension.endsWith(SH)
                    || StringUtils.isBlank(extension)) {
                return true;
            }

            return false;
        }
    }

    /**
     * Generates the initial VM arguments list for the Mule controller
     * This includes FIPS-related VM arguments if FIPS support is enabled in preferences,
     * as well as any additional runtime arguments configured via system properties.
     *
     * @return List of VM arguments
     */
    public static List<String> getInitialVMArguments() {
        final List<String> vmArguments = new ArrayList<>();

        // Add FIPS-related VM arguments if FIPS support is enabled
        IPreferenceStore preferenceStore = MuleUIPlugin.getDefault().getPreferenceStore();
        boolean fipsEnabled = preferenceStore.getBoolean("enable_fips_support");
        if (fipsEnabled) {
            vmArguments.addAll(getFipsVMArguments());
        }

        // The property holds comma-separated arguments, so one argument cannot itself contain a
        // comma. Example: "-Da=1,-Db=2" yields two entries, each passed through
        // MuleController.prepend with "-M". FIPS arguments, if any, come first.
        Optional.ofNullable(System.getProperty(ADDITIONAL_ARGS_PROP))
                .ifPresent(args -> vmArguments.addAll(Arrays.stream(args.split(","))
                        .map(param -> MuleController.prepend("-M", param))
                        .collect(Collectors.toList())));

        return vmArguments;
    }

    /**
     * Returns FIPS-related VM arguments for Mule Runtime EE configuration.
     * These arguments configure the Bouncy Castle FIPS security model and truststore for the runtime.
     *
     * @return List of FIPS VM arguments
     */
    private static List<String> getFipsVMArguments() {
        final List<String> fipsArgs = new ArrayList<>();

        // Enable Bouncy Castle FIPS approved mode
        fipsArgs.add(FIPS_VM_ARG_APPROVED_ONLY);

        // Set Mule security model to FIPS 140-2
        fipsArgs.add(FIPS_VM_ARG_SECURITY_MODEL);

        // Set custom truststore for FIPS mode
        String bcfksTruststorePath = getBCFKSTruststorePath();
        // The truststore path, its type and the Mule keystore type are added together or not at
        // all. They are added only when the BCFKS file exists after the attempt to create it.
        if (bcfksTruststorePath != null) {
            fipsArgs.add(FIPS_VM_ARG_TRUSTSTORE + bcfksTruststorePath);
            fipsArgs.add(FIPS_VM_ARG_TRUSTSTORE_TYPE);
            fipsArgs.add(FIPS_VM_ARG_BCFKS_KEYSTORE);
        }

        // Set custom security properties file for FIPS mode
        String fipsSecurityPropertiesPath = getFipsSecurityPropertiesPath();
        if (fipsSecurityPropertiesPath != null) {
            String securityArg = FIPS_VM_ARG_SECURITY_PROPERTIES + fipsSecurityPropertiesPath;
            fipsArgs.add(securityArg);
        }

        // Add module opens for FIPS
        fipsArgs.add(FIPS_VM_ARG_MODULE_OPENS);

        return fipsArgs;
    }

    /**
     * Gets the path to the FIPS security properties file, creating it if necessary.
     *
     * @return Path to the fips.security file, or null if not found
     */
    private static String getFipsSecurityPropertiesPath() {
        try {
            Path jdkSecurityDir = findEmbeddedJdkSecurityDirectoryStatic();
            if (jdkSecurityDir == null) {
                return null;
            }

            Path fipsSecurityFile = jdkSecurityDir.resolve(FIPS_SECURITY_FILE_FIPS);
            // The file is created only once. An existing java.fips.security is reused as is, even
            // if java.security has changed since.
            if (!Files.exists(fipsSecurityFile)) {
                // Create fips.security file by modifying java.security file
                Path javaSecurityFile = jdkSecurityDir.resolve(SECURITY_FILE_ORIGINAL);
                if (Files.exists(javaSecurityFile)) {
                    createFipsSecurityFile(javaSecurityFile, fipsSecurityFile);
                }
            }

            if (Files.exists(fipsSecurityFile)) {
                return fipsSecurityFile.toAbsolutePath().toString();
            }

        } catch (Exception e) {
            // FIPS security properties file not found, continuing without it
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Finds the original cacerts file with fallback search strategy.
     * First looks in the security directory, then in the lib/security directory.
     *
     * @param securityDir the security directory to look in first
     * @return Path to the cacerts file, or null if not found
     */
    private static Path findOriginalCacerts(Path securityDir) {
        // First, look for cacerts in the security directory
        String[] cacertsNames = { TRUSTSTORE_ORIGINAL, "cacerts.jks", "cacerts.p12" };
        // Names are tried in this order in conf/security. The first one found wins.
        for (String name : cacertsNames) {
            Path cacertsPath = securityDir.resolve(name);
            if (Files.exists(cacertsPath)) {
                return cacertsPath;
            }
        }

        // Fallback: look in lib/security directory (where the real cacerts is located)
        Path parentDir = securityDir.getParent(); // This should be conf/ directory
        // The fallback applies only when the directory sits under "conf". It then looks in
        // <jdk>/lib/security for the same names.
        if (parentDir != null && parentDir.getFileName().toString().equals("conf")) {
            Path jdkRoot = parentDir.getParent(); // JDK root directory
            Path libSecurityDir = jdkRoot.resolve("lib").resolve("security");
            if (Files.exists(libSecurityDir)) {
                for (String name : cacertsNames) {
                    Path cacertsPath = libSecurityDir.resolve(name);
                    if (Files.exists(cacertsPath)) {
                        return cacertsPath;
                    }
                }
            }
        }

        return null;
    }

    /**
     * Gets the path to the BCFKS truststore, creating it if necessary.
     *
     * @return Path to the cacerts.bcfks file, or null if not found
     */
    private static String getBCFKSTruststorePath() {
        try {
            Path jdkSecurityDir = findEmbeddedJdkSecurityDirectoryStatic();
            if (jdkSecurityDir == null) {
                return null;
            }

            Path bcfksTruststore = jdkSecurityDir.resolve(FIPS_TRUSTSTORE_BCFKS);
            // Created only once, by conversion from the JDK's cacerts. Conversion needs a BCFKS
            // KeyStore provider in this JVM. If it fails, the exception is caught below and the
            // truststore arguments are left out.
            if (!Files.exists(bcfksTruststore)) {
                // Create BCFKS truststore by converting original cacerts
                Path originalCacerts = findOriginalCacerts(jdkSecurityDir);
                if (originalCacerts != null) {
                    convertKeystoreToBCFKS(originalCacerts, bcfksTruststore);
                }
            }

            if (Files.exists(bcfksTruststore)) {
                return bcfksTruststore.toAbsolutePath().toString();
            }

        } catch (Exception e) {
            // BCFKS truststore not found, continuing without it
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Finds the embedded JDK security directory static method.
     *
     * @return Path to the JDK's conf/security directory, or null if not found
     */
    private static Path findEmbeddedJdkSecurityDirectoryStatic() {
        try {
            String os = Platform.getOS();
            String arch = Platform.getOSArch();
            // The id is built from Eclipse's OS and arch strings, for example
            // org.mule.tooling.jdk.win32.x86_64. No matching bundle means no FIPS security files.
            String jdkBundleId = FIPS_BUNDLE_JDK_PREFIX + os + "." + arch;

            // Get the JDK bundle
            Bundle jdkBundle = Platform.getBundle(jdkBundleId);
            if (jdkBundle == null) {
                return null;
            }

            // Get the bundle's location
            String bundleLocation = jdkBundle.getLocation();
            // Stripped so the remainder can be parsed as a file system path.
            if (bundleLocation.startsWith(BUNDLE_LOCATION_PREFIX)) {
                bundleLocation = bundleLocation.substring(BUNDLE_LOCATION_PREFIX.length());
            }

            Path bundlePath;
            if (Paths.get(bundleLocation).isAbsolute()) {
                // If it's an absolute path, use it directly
                bundlePath = Paths.get(bundleLocation);
            } else {
                // If it's relative, resolve it against the Eclipse installation directory
                String eclipseHome = System.getProperty(ECLIPSE_HOME_PROPERTY);
                if (eclipseHome != null) {
                    // Remove file: prefix if present
                    if (eclipseHome.startsWith("file:")) {
                        eclipseHome = eclipseHome.substring("file:".length());
                    }

                    // Normalize path separators for Windows
                    if (Platform.getOS().equals(Platform.OS_WIN32)) {
                        // Handle malformed Windows paths that start with /C: or /c:
                        if (eclipseHome.matches("^/[A-Za-z]:.*")) {
                            eclipseHome = eclipseHome.substring(1); // Remove leading slash
                        }
                        eclipseHome = eclipseHome.replace('\\', '/');
                        bundleLocation = bundleLocation.replace('\\', '/');
                    }

                    bundlePath = Paths.get(eclipseHome, bundleLocation);
                } else {
                    // Fallback to current working directory
                    bundlePath = Paths.get(bundleLocation).toAbsolutePath();
                }
            }

            // The JDK structure is: bundle/conf/security (for Windows) or bundle/Contents/Home/conf/security (for macOS)
            Path securityDir;
            // Every OS other than win32 is given the Contents/Home layout.
            if (Platform.getOS().equals(Platform.OS_WIN32)) {
                // Windows structure: bundle/conf/security
                securityDir = bundlePath.resolve("conf").resolve("security");
            } else {
                // macOS structure: bundle/Contents/Home/conf/security
                securityDir = bundlePath.resolve("Contents").resolve("Home").resolve("conf").resolve("security");
            }
            // Null unless the directory really exists. Any exception above also ends in null, so
            // callers fall back to running without FIPS files.
            if (Files.exists(securityDir) && Files.isDirectory(securityDir)) {
                return securityDir;
            }

        } catch (Exception e) {
            // Security directory could not be resolved
        }

        return null;
    }

    /**
     * Converts a regular keystore to BCFKS format.
     *
     * @param sourceKeystore Path to the source keystore
     * @param targetKeystore Path to the target BCFKS keystore
     * @throws Exception if conversion fails
     */
    private static void convertKeystoreToBCFKS(Path sourceKeystore, Path targetKeystore) throws Exception {
        // Try to load the source keystore with various formats
        KeyStore sourceKS = loadKeystore(sourceKeystore, null);
        if (sourceKS == null) {
            throw new Exception("Could not load source keystore with any supported format");
        }

        // Create new BCFKS keystore
        KeyStore bcfksKS = KeyStore.getInstance("BCFKS");
        bcfksKS.load(null, null);

        // Copy all certificate entries
        Enumeration<String> aliases = sourceKS.aliases();
        while (aliases.hasMoreElements()) {
            String alias = aliases.nextElement();
            // Only trusted certificate entries are copied; key entries in the source are skipped.
            if (sourceKS.isCertificateEntry(alias)) {
                Certificate cert = sourceKS.getCertificate(alias);
                bcfksKS.setCertificateEntry(alias, cert);
            }
        }

        // Save BCFKS keystore
        try (FileOutputStream fos = new FileOutputStream(targetKeystore.toFile())) {
            bcfksKS.store(fos, null);
        }
    }

    /**
     * Load keystore with various supported formats.
     *
     * @param keystorePath the path to the keystore
     * @param password     not used, the keystore is loaded without a password
     * @return the loaded KeyStore or null if it could not be loaded
     */
    private static KeyStore loadKeystore(Path keystorePath, char[] password) {
        String[] keystoreTypes = { "JKS", "PKCS12", "JCEKS" };

        // Types are tried in order and the first that loads wins. The password argument is ignored
        // and null is always used.
        for (String type : keystoreTypes) {
            try {
                KeyStore ks = KeyStore.getInstance(type);
                try (FileInputStream fis = new FileInputStream(keystorePath.toFile())) {
                    // With a null password the store is loaded without an integrity check, which
                    // is all a certificate-only truststore needs here.
                    ks.load(fis, null);
                    return ks;
                }
            } catch (Exception e) {
                // Try next keystore type
            }
        }
        return null;
    }

    /**
     * Creates a FIPS security file by modifying the original java.security file.
     *
     * @param sourceFile Path to the original java.security file
     * @param targetFile Path to the target fips.security file
     * @throws IOException if file operations fail
     */
    private static void createFipsSecurityFile(Path sourceFile, Path targetFile) throws IOException {
        System.out.println("Creating FIPS security file...");
        System.out.println("  Source: " + sourceFile);
        System.out.println("  Target: " + targetFile);

        List<String> lines = Files.readAllLines(sourceFile);
        System.out.println("  Read " + lines.size() + " lines from source file");

        List<String> modifiedLines = new ArrayList<>();

        boolean fipsProvidersAdded = false;
        int providersReplaced = 0;

        for (String line : lines) {
            String trimmedLine = line.trim();

            // Replace security provider entries with FIPS providers
            if (trimmedLine.startsWith("security.provider.")) {
                if (!fipsProvidersAdded) {
                    // Add FIPS providers in place of the original providers
                    modifiedLines.add("security.provider.1=" + FIPS_PROVIDER_BCFIPS);
                    modifiedLines.add("security.provider.2=" + FIPS_PROVIDER_JSSE);
                    fipsProvidersAdded = true;
                    System.out.println("  Added FIPS providers");
                }
                providersReplaced++;
            } else {
                // Keep other lines as-is
                modifiedLines.add(line);
            }
        }

        // If no providers were found, add them at the end
        if (!fipsProvidersAdded) {
            modifiedLines.add("");
            modifiedLines.add("# FIPS Security Providers");
            modifiedLines.add("security.provider.1=" + FIPS_PROVIDER_BCFIPS);
            modifiedLines.add("security.provider.2=" + FIPS_PROVIDER_JSSE);
        }

        System.out.println("  Replaced " + providersReplaced + " security providers");
        System.out.println("  Final file will have " + modifiedLines.size() + " lines");

        Files.write(targetFile, modifiedLines);
        System.out.println("  File written successfully");
    }
}
