package org.mule.tooling.dfl.ui.input;

import com.google.common.base.Optional;
import com.google.common.collect.Maps;
import com.google.common.io.Files;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.preference.IPreferenceStore;
import org.mule.common.metadata.MetaDataModel;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.core.utils.CoreUtils;
import org.mule.tooling.dfl.ui.DFLExtendedActivator;
import org.mule.tooling.dfl.ui.module.IWeaveUIModule;
import org.mule.tooling.dfl.ui.module.WeaveUIModuleManager;
import org.mule.tooling.dfl.ui.scafflod.DefaultScaffoldingFilter;
import org.mule.tooling.dfl.ui.scafflod.IScaffoldingFilter;
import org.mule.tooling.dfl.ui.scafflod.LevelScaffoldingFilter;
import org.mule.tooling.dfl.ui.scafflod.ScaffoldingHelper;
import org.mule.tooling.dfl.ui.utils.ResourcesHelper;
import org.mule.tooling.ui.modules.core.metadata.MetadataModelHelper;
import org.mule.tooling.utils.SilentRunner;

/**
 * Utility class to generate samples for MetaData
 * 
 * The methods in this class will generate samples of data for different types of MetaDatas.
 * The class is responsible for providing an intelligent scaffolding System that will be able 
 * to analyze parameters and setup to improve the quality of such samples, when they can effect the end result.  
 * 
 */
public class InputSampleDataProvider implements ICacheableSampleDataProvider {
    /**
     * The only encoding ever put into the scaffolding configuration.
     */
    public static final String DEFAULT_ENCODING = "UTF-8";
    public static final String ENCODING_OPTION = "encoding";

    private IMuleProject muleProject;

    // FIXME improve this cache with weak refs
    private Map<MetaDataModel, String> sampleCache = new HashMap<MetaDataModel, String>();

    /**
     * The project fixes the sample folder and how paths are resolved.
     */
    public InputSampleDataProvider(IMuleProject muleProject) {
        this.muleProject = muleProject;
    }



    @Override
    public File createSample(final MetaDataModel model, Map<String, Object> configuration) {
        // When the boolean preference is set, the default filter is used. Otherwise the int value
        // of the same key is the depth given to LevelScaffoldingFilter.
        final IPreferenceStore preferenceStore = DFLExtendedActivator.getInstance().getPreferenceStore();
        if(preferenceStore.getBoolean("dfl.scaffolding.level")) {
            return createSample(model, configuration, new DefaultScaffoldingFilter());
        } else {
            int levels = preferenceStore.getInt("dfl.scaffolding.level");
            return createSample(model, configuration, new LevelScaffoldingFilter(levels));
        }
    }

    @Override
    public File createSample(MetaDataModel model, Map<String, Object> configuration, IScaffoldingFilter filter) {
        // The target is a fresh unique name in the sample folder, so earlier samples are not
        // replaced.
        return createSample(model, configuration, filter, getSampleFile(model));
    }


    @Override
    public File createSample(final MetaDataModel model, Map<String, Object> configuration, IScaffoldingFilter filter,
                             final File outputFile) {

        // Scaffolding runs before any file work, so a failure here creates no file.
        final String result = scaffoldSampleData(model, filter);

        SilentRunner.run(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                // An existing file is kept and then overwritten by the write below.
                if (!outputFile.exists()) {
                    outputFile.createNewFile();
                }
                // getBytes uses the platform default charset. Files.write replaces any existing
                // content.
                Files.write(result.getBytes(), outputFile);
                // ask to be synchronized to resource
                getSampleDataFolder().refreshLocal(IResource.DEPTH_INFINITE, new NullProgressMonitor());
                return null;
            }
        }, null);

        return outputFile;
    }


    @Override
    public String scaffoldSampleData(MetaDataModel model) {
        final IPreferenceStore preferenceStore = DFLExtendedActivator.getInstance().getPreferenceStore();
        if(preferenceStore.getBoolean("dfl.scaffolding.level")) {
            return scaffoldSampleData(model, new DefaultScaffoldingFilter());
        } else {
            int levels = preferenceStore.getInt("dfl.scaffolding.level");
            return scaffoldSampleData(model, new LevelScaffoldingFilter(levels));
        }
    }


    @Override
    public String scaffoldSampleData(MetaDataModel model, IScaffoldingFilter filter) {
        // The configuration is always built fresh with UTF-8 encoding.
        Map<String, Object> newConfiguration = Maps.newHashMap();
        // FIXME use propertyprovider and configure the one by default for the provider
        // otherwise what could go wrong?
        newConfiguration.put(ENCODING_OPTION, DEFAULT_ENCODING);

        // TODO we have to use standard scaffolding to generate input format for DFL in all modules
        String scaffoldSampleData = ScaffoldingHelper.scaffoldSampleData(model, newConfiguration, filter);

        // TODO for now we assume we have root json, csv or xml, there are other cases but first we
        // have to support top level
        IWeaveUIModule module = WeaveUIModuleManager.getModuleByMetaDataModel(model);
        // The module matching the model's type turns the DFL scaffold into its own format, such as
        // JSON, CSV or XML.
        final String result = module.generateSampleFromDFL(scaffoldSampleData);


        return result;

    }

    @Override
    public void storeSampleInMemory(MetaDataModel model, String sample) {
        // A second store for an equal model replaces the first. Entries are never removed, and
        // equality follows the model's equals and hashCode.
        this.sampleCache.put(model, sample);
    }

    @Override
    public Optional<String> retrieveSampleFromMemory(MetaDataModel model) {
        // A missing entry and a stored null both give absent.
        String sample = this.sampleCache.get(model);
        if (sample != null) {
            return Optional.of(sample);
        }
        return Optional.absent();
    }

    @Override
    public File getSampleFile(String path) {
        Optional<IFile> resource = CoreUtils.getResource(path, muleProject);
        // A path that is not a project resource becomes a plain File, resolved against the working
        // directory when relative.
        return resource.isPresent() ? resource.get().getRawLocation().toFile() : new File(path);
    }

    @Override
    public String getSamplePath(File sampleFile) {
        Optional<String> classpathResource = CoreUtils.toClasspathResource(sampleFile, muleProject);
        return classpathResource.isPresent() ? classpathResource.get() : sampleFile.getAbsolutePath();
    }

    @Override
    public void deleteSampleFile(File sampleFile) {
        // Files inside the workspace are deleted through it, so a refresh keeps it in sync. Files
        // outside are deleted directly.
        final IFile fileInProject = CoreUtils.getResourceFromFile(sampleFile);
        if (fileInProject != null && fileInProject.exists()) {
            SilentRunner.run(new SilentRunner.VoidCallable() {
                public void doCall() throws Exception {
                    // The parent is taken before the delete because it is refreshed afterwards.
                    IContainer parent = fileInProject.getParent();
                    fileInProject.delete(true, new NullProgressMonitor());
                    parent.refreshLocal(IResource.DEPTH_INFINITE, new NullProgressMonitor());
                }
            });
        } else {
            // do we really want to delete it??
            // it's not on the project but somewhere. LETS GET AWAY FROM IT!
            sampleFile.delete();
        }
    }

    @Override
    public IFolder getSampleDataFolder() {
        return getSampleDataFolder(muleProject);
    }



    ///////////////////////////////////
    // Private stuff goes here
    ///////////////////////////////////



    /**
     * Retuns a path for holding the sample data, from a given metadata model
     * 
     * @param model
     *            The metadata model
     * @return A file with the path to the sample generated
     */
    private File getSampleFile(MetaDataModel model) {
        // The name is the model id plus the module's extension, made unique within the folder. For
        // example, id "order" with extension "json" gives a name based on order.json.
        IFolder sampleDataFolder = getSampleDataFolder();
        String sampleKey = MetadataModelHelper.getId(model);

        StringBuilder sampleExtension = new StringBuilder(".");
        // The module must list at least one extension; only the first is used.
        sampleExtension.append(WeaveUIModuleManager.getModuleByMetaDataModel(model).getExtensions().get(0));
        String sampleFileName = ResourcesHelper.uniqueFileName(sampleDataFolder, sampleKey, sampleExtension.toString());
        return new File(sampleDataFolder.getRawLocation().toFile(), sampleFileName);
    }


    /**
     * Returns the folder that we are using as a resource to find sample date.
     * 
     * @return
     */
    public static IFolder getSampleDataFolder(IMuleProject muleProject) {
        // The target is src/test/resources/sample_data. Creating it requires src/test/resources to
        // exist.
        final IFolder folder = muleProject.getFolder("src/test/resources").getFolder(SAMPLE_DATA_FOLDER_NAME);
        if (!folder.exists()) {

            SilentRunner.run(new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    folder.create(true, true, new NullProgressMonitor());
                    return null;
                }
            }, null);
        }
        return folder;
    }

}
