// Stand-in for outside code: reads an application's classloader-model.json.
package org.mule.tools.api.classloader;

import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.mule.tools.api.classloader.model.AppClassLoaderModel;

public final class AppClassLoaderModelJsonSerializer {

  private AppClassLoaderModelJsonSerializer() {
  }

  public static AppClassLoaderModel deserialize(File classLoaderModelDescriptor) {
    try (Reader reader = Files.newBufferedReader(classLoaderModelDescriptor.toPath(), StandardCharsets.UTF_8)) {
      return new Gson().fromJson(reader, AppClassLoaderModel.class);
    } catch (IOException e) {
      throw new RuntimeException("Could not read " + classLoaderModelDescriptor, e);
    }
  }
}
