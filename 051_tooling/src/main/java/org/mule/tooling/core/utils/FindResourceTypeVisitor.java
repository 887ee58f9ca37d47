package org.mule.tooling.core.utils;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;

/**
 * Collects the files whose name ends with a suffix (e.g. ".xml"), in visiting order.
 */
public class FindResourceTypeVisitor extends MuleProjectResourceVisitor {

  private final String suffix;
  private final List<IFile> files = new ArrayList<>();

  public FindResourceTypeVisitor(String suffix) {
    this.suffix = suffix;
  }

  @Override
  public void visitFile(IFile file) {
    if (file.getName().endsWith(suffix)) {
      files.add(file);
    }
  }

  public List<IFile> getFiles() {
    return files;
  }
}
