/*
 * Indexes every jar under a chosen bundle subdirectory by file name, mapping it to its path
 * relative to the bundle root. It then walks the repository and, for each file whose name is in
 * that index, writes a text file holding the bundle path and deletes the original. The index must
 * be complete before replacement starts. If two bundle jars share a name, the one visited last
 * wins.
 */
package tools;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Replaces the jars found in a repository with small text files that
 * point to the matching jars already present in the bundle.
 */
public class ReplaceJarsInBundle {

    private static final String JAR = ".jar";
    private static final String EXTENSION = ".txt";
    private static final String PROVIDED = "__PROVIDED__";

    public static void main(String[] args) throws IOException {
        if (args.length < 3){
            throw new IllegalArgumentException("Should pass the baseDirectory as an argument");
        }
        File repositoryDirectory = new File(args[0]);
        File bundleDirectory = new File(args[1]);
        File baseBundleDirectory = new File(bundleDirectory, args[2]);

        System.out.println("Replacing jars in "+repositoryDirectory+" with the ones already present in "+bundleDirectory);

        HashMap<String, String> index = new HashMap<String, String>();
        // The bundle root is passed separately from the subtree being walked so that stored paths
        // are relative to the root, not to the subdirectory.
        index(bundleDirectory, baseBundleDirectory, index);

        replaceFiles(repositoryDirectory, index);

        System.out.println("Done");

    }

    private static void replaceFiles(File repositoryDirectory, HashMap<String, String> index) throws IOException {
        File[] listFiles = repositoryDirectory.listFiles();

        for (File file : listFiles) {
            if (!file.isDirectory()){
                String name = file.getName();

                // Matching uses only the bare file name, so a repository file in any folder is
                // replaced when its name equals an indexed jar's name.
                String pathInSource = index.get(name);
                if (pathInSource != null){
                    // For example, a.jar becomes __PROVIDED__a.jar__PROVIDED__.txt in the same
                    // folder.
                    String replacementFileName = PROVIDED+name+PROVIDED+EXTENSION;
                    File replacementFile = new File(file.getParentFile(), replacementFileName);
                    try (FileWriter fileWriter = new FileWriter(replacementFile)) {
                        fileWriter.write(pathInSource);
                    }
                    // The delete runs only after the writer is closed, so if writing throws, the
                    // original file is kept.
                    file.delete();
                    System.out.println("Marked "+file.getAbsolutePath()+" for replacement with "+pathInSource);
                }
            }else{
                replaceFiles(file, index);
            }
        }
    }

    private static void index(File rootDirectory, File directory, Map<String, String> index) {
        File[] listFiles = directory.listFiles();

        for (File file : listFiles) {
            if (!file.isDirectory()){
                if (file.getName().endsWith(JAR)){
                    // Cutting off the root's absolute path leaves a leading separator: with root
                    // /b and file /b/base/x.jar, the stored path is /base/x.jar.
                    String relativePath = file.getAbsolutePath().substring(rootDirectory.getAbsolutePath().length());
                    index.put(file.getName(), relativePath);
                }
            }else{
                index(rootDirectory, file, index);
            }
        }

    }

}
