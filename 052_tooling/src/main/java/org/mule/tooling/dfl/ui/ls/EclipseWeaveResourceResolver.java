/*
 * Resolves DataWeave module names to WeaveResources by trying sources in a fixed order: in-memory
 * editor documents under a "synthetic:" URI, then project source folders, then the jar index, then
 * Mule module definitions. getSourceFolders is shared with
 * EclipseVirtualFileSystem.file(NameIdentifier). When nothing matches, the result is None, which
 * is also the runOrElse fallback.
 */
package org.mule.tooling.dfl.ui.ls;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.emf.common.util.URI;
import org.eclipse.jdt.core.IPackageFragmentRoot;
import org.mule.tooling.core.io.MuleResourceUtils;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.utils.SilentRunner;
import org.mule.weave.v2.editor.VirtualFile;
import org.mule.weave.v2.parser.ast.variables.NameIdentifier;
import org.mule.weave.v2.sdk.NameIdentifierHelper;
import org.mule.weave.v2.sdk.WeaveResource;
import org.mule.weave.v2.sdk.WeaveResourceResolver;

import scala.Option;

public class EclipseWeaveResourceResolver implements WeaveResourceResolver {

  private IMuleProject project;
  private EclipseVirtualFileSystem eclipseVirtualFileSystem;

  public EclipseWeaveResourceResolver(IMuleProject project, EclipseVirtualFileSystem eclipseVirtualFileSystem) {
    this.project = project;
    this.eclipseVirtualFileSystem = eclipseVirtualFileSystem;
  }

  public Option<WeaveResource> resolve(NameIdentifier name) {
    return SilentRunner.runOrElse(() -> {
      String weaveFilePath = NameIdentifierHelper.toWeaveFilePath(name, "/");
      // The key must equal the URI under which getOrCreate cached the document.
      Optional<VirtualFile> inMemoryFile = eclipseVirtualFileSystem.getInMemoryFile("synthetic:" + weaveFilePath);
      if (inMemoryFile.isPresent()) {
        return Option.apply(WeaveResource.apply(inMemoryFile.get()));
      } else {
        Path relativePath = new Path(weaveFilePath);

        List<IFolder> sourceFolders = getSourceFolders(project);
        // The first source folder in classpath root order holding the relative path wins.
        Optional<IFolder> found = sourceFolders
            .stream()
            .filter(folder -> {
              return folder.exists(relativePath);
            }).findFirst();
        if (found.isPresent()) {
          IFile file = found.get().getFile(relativePath);
          IPath fullPath = file.getFullPath();
          // The resource is identified by a platform resource URI built from the
          // workspace-relative full path, and its text is read as UTF-8.
          org.eclipse.emf.common.util.URI createPlatformResourceURI =
              URI.createPlatformResourceURI(fullPath.toString());
          return Option.apply(WeaveResource.apply(createPlatformResourceURI.toString(),
                                                  MuleResourceUtils.readContents(file,
                                                                                 StandardCharsets.UTF_8)));
        } else {
          DataWeaveJarIndexer instance = DataWeaveJarIndexer.getInstance(project);
          Optional<WeaveResource> resolveResource = instance.resolveResource(name);

          // Option.apply(null) becomes None when neither the jar index nor module definitions know
          // the name.
          return Option.apply(resolveResource.orElseGet(() -> MuleModuleDefinitionsService.getInstance(project)
              .resolveResource(name).orElse(null)));
        }
      }
    }, Option::empty);
  }

  /**
   * Keeps only source roots whose underlying resource is a workspace folder; the list can be
   * empty.
   */
  public static List<IFolder> getSourceFolders(IMuleProject project) {
    List<IFolder> result = new ArrayList<>();
    SilentRunner.run(() -> {
      IPackageFragmentRoot[] rootFragments = project.getJavaProject().getAllPackageFragmentRoots();
      for (IPackageFragmentRoot fragmentRoot : rootFragments) {
        if (fragmentRoot.getKind() == IPackageFragmentRoot.K_SOURCE && fragmentRoot.getResource() instanceof IFolder) {

          result.add((IFolder) fragmentRoot.getResource());
        }
      }
    });
    return result;
  }

}
