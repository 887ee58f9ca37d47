/*
 * Registers the locking file processor, the locking sync context factory and the update check
 * manager adapter in an Aether DefaultServiceLocator and uses each one. A file is written and
 * copied, a lock is taken on an artifact in a temporary local repository, and the update check
 * manager is fetched. The second test shows that LockingFileProcessor.initService fails with a
 * NullPointerException when the locator holds no FileManager.
 */
package org.mule.tooling.client.aether.concurrency;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import io.takari.filemanager.FileManager;
import io.takari.filemanager.internal.DefaultFileManager;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;

import org.eclipse.aether.DefaultRepositorySystemSession;
import org.eclipse.aether.SyncContext;
import org.eclipse.aether.artifact.DefaultArtifact;
import org.eclipse.aether.impl.DefaultServiceLocator;
import org.eclipse.aether.impl.SyncContextFactory;
import org.eclipse.aether.impl.UpdateCheckManager;
import org.eclipse.aether.repository.LocalRepository;
import org.eclipse.aether.spi.io.FileProcessor;
import org.eclipse.aether.internal.impl.SimpleLocalRepositoryManagerFactory;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LockingServicesTest {

  @TempDir
  Path dir;

  @Test
  void servicesWorkThroughTheServiceLocator() throws Exception {
    DefaultServiceLocator locator = new DefaultServiceLocator();
    // Registered as an instance before the classes, since the locking file processor asks the
    // locator for a FileManager while it is being set up.
    locator.setServices(FileManager.class, new DefaultFileManager());
    // Registered by class, so the locator creates the instance itself and hands it the locator
    // through initService.
    locator.setService(FileProcessor.class, LockingFileProcessor.class);
    locator.setService(SyncContextFactory.class, LockingSyncContextFactory.class);
    locator.setService(UpdateCheckManager.class, ToolingUpdateCheckManagerAdapter.class);

    FileProcessor fileProcessor = locator.getService(FileProcessor.class);
    // None of these folders exists yet, so write and copy must create them for the content check
    // to pass.
    File target = dir.resolve("repo/org/a/a.txt").toFile();
    fileProcessor.write(target, "content");
    File copy = dir.resolve("copy/a.txt").toFile();
    fileProcessor.copy(target, copy);
    assertEquals("content", new String(Files.readAllBytes(copy.toPath()), StandardCharsets.UTF_8));

    DefaultRepositorySystemSession session = new DefaultRepositorySystemSession();
    // The sync context is created for a session whose local repository is rooted at the same
    // folder the file was written into.
    session.setLocalRepositoryManager(new SimpleLocalRepositoryManagerFactory()
        .newInstance(session, new LocalRepository(dir.resolve("repo").toFile())));
    // try-with-resources closes the context, which releases whatever acquire took; acquire is
    // given one artifact and no metadata.
    try (SyncContext syncContext = locator.getService(SyncContextFactory.class).newInstance(session, false)) {
      syncContext.acquire(Collections.singleton(new DefaultArtifact("org:a:1.0")), null);
    }
    assertNotNull(locator.getService(UpdateCheckManager.class));
  }

  @Test
  void needsAFileManagerInTheLocator() {
    DefaultServiceLocator locator = new DefaultServiceLocator();
    // Nothing is registered, so looking up the FileManager during initService ends in the
    // NullPointerException.
    assertThrows(NullPointerException.class, () -> new LockingFileProcessor().initService(locator));
  }
}
