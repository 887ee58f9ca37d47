// Stand-in for outside code: org.mule.weave.v2.editor.WeaveToolingService, with the members its callers use.
package org.mule.weave.v2.editor;

import org.mule.weave.v2.completion.DataFormatDescriptorProvider;
import org.mule.weave.v2.ts.WeaveType;

import scala.Option;

/** The DataWeave language service of a set of scripts: opens each script for checks, completion and navigation. */
public class WeaveToolingService {

  private final VirtualFileSystem fileSystem;
  private final DataFormatDescriptorProvider dataFormats;
  private final SpecificModuleResourceResolver[] resolvers;

  private WeaveToolingService(VirtualFileSystem fileSystem, DataFormatDescriptorProvider dataFormats,
                              SpecificModuleResourceResolver[] resolvers) {
    this.fileSystem = fileSystem;
    this.dataFormats = dataFormats;
    this.resolvers = resolvers;
  }

  public static WeaveToolingService apply(VirtualFileSystem fileSystem, DataFormatDescriptorProvider dataFormats,
                                          SpecificModuleResourceResolver[] resolvers) {
    return new WeaveToolingService(fileSystem, dataFormats, resolvers);
  }

  public WeaveDocumentToolingService open(VirtualFile file, ImplicitInput inputs, Option<WeaveType> expectedOutput) {
    return new WeaveDocumentToolingService(file, inputs, expectedOutput, dataFormats);
  }

  /** Opens a file that is not in the file system (no other script can import it). */
  public WeaveDocumentToolingService openInMemory(VirtualFile file, ImplicitInput inputs,
                                                  Option<WeaveType> expectedOutput) {
    return new WeaveDocumentToolingService(file, inputs, expectedOutput, dataFormats);
  }

  /** Forgets what was computed for a file; the stand-in computes each answer from the file's current text. */
  public void close(String url) {
  }

  /** Forgets what was computed for every file. */
  public void invalidateAll() {
  }

  public VirtualFileSystem fileSystem() {
    return fileSystem;
  }
}
