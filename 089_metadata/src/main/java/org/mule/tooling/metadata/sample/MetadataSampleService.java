/*
 * Keeps sample data for each flow node of a Mule project. Each node's component id maps selector
 * ids to file paths, and the files live under src/test/resources/sample_data. The map starts
 * empty, init() replaces it with the project's stored design information, and each change is
 * written back through saveSamples(). setSample writes the file and then records its classpath
 * path, deleteSample removes both, and getSample reads the recorded file. When no file is
 * recorded, getSample falls back to an example held in the annotations of the type that the
 * selector picks from the event.
 */
package org.mule.tooling.metadata.sample;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringEscapeUtils;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.mule.metadata.api.annotation.ExampleAnnotation;
import org.mule.metadata.api.model.MetadataFormat;
import org.mule.metadata.api.model.MetadataType;
import org.mule.tooling.client.metadata.MetadataEvent;
import org.mule.tooling.client.metadata.MetadataTypeOrigin;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.io.IMuleResources;
import org.mule.tooling.core.meta.DesignInformation;
import org.mule.tooling.core.meta.DesignInformationUtils;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.core.model.IMuleProjectComponent;
import org.mule.tooling.core.model.MuleProjectComponentManager;
import org.mule.tooling.core.utils.CoreUtils;
import org.mule.tooling.metadata.annotations.ContentAnnotation;
import org.mule.tooling.metadata.annotations.ExamplePathAnnotation;
import org.mule.tooling.metadata.annotations.OriginAnnotation;
import org.mule.tooling.model.messageflow.IComponentIdProvider;
import org.mule.tooling.model.messageflow.IMessageFlowNode;
import org.mule.tooling.mule.xml.schemas.XmlSchemaUtils;
import org.mule.tooling.utils.JsonUtils;
import org.mule.tooling.utils.SilentRunner;

public class MetadataSampleService implements IMuleProjectComponent {

    private IMuleProject muleProject;
    /**
     * Maps component id to a map of selector id to sample path; the inner keys come from
     * IMetadataEventSelector.getId().
     */
    private Map<String, Map<String, String>> sampleData;
    private IComponentIdProvider componentIdProvider;


    public enum SampleStatus {
        CREATED,
        UPDATED,
    }


    public MetadataSampleService(IMuleProject theProject, IComponentIdProvider componentIdProvider) {
        this.muleProject = theProject;
        this.componentIdProvider = componentIdProvider;

        // Stays empty until init() loads stored data, so lookups made before init() find no
        // samples.
        this.sampleData = new HashMap<>();
    }

    public void init() {
        DesignInformationUtils.loadFrom(muleProject).ifPresent(designInformation -> sampleData = designInformation.getSampleData());
    }

    public void deleteSample(IMessageFlowNode node, IMetadataEventSelector selector) {
        Optional<IFile> sampleFile = getSampleFile(node, selector);
        // The file is deleted first; the map entry is dropped and saved only if the node already
        // had samples.
        sampleFile.ifPresent(file -> SilentRunner.run(() -> file.delete(true, new NullProgressMonitor())));
        Optional<Map<String, String>> samplesFor = getSamplesFor(node);
        samplesFor.ifPresent(samples -> {
            samples.remove(selector.getId());
            saveSamples();
        });
    }

    public SampleStatus setSample(IMessageFlowNode mpId, IMetadataEventSelector selector, String name, byte[] content) {
        if (content == null) {
            // Null content writes an empty file rather than failing.
            content = "".getBytes();
        }
        // content file path
        IFile sampleFile = getSampleFile(name);
        // The file is written before the map is touched, so a path outside any source folder still
        // leaves the file on disk when the exception below is thrown.
        SampleStatus status = createOrUpdateFile(sampleFile, content);
        // save in sample metadata file
        Optional<Map<String, String>> mayBeMPSamples = getSamplesFor(mpId);
        Map<String, String> mpSamples;
        if (mayBeMPSamples.isPresent()) {
            mpSamples = mayBeMPSamples.get();
        } else {
            mpSamples = new HashMap<>();
            // Only here is the component id created if missing; reads pass false.
            sampleData.put(getComponentId(mpId, true), mpSamples);
        }
        // The entry is rewritten and saved unless it already equals the given name; otherwise the
        // map and design information are left as they are.
        if (!mpSamples.containsKey(selector.getId()) || !mpSamples.get(selector.getId()).equals(name)) {
            String entryPath = CoreUtils.toClasspathResource(sampleFile.getLocation().toFile(), muleProject).orElseThrow(() -> new IllegalArgumentException("resource " + sampleFile + " does not belong to a source folder of project " + muleProject));
            mpSamples.put(selector.getId(), entryPath);
            saveSamples();
        }
        return status;
    }

    private SampleStatus createOrUpdateFile(IFile sampleFile, byte[] content) {
        if (!sampleFile.exists()) {
            SilentRunner.run(() -> sampleFile.create(new ByteArrayInputStream(content), IResource.FORCE, null));
            return SampleStatus.CREATED;
        }
        SilentRunner.run(() -> sampleFile.setContents(new ByteArrayInputStream(content), IResource.FORCE, null));
        return SampleStatus.UPDATED;
    }

    private void saveSamples() {
        DesignInformation designInformation = new DesignInformation();
        designInformation.setSampleData(sampleData);
        // The saved object is built fresh and holds only sample data, taken from the whole map.
        DesignInformationUtils.saveTo(muleProject, designInformation);
    }

    private Optional<Map<String, String>> getSamplesFor(IMessageFlowNode mpId) {
        String componentId = getComponentId(mpId, false);
        // Yields empty when the node has no samples recorded.
        return Optional.ofNullable(componentId == null ? null : sampleData.get(componentId));
    }

    private String getComponentId(IMessageFlowNode mpId, boolean createIfMissing) {
        return componentIdProvider.getComponentId(mpId, createIfMissing).toString();
    }

    public Optional<byte[]> getSample(IMessageFlowNode mpId, IMetadataEventSelector selector, MetadataEvent event) {
        Optional<IFile> sampleFile = getSampleFile(mpId, selector);
        if (!sampleFile.isPresent()) {
            // With no recorded file, the sample comes from the metadata type the selector picks,
            // encoded in the default charset.
            return selector.select(event).flatMap(this::getDefinedSampleIf).map(s -> s.getBytes(IMuleResources.DEFAULT_CHARSET));
        }
        try {
            return Optional.of(IOUtils.toByteArray(sampleFile.get().getContents()));
        } catch (IOException | CoreException e) {
            // A read failure is reported as no sample.
            return Optional.empty();
        }
    }

    public Optional<String> getDefinedSampleIf(MetadataType metadataType) {
        // Sources are checked in order: inline content of an example-origin type, then a file at
        // the example path, then the example annotation's text, pretty-printed.
        if (MetadataTypeOrigin.EXAMPLE.equals(metadataType.getAnnotation(OriginAnnotation.class).map(OriginAnnotation::getOrigin).orElse(null)) && metadataType.getAnnotation(ContentAnnotation.class).isPresent()) {
            return Optional.ofNullable(metadataType.getAnnotation(ContentAnnotation.class).get().getContent());
        } else if (metadataType.getAnnotation(ExamplePathAnnotation.class).isPresent()) {
            String examplePath = metadataType.getAnnotation(ExamplePathAnnotation.class).get().getPath();
            // Resolves the path against the project's classpath before reading it as a file.
            Optional<File> result = CoreUtils.fromClassPathResource(examplePath, muleProject);
            String content = SilentRunner.run(() -> FileUtils.readFileToString(result.get()), null);
            return Optional.ofNullable(content);
        } else if (metadataType.getAnnotation(ExampleAnnotation.class).isPresent()) {
            String example = metadataType.getAnnotation(ExampleAnnotation.class).get().getValue();
            String content = processExample(metadataType.getMetadataFormat(), example);
            return Optional.ofNullable(content);
        }
        return Optional.empty();

    }

    public static String processExample(MetadataFormat metadataFormat, String example) {
        // XML examples are XML-unescaped and any other format is JavaScript-unescaped, so
        // "&lt;a/&gt;" becomes "<a/>" for XML.
        String unescapedData = metadataFormat.equals(MetadataFormat.XML) ? StringEscapeUtils.unescapeXml(example) :
                StringEscapeUtils.unescapeJavaScript(example);
        String sampleData;
        try {
            // Non-XML data is pretty-printed as JSON; if printing throws, the error is logged and
            // the unescaped text is returned as is.
            sampleData = metadataFormat.equals(MetadataFormat.XML) ? XmlSchemaUtils.prettyPrint(unescapedData) :
                    JsonUtils.prettyPrint(unescapedData);
        } catch (Exception e) {
            MuleCorePlugin.logError("Error while trying to pretty print sample data for example:\n" + unescapedData, e);
            sampleData = unescapedData;
        }
        return sampleData;
    }

    public boolean hasSampleDefined(IMessageFlowNode mpId, IMetadataEventSelector selector, MetadataEvent event) {
        // Also true when no file is recorded but the type's annotations supply an example.
        return getSample(mpId, selector, event).isPresent();
    }

    public Optional<String> getFileExtension(IMessageFlowNode mpId, IMetadataEventSelector selector) {
        return getSampleFile(mpId, selector).map(IResource::getFileExtension);
    }

    public Optional<IFile> getSampleFile(IMessageFlowNode mpId, IMetadataEventSelector selector) {
        // Gives empty when the node has no entry or no entry for this selector; a recorded path is
        // turned into a file by resolveFile.
        return getSamplesFor(mpId).flatMap(mpSamples -> Optional.ofNullable(mpSamples.get(selector.getId()))).map(this::resolveFile);
    }

    private IFile getSampleFile(String sampleFileName) {
        IFolder sampleDataFolder = getSampleDataFolder();
        return sampleDataFolder.getFile(sampleFileName);
    }

    public IFolder getSampleDataFolder() {
        IFolder folder = muleProject.getFolder("src/test/resources").getFolder("sample_data");
        // Created on first use, forcing past out-of-sync resources and keeping it local.
        if (!folder.exists())
            SilentRunner.run(() -> {
                folder.create(true, true, new NullProgressMonitor());
                return null;
            }, null);
        return folder;
    }

    private IFile resolveFile(String relativePath) {
        IFile resource = muleProject.getFolder("src/test/resources").getFile(relativePath);
        // Paths are tried under src/test/resources first, then relative to the project root, so
        // "sample_data/a.json" resolves to src/test/resources/sample_data/a.json when that file
        // exists.
        return (resource == null || !resource.exists()) ? muleProject.getFile(relativePath) : resource;
    }


    public static MetadataSampleService getInstance(IMuleProject muleProject) {
        // Returns the service that the component manager holds for the project.
        return (MetadataSampleService) MuleProjectComponentManager.getInstance().getComponent(muleProject, MetadataSampleService.class);
    }
}
