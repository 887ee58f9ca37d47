/*
 * Copies a file tree into a destination directory while a file-tree walk calls it, skipping
 * excluded paths. The first directory the walk enters becomes the source root, and each later
 * directory and file is mapped to the same relative location under the destination. Files are
 * copied with Commons IO, and if that throws, a chunked channel copy is tried instead.
 */
package org.mule.tooling.core.io;

import com.google.common.collect.Lists;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.nio.file.FileVisitResult;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.List;

import org.apache.commons.io.FileUtils;

public class CopyFileVisitor extends SimpleFileVisitor<Path> {

	/**
	 * 30 * 1024 * 1024 = 31,457,280 bytes per transferFrom call; the product fits in int before it
	 * widens to long.
	 */
	private static final long FILE_COPY_BUFFER_SIZE = 30 * 1024 * 1024;
	/**
	 * Set on the first preVisitDirectory call and never reset, so one instance serves one walk; it
	 * stays null when the walk starts at a plain file.
	 */
	private Path sourcePath;
	private Path destinationPath;
	/**
	 * Matched with List.contains, so by Path.equals; entries must take the same form, absolute or
	 * relative, as the walked paths.
	 */
	private List<Path> excludedPaths;

	public CopyFileVisitor(final Path destinationPath) throws IOException {
		this(destinationPath, Lists.newArrayList());
	}

	public CopyFileVisitor(final Path destinationPath, List<Path> excludedPaths) throws IOException {
		this.destinationPath = destinationPath;
		this.excludedPaths = excludedPaths;
		createDirectories(destinationPath);
	}

	@Override
	public FileVisitResult preVisitDirectory(final Path dir, final BasicFileAttributes attrs) throws IOException {
		if (sourcePath == null) {
			sourcePath = dir;
		} else {
			// Runs before the exclusion check below, so the destination location of an excluded
			// directory is still prepared.
			createDirectories(destinationPath.resolve(sourcePath.relativize(dir)));
		}
		return !excludedPaths.contains(dir) ? FileVisitResult.CONTINUE : FileVisitResult.SKIP_SUBTREE;
	}

	@Override
	public FileVisitResult visitFile(final Path file, final BasicFileAttributes attrs) throws IOException {
		if (!excludedPaths.contains(file)) {
			// Example: root /src and file /src/a/b.txt map to destination/a/b.txt; when no root
			// directory was seen, the file is copied straight to destinationPath.
			Path fileDestinationPath = sourcePath == null ? destinationPath : destinationPath.resolve(sourcePath.relativize(file));
			doCopyFile(file, fileDestinationPath);
		}
		return FileVisitResult.CONTINUE;
	}

	private static void doCopyFile(Path file, Path fileDestinationPath) throws IOException {
		try {
			FileUtils.copyFile(file.toFile(), fileDestinationPath.toFile());
		} catch (Exception e) {
			doCopyFile(file.toFile(), fileDestinationPath.toFile());
		}
	}

	private static void createDirectories(final Path path) throws IOException {
		if (path == null) {
			return;
		}

		final File file = path.toFile();
		if (file.exists()) {
			return;
		}
		if (file.isDirectory()) {
			FileUtils.createParentDirectories(path.resolve("dummy.txt").toFile());
		} else {
			FileUtils.createParentDirectories(file);
		}
	}
	
	// Fallback copy through file channels, transferring in chunks of FILE_COPY_BUFFER_SIZE
	private static void doCopyFile(File srcFile, File destFile) throws IOException {
		if (destFile.exists() && destFile.isDirectory()) {
            throw new IOException(destFile + "' is a directory");
        }

		try (FileInputStream fis = new FileInputStream(srcFile);
		     FileChannel input = fis.getChannel();
		     FileOutputStream fos = new FileOutputStream(destFile);
		     FileChannel output = fos.getChannel()) {
			long size = input.size();
			long pos = 0;
			long count = 0;
			while (pos < size) {
				long  remain = size - pos;
				count = remain > FILE_COPY_BUFFER_SIZE ? FILE_COPY_BUFFER_SIZE : remain;
				// Writes at pos in the output and reads from the input channel's current position,
				// which advances by the bytes read. Example: a 70 MiB file goes in chunks of 30,
				// 30 and 10 MiB.
				long bytesCopied = output.transferFrom(input, pos, count);
				// Ends the loop on a zero-byte transfer, so it cannot spin without progress.
				if(bytesCopied ==0) {
					break;
				}
				pos += bytesCopied;
			}
		}
	}
}
