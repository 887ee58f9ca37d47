package org.mule.tooling.core.requirement;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ExecutorService;

import org.apache.commons.lang.StringUtils;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.classloader.ProjectClasspathUtils;
import org.mule.tooling.core.dependencymanagement.RequirementDependencyManager;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.model.module.RequiredAlternatives;
import org.mule.tooling.model.module.RequiredJar;
import org.mule.tooling.model.module.RequiredNativeLibrary;
import org.mule.tooling.model.module.Requirement;
import org.mule.tooling.model.module.RequirementVisitor;

/**
 * A simple {@link RequirementVisitor} that handles validation of {@link Requirement}s.
 */
public class RequirementValidator implements RequirementVisitor {

  /**
   * Keeps the last result it receives. getResult is only meaningful when validation runs in the
   * calling thread. It stays null if a validation never reports.
   */
  private static class SyncCallback implements ValidationCallback<ValidationResult> {

    private ValidationResult result;

    @Override
    public void run(ValidationResult result) {
      this.result = result;
    }

    public ValidationResult getResult() {
      return result;
    }
  }

  /**
   * Merges the results of one RequiredAlternatives. The first success is passed on once. A single
   * failure, built for the whole group, is passed on only after every alternative has failed.
   * Synchronized because alternatives may report from executor threads.
   */
  private class AlternativesCallback implements ValidationCallback<ValidationResult> {

    private final ValidationCallback<ValidationResult> originalCallback;
    private final int totalCount;
    private final RequiredAlternatives alternatives;
    private int alreadyRunCount = 0;
    private boolean alreadySucceded;

    public AlternativesCallback(RequiredAlternatives requiredAlternatives, ValidationCallback<ValidationResult> callback) {
      this.alternatives = requiredAlternatives;
      // Fixed at construction. With an empty list run is never called, so the original callback is
      // never notified. The same happens if any alternative never reports.
      this.totalCount = requiredAlternatives.getAlternatives().size();
      this.originalCallback = callback;
    }

    @Override
    public synchronized void run(ValidationResult result) {
      // Counted even after a success, so later results are absorbed without notifying again.
      alreadyRunCount++;

      if (!alreadySucceded) {
        if (result.isSuccessful()) {
          alreadySucceded = true;
          originalCallback.run(result);
        } else {
          // Only the last report can produce the failure. For example, with 3 alternatives the
          // group fails when the third failure arrives.
          if (alreadyRunCount == totalCount) {
            ValidationResult failedResult = RequirementDependencyManager.buildUnsuccessfulResult(this.alternatives);
            originalCallback.run(failedResult);
          }
        }
      }
    }


  }

  private final IMuleProject project;
  private final ValidationCallback<ValidationResult> callback;
  private final ExecutorService service;

  /**
   * Validates all the given <code>requirements</code>.
   * 
   * @param project The project owning all the given {@link Requirement}s.
   * @param requirements the requirements to validate
   * @return a {@link ValidationResultSet} with all the results for each of the given requirements. Never <code>null</code>
   */
  public static ValidationResultSet validate(IMuleProject project, Collection<Requirement> requirements) {
    // Requirements that are equal as map keys share one entry, and the later result replaces the
    // earlier one.
    Map<Requirement, ValidationResult> results = new HashMap<Requirement, ValidationResult>(requirements.size());

    for (Requirement requirement : requirements) {
      results.put(requirement, syncValidate(project, requirement));
    }

    return new ValidationResultSet(results);
  }


  /**
   * Will run the validation logic in the current {@link Thread} and join it.
   * 
   * @param project The project owning the {@link Requirement} to validate
   * @param requirement a non null {@link Requirement}
   * @return the {@link ValidationResult} reported by the validation
   */
  public static ValidationResult syncValidate(IMuleProject project, Requirement requirement) {
    SyncCallback syncCallback = new SyncCallback();
    validate(project, requirement, syncCallback, false);
    // Filled in by the time validate returns, because no executor is set. It is null if the
    // validation reported nothing, for example when a class lookup threw.
    return syncCallback.getResult();
  }

  /**
   * Checks if given <code>requirement</code> (which belongs to <code>project</code>) exists. The given
   * <code>callback</code> is used to notify when the validation ends.
   * <p>
   * The validation always runs in the current thread.
   * 
   * @param project the owner of the {@link Requirement}
   * @param requirement the requirement to be checked
   * @param callback the callback that will be notified when the validation ends
   * @param runInNewThread not used
   */
  public static void validate(IMuleProject project, Requirement requirement, ValidationCallback<ValidationResult> callback, boolean runInNewThread) {
    // runInNewThread is ignored. No executor is given, so every check, including each alternative,
    // runs inline.
    RequirementValidator validatorVisitor = new RequirementValidator(project, callback);
    requirement.accept(validatorVisitor);
  }

  /**
   * Checks if given <code>requirement</code> (which belongs to <code>project</code>) exists. The given <code>callback</code> is
   * used to notify when the validation ends.
   * <p>
   * The given <code>executorService</code> is used to perform the actual validation asynchronously.
   * 
   * @param project the owner of the {@link Requirement}
   * @param requirement the requirement to be checked
   * @param callback the callback that will be notified when the validation ends
   * @param executorService the {@link ExecutorService} to use to run the validation in a new thread
   */
  public static void validate(IMuleProject project, Requirement requirement, ValidationCallback<ValidationResult> callback, ExecutorService executorService) {
    RequirementValidator validatorVisitor = new RequirementValidator(project, callback, executorService);
    requirement.accept(validatorVisitor);
  }

  /**
   * Creates a new Validator for the given <code>project</code>.
   * 
   * @param project the {@link IMuleProject} where to look for requirements
   * @param callback the {@link ValidationCallback} to notify which is the result of a particular {@link Requirement} validation
   */
  public RequirementValidator(IMuleProject project, ValidationCallback<ValidationResult> callback) {
    this(project, callback, null);
  }

  public RequirementValidator(IMuleProject project, ValidationCallback<ValidationResult> callback, ExecutorService executorService) {
    this.project = project;
    this.service = executorService;
    this.callback = callback;
  }

  @Override
  public void visitRequiredNativeLib(RequiredNativeLibrary requiredLibrary) {
    runValidation(new ValidateNativeLib(requiredLibrary, project, callback));
  }

  @Override
  public void visitRequiredJar(RequiredJar requiredJar) {
    // A file name takes precedence. The class lookup is used only when the file name is blank and
    // a class name is given. If both are blank, the file-name check runs with the blank name.
    if (StringUtils.isNotBlank(requiredJar.getFileName()) || StringUtils.isBlank(requiredJar.getClassName())) {
      runValidation(new ValidateJarByFileName(requiredJar, project, callback));
    } else {
      runValidation(new ValidateJarByClass(requiredJar, project, callback));
    }

  }

  @Override
  public void visitRequiredAlternatives(RequiredAlternatives requiredAlternatives) {
    List<? extends Requirement> alternatives = requiredAlternatives.getAlternatives();
    AlternativesCallback alternativesCallback = new AlternativesCallback(requiredAlternatives, callback);

    for (Requirement alternative : alternatives) {
      // All alternatives share the same executor and the same combining callback. With an executor
      // they may finish in any order. Nested alternatives wrap this callback in their own.
      validate(project, alternative, alternativesCallback, service);
    }
  }

  /**
   * Without an executor, the validation and its callback complete before this returns.
   */
  private void runValidation(Runnable validation) {
    if (this.service != null) {
      service.submit(validation);
    } else {
      validation.run();
    }
  }

  private static class ValidateNativeLib extends RequirementValidation<RequiredNativeLibrary> {

    public ValidateNativeLib(RequiredNativeLibrary requirement, IMuleProject project, ValidationCallback<ValidationResult> callback) {
      super(requirement, project, callback);
    }

    /**
     * Builds folders from the project's native library paths. A lookup error is logged and treated
     * as not found.
     */
    private String findNativeLibrary() {
      try {
        Collection<String> nativeLibPaths = ProjectClasspathUtils.getProjectNativeLibraryPaths(getProject().getJavaProject());
        List<File> nativeLibFolders = new ArrayList<>(nativeLibPaths.size());
        for (String string : nativeLibPaths) {
          File nativeLibFolder = new File(string);
          nativeLibFolders.add(nativeLibFolder);
        }
        return findNativeLibrary(nativeLibFolders.toArray(new File[nativeLibFolders.size()]));
      } catch (CoreException e) {
        MuleCorePlugin.logWarning("Could not check existance of native library " + this.getRequirement().getName(), e);
        return null;
      }
    }

    /**
     * Depth-first search by exact name; the first match wins. A directory whose name matches also
     * counts as found.
     */
    private String findNativeLibrary(File[] files) {
      for (File file : files) {
        if (file.getName().equals(this.getRequirement().getName())) {
          return file.getAbsolutePath();
        }
        if (file.isDirectory()) {
          String nativeLibrary = findNativeLibrary(file.listFiles());
          if (nativeLibrary != null) {
            return nativeLibrary;
          }
        }
      }
      return null;
    }

    @Override
    public void run() {
      String libAbsoluteLocation = findNativeLibrary();
      ValidationResult validationResult;
      boolean exists = libAbsoluteLocation != null;
      if (exists) {
        validationResult = RequirementDependencyManager.buildSuccessResult(getProject(), libAbsoluteLocation);
      } else {
        validationResult = getUnsuccessfulStatus();
      }
      getCallback().run(validationResult);
    }
  }

  private static class ValidateJarByFileName extends RequirementValidation<RequiredJar> {

    public ValidateJarByFileName(RequiredJar requirement, IMuleProject project, ValidationCallback<ValidationResult> callback) {
      super(requirement, project, callback);
    }

    @Override
    public void run() {
      ValidationResult validationResult;

      // An ambiguous jar is not looked up. It reports status 2 with an empty location, which
      // isSuccessful treats as failure.
      if (getRequirement().isAmbiguous()) {
        validationResult = new ValidationResult(2, "");
      } else {
        IPath successfulMatch = ProjectClasspathUtils.getJarInsideClassPath(getRequirement().getFileName(), getProject());
        boolean success = (successfulMatch != null);

        if (success) {
          validationResult = RequirementDependencyManager.buildSuccessResult(getProject(), successfulMatch.toOSString());
        } else {
          validationResult = getUnsuccessfulStatus();
        }
      }
      getCallback().run(validationResult);
    }
  }

  private static class ValidateJarByClass extends RequirementValidation<RequiredJar> {

    public ValidateJarByClass(RequiredJar requirement, IMuleProject project, ValidationCallback<ValidationResult> callback) {
      super(requirement, project, callback);
    }

    @Override
    public void run() {
      ValidationResult validationResult;
      String className = (this.getRequirement() != null) ? this.getRequirement().getClassName() : null;

      try {
        Optional<String> jarPath = getJarPathIfInsideClassPath(className, getProject());
        boolean success = jarPath.isPresent();
        if (success) {
          validationResult = RequirementDependencyManager.buildSuccessResult(getProject(), jarPath.get());
        } else {
          validationResult = getUnsuccessfulStatus();
        }

        // The callback call sits inside the try. An exception in the lookup or in the callback is
        // only logged, and no result is reported.
        getCallback().run(validationResult);
      } catch (Exception e) {
        MuleCorePlugin.logError("Could not validate if class " + className + " exists in classpath.", e);
      }
    }

    private Optional<String> getJarPathIfInsideClassPath(String className, IMuleProject project) {
      String path = ProjectClasspathUtils.getJarPathIfInsideClassPath(className, project);
      return Optional.ofNullable(path);
    }
  }


  /**
   * Base of every check. It is a Runnable carrying the requirement, the owning project and the
   * callback, so it can run inline or on an executor.
   */
  private static abstract class RequirementValidation<T extends Requirement> implements Runnable {

    private final T requirement;
    private final IMuleProject project;
    private final ValidationCallback<ValidationResult> callback;

    public RequirementValidation(T requirement, IMuleProject project, ValidationCallback<ValidationResult> callback) {
      super();
      this.requirement = requirement;
      this.project = project;
      this.callback = callback;
    }

    public T getRequirement() {
      return requirement;
    }

    public IMuleProject getProject() {
      return project;
    }

    public ValidationCallback<ValidationResult> getCallback() {
      return callback;
    }

    protected ValidationResult getUnsuccessfulStatus() {
      return RequirementDependencyManager.buildUnsuccessfulResult(getRequirement());
    }

  }
}
