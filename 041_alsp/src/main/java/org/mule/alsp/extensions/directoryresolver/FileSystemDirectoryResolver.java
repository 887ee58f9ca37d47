package org.mule.alsp.extensions.directoryresolver;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.runtime.IPath;
import org.mule.alsp.helpers.LSUtils;

public class FileSystemDirectoryResolver implements IDirectoryResolver {
    private static final String HIDDEN_PREFIX = ".";
    private static final String EXCHANGE_JSON = "exchange.json";
    
    @Override
    public boolean exists(String path) {
        IPath resourcePath = LSUtils.getResourcePathFromString(path);
        File file = resourcePath.toFile();
        return file.exists();
    }

    @Override
    public boolean isDirectory(final String path) {
        IPath resourcePath = LSUtils.getResourcePathFromString(path);
        return resourcePath.toFile().isDirectory();
    }

    @Override
    public List<String> readDir(String path) {

        IPath resourcePath = LSUtils.getResourcePathFromString(path);
        // filter out exchange.json file from result
        // filter out entries whose name starts with "." (e.g. .git, .idea, etc.)
        // as well as the ones that are hidden by "hidden property"
        String[] list = resourcePath.toFile().list((directory, name) -> !isHidden(directory, name) && !EXCHANGE_JSON.equals(name));
        // File.list returns null when the path is not a readable directory, and that case yields
        // an empty list.
        return list != null ? Arrays.asList(list) : Collections.emptyList();
    }

    private boolean isHidden(File directory, String name) {
        // Checks both the file system's hidden flag and a leading dot, since each can apply
        // independently.
        return new File(directory, name).isHidden() || name.startsWith(HIDDEN_PREFIX);
    }

    
}
