/*
 * Singleton utility that hands project lookups, file mapping and RAML checks to the editor util
 * class of the same name, and finds the files a RAML document pulls in through !include tags.
 * retrieveIncludedFiles reads the file, composes its YAML node graph with the shared parser, and
 * passes the root node to includedFilesIn. That method recurses through mappings and sequences and
 * resolves each tagged scalar against the RAML file's own directory.
 */
package org.mule.tooling.apikit.deps;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jdt.core.JavaModelException;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.nodes.MappingNode;
import org.yaml.snakeyaml.nodes.Node;
import org.yaml.snakeyaml.nodes.NodeId;
import org.yaml.snakeyaml.nodes.NodeTuple;
import org.yaml.snakeyaml.nodes.ScalarNode;
import org.yaml.snakeyaml.nodes.SequenceNode;
import org.yaml.snakeyaml.nodes.Tag;

public enum FileUtils {
    INSTANCE;
    private static final String INCLUDE_KEYWORD = "!include";
    /**
     * Shared by every caller of INSTANCE. Only compose is used, which builds a node tree and turns
     * no nodes into Java objects.
     */
    protected Yaml yamlParser = new Yaml();
    public static final String ENCODING = "UTF-8";


    /**
     * Both checked exceptions are swallowed without logging and turned into null, so callers must
     * null-check the result.
     */
    public File retrieveResourceFromSourceFolders(IProject project, String resourcePath) {
        try {
            return org.tellanor.editor.util.FileUtils.INSTANCE.retrieveResourceFromSourceFolders(project, resourcePath);
        } catch (JavaModelException e) {
        } catch (CoreException e) {
        }
        return null;
    }

    public IFile getIFileFromFile(File file) {
        return org.tellanor.editor.util.FileUtils.INSTANCE.getIFileFromFile(file);
    }

    public static List<String> getRAMLExtensions() {
        return org.tellanor.editor.util.FileUtils.INSTANCE.getRAMLExtensions();
    }

    public boolean isRootRAMLFile(String content) {
        return org.tellanor.editor.util.FileUtils.INSTANCE.isRootRAMLFile(content);
    }

    public Map<String, File> retrieveIncludedFiles(File ramlFile) {
        try {
            String ramlContent = org.apache.commons.io.FileUtils.readFileToString(ramlFile,ENCODING);
            // compose gives null when the content holds no YAML document, for example an empty
            // file.
            Node rootNode = yamlParser.compose(new StringReader(ramlContent));
            if (rootNode == null) {
                return Collections.emptyMap();
            }
            // Include paths are resolved against the directory that holds the RAML file, not the
            // project root.
            return includedFilesIn(ramlFile.getParentFile().getAbsolutePath(),rootNode);

        } catch (IOException e) {
            e.printStackTrace();
            return Collections.emptyMap();
        }
    }

    // Walks the YAML tree collecting readable files referenced by !include tags, keyed by the include value
    private Map<String,File> includedFilesIn(String rootFilePath,Node rootNode){
        Map<String,File> includedFiles = new HashMap<String, File>();

        if(rootNode.getNodeId() == NodeId.scalar){
            ScalarNode includedNode = (ScalarNode) rootNode;
            Tag nodeTag = includedNode.getTag();
            if(nodeTag!=null && nodeTag.toString().equals(INCLUDE_KEYWORD)){
                String includedNodeValue = includedNode.getValue();
                // A root of "/p/api" and a value of "schemas/a.json" gives
                // "/p/api/schemas/a.json".
                File includedFile = new File(rootFilePath + "/" + includedNodeValue);
                // Missing targets, directories and unreadable files are skipped silently.
                if(includedFile.isFile() && includedFile.exists() && includedFile.canRead()){
                    includedFiles.put(includedNodeValue, includedFile);
                }
            }
        }else if(rootNode.getNodeId()==NodeId.mapping){
            MappingNode mappingNode =  (MappingNode) rootNode;
            List<NodeTuple> children = mappingNode.getValue();
            for (NodeTuple childNode:children){
                // Only value nodes are walked, so an !include used as a mapping key is never
                // found.
                Node valueNode = childNode.getValueNode();
                // The same include value found in two branches maps to the same path, so putAll
                // overwriting the entry loses nothing.
                includedFiles.putAll(includedFilesIn(rootFilePath,valueNode));
            }
        }else if(rootNode.getNodeId()==NodeId.sequence){
            SequenceNode sequenceNode = (SequenceNode) rootNode;
            List<Node> children = sequenceNode.getValue();
            for (Node childNode:children){
                includedFiles.putAll(includedFilesIn(rootFilePath,childNode));
            }
        }
        // Only this file's tree is walked, so includes inside the included files are not followed.
        return includedFiles;
    }


}
