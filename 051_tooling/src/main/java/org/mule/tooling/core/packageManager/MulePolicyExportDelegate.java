/*
 * Packages a custom policy project by staging files in a folder beside a temporary zip path,
 * zipping that folder into the temporary zip, and copying the zip to the output file through the
 * base delegate. A finally block deletes the staging folder whether or not zipping succeeds. The
 * zipped project used for sources is removed only after a copy of it is in META-INF. export
 * returns the base delegate's output file, which copyResultAndSetOutputFile sets.
 */
package org.mule.tooling.core.packageManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;

import org.apache.commons.io.FileUtils;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.mule.tooling.core.io.MuleResourceUtils;
import org.mule.tooling.core.model.IMuleCustomPolicyProject;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.core.model.MuleProjectKind;
import org.mule.tooling.core.utils.CoreUtils;

/**
 * Builds a custom policy archive: the policy's template (yaml) and configuration (xml) at the root, and with sources
 * attached the zipped project and mule_export.properties in META-INF.
 */
public class MulePolicyExportDelegate extends BaseExportDelegate {

  private final IMuleCustomPolicyProject muleProject;
  private final String outputFileName;
  private final boolean attachSources;

  public MulePolicyExportDelegate(String outputPath, IMuleProject muleProject, String outputFileName, boolean attachSources) {
    super(outputPath);
    // The project is adapted to the custom policy kind so that its selected yaml and xml files can
    // be read below.
    this.muleProject = MuleProjectKind.CUSTOM_POLICY.adapt(muleProject);
    // A policy has no default archive name of its own: it is named after the project.
    this.outputFileName = outputFileName != null ? outputFileName : muleProject.getName();
    this.attachSources = attachSources;
  }

  @Override
  public File export(IProgressMonitor monitor) throws CoreException, IOException {
    File temporalZip = MuleResourceUtils.createTemporalZipPath(muleProject.getProject());
    // The staging folder sits in the same parent folder as the temporary zip; mkdirs leaves an
    // existing folder in place.
    File archiveFolder = new File(temporalZip.getParentFile(), ARCHIVE_DIR);
    archiveFolder.mkdirs();
    try {
      CoreUtils.copyFiles(muleProject.getSelectedYamlFile().getLocation().toFile(), archiveFolder);
      CoreUtils.copyFiles(muleProject.getSelectedXmlFile().getLocation().toFile(), archiveFolder);
      if (attachSources) {
        File zipProject = MuleResourceUtils.zipProject(muleProject.getProject());
        File metaInfFolder = createFolder(archiveFolder, META_INF_DIR, new SubProgressMonitor(monitor, 5));
        FileUtils.copyFileToDirectory(zipProject, metaInfFolder);
        // The properties list only this project's name, so the archive's export properties name
        // exactly one project.
        try (FileOutputStream out = new FileOutputStream(new File(metaInfFolder, EXPORT_PROPERTIES_FILE))) {
          createExportProperties(Arrays.asList(muleProject.getName())).store(out, "");
        }
        // Deletes the whole folder holding the zipped project, now that a copy of it is in
        // META-INF.
        FileUtils.deleteDirectory(zipProject.getParentFile());
      }
      MuleResourceUtils.zipDirectory(archiveFolder, temporalZip);
    } finally {
      FileUtils.deleteDirectory(archiveFolder);
    }
    copyResultAndSetOutputFile(new Path(temporalZip.getAbsolutePath()), createOutputFile(muleProject, outputFileName));
    monitor.done();
    return getOutputFile();
  }
}
