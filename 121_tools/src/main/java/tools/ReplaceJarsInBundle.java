/*
 * Indexes every jar under a chosen subdirectory of the bundle by file name, then walks the
 * repository tree and swaps each file whose name is in that index for a text placeholder holding
 * the bundle-relative path. The index must be fully built before the repository walk begins.
 * Matching is by bare file name only, so when the bundle holds two jars with the same name, only
 * one of their paths is kept.
 */
package tools;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * This program replaces each jar in a repository that is also present in a bundle
 * by a placeholder text file holding the jar's path relative to the bundle directory.
 * 
 * A jar file with name JarName.jar will be replaced by __PROVIDED__JarName.jar__PROVIDED__.txt
 */
public class ReplaceJarsInBundle {

    private static final String JAR = ".jar";
	private static final String EXTENSION = ".txt";
	private static final String PROVIDED = "__PROVIDED__";

	public static void main(String[] args) throws IOException {
		// Three arguments are required: the repository directory, the bundle directory, and the
		// subdirectory inside the bundle to scan.
		if(args.length < 3){
			throw new IllegalArgumentException("Should pass the baseDirectory as an argument");
		}
		File repositoryDirectory = new File(args[0]);
		File bundleDirectory = new File(args[1]);
		// Scanning starts here, but paths are cut against bundleDirectory, so each stored path
		// begins with the args[2] part.
		File baseBundleDirectory = new File(bundleDirectory, args[2]);
		
		System.out.println("Replacing jars in " + repositoryDirectory +  " with the ones already present in " + bundleDirectory);
		
		HashMap<String, String> index = new HashMap<>();
		index(bundleDirectory, baseBundleDirectory, index);
		replaceFiles(repositoryDirectory, index);
		
		System.out.println("Done");

	}

	private static void replaceFiles(File repositoryDirectory, HashMap<String, String> index) throws IOException {
		for (File file : repositoryDirectory.listFiles()) {
			if (!file.isDirectory()) {
				String fileName = file.getName();
				String pathInSource = index.get(fileName);
				if (pathInSource != null) {
					// For example, lib.jar becomes __PROVIDED__lib.jar__PROVIDED__.txt in the same
					// folder.
					String replacementFileName = PROVIDED + fileName + PROVIDED + EXTENSION;
					File replacementFile = new File(file.getParentFile(), replacementFileName);
					try (FileWriter fileWriter = new FileWriter(replacementFile)) {
						fileWriter.write(pathInSource);
					}
					// The placeholder is written and closed before the jar is deleted.
					file.delete();					
					System.out.println("Marked " + file.getAbsolutePath() + " for replacement with " + pathInSource);
				}
			} else {
				replaceFiles(file, index);
			}
		}
	}

	private static void index(File rootDirectory, File directory, Map<String, String> index) {
		for (File file : directory.listFiles()) {
			if (!file.isDirectory()) {
				if (file.getName().endsWith(JAR)) {
					// Removes the root's absolute path prefix, so root /b and file /b/base/x.jar
					// give /base/x.jar, keeping the leading separator.
					String relativePath = file.getAbsolutePath().substring(rootDirectory.getAbsolutePath().length());
					index.put(file.getName(), relativePath);
				}
			} else {
				index(rootDirectory, file, index);
			}
		}
	}

}
