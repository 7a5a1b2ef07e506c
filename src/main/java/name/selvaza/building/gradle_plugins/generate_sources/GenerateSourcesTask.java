/*
 * Wipes and recreates an output directory, then fills it with generated text files through actions
 * appended to the task. Each registration method narrows toward addSourcesGeneration: a generator
 * becomes a class-named file, a class name becomes a relative path, and a path becomes a
 * writer-based action. The registered actions run in registration order after the directory is
 * recreated, and each one reads the output directory, extension and encoding only when it runs.
 */
package name.selvaza.building.gradle_plugins.generate_sources;

import static name.selvaza.building.gradle_plugins.dsl.CommonKt.createDirectories;
import static name.selvaza.building.gradle_plugins.dsl.CommonKt.createParentDirectories;
import static name.selvaza.building.gradle_plugins.dsl.CommonKt.forceDelete;
import static org.apache.commons.lang3.StringUtils.isNotEmpty;
import static org.codehaus.groovy.runtime.ExceptionUtils.sneakyThrow;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Objects;
import java.util.function.Consumer;

import lombok.val;
import org.gradle.api.DefaultTask;
import org.gradle.api.tasks.OutputDirectory;
import org.gradle.api.tasks.TaskAction;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@SuppressWarnings({"WeakerAccess", "unused"})
public class GenerateSourcesTask<G extends BaseSourceGenerator> extends DefaultTask {

    @OutputDirectory
    private File outputDir;

    @SuppressWarnings({"ScalaUnusedSymbol", "GroovyUnusedDeclaration"})
    public void setOutputDir(@NotNull File outputDir) {
        this.outputDir = Objects.requireNonNull(outputDir, "outputDir");
    }

    public File getOutputDir() {
        return this.outputDir;
    }

    @TaskAction
    protected void createOutputDirectory() {
        val outputDir = getNotNullOutputDir();
        // Deleting before recreating removes files left by earlier runs, so the directory holds
        // only what this run's appended actions write.
        createDirectories(forceDelete(outputDir));
    }

    @NotNull
    protected File getNotNullOutputDir() {
        return Objects.requireNonNull(getOutputDir(), "outputDir");
    }


    private String classFileExtension;

    @SuppressWarnings({"ScalaUnusedSymbol", "GroovyUnusedDeclaration"})
    public void setClassFileExtension(@NotNull String classFileExtension) {
        this.classFileExtension = Objects.requireNonNull(classFileExtension, "classFileExtension");
    }

    public String getClassFileExtension() {
        return this.classFileExtension;
    }

    @NotNull
    protected String getNotNullClassFileExtension() {
        return Objects.requireNonNull(getClassFileExtension(), "classFileExtension");
    }


    private String textFilesEncoding;

    @SuppressWarnings({"ScalaUnusedSymbol", "GroovyUnusedDeclaration"})
    public void setTextFilesEncoding(@Nullable String textFilesEncoding) {
        this.textFilesEncoding = textFilesEncoding;
    }

    @NotNull
    public String getTextFilesEncoding() {
        String textFilesEncoding = this.textFilesEncoding;
        // An unset encoding falls back to UTF-8, so writers never receive null.
        if (null == textFilesEncoding) {
            textFilesEncoding = "UTF-8";
        }
        return textFilesEncoding;
    }


    @SuppressWarnings("ScalaUnusedSymbol")
    public void addSourcesGeneration(@NotNull Consumer<File> action) {
        Objects.requireNonNull(action, "action");
        // doLast appends after the task action, so the directory is already recreated when this
        // runs. The directory is resolved at execution time and fails there if still unset.
        doLast(task -> {
            action.accept(getNotNullOutputDir());
            // Marks the task as having done work even when the action writes nothing.
            setDidWork(true);
        });
    }

    public void addTextSourceGeneration(@NotNull String fileRelativePath, @NotNull Consumer<Writer> action) {
        Objects.requireNonNull(fileRelativePath, "fileRelativePath");
        Objects.requireNonNull(action, "action");

        addSourcesGeneration(outputDir -> {
            // The absolute form makes the logged path unambiguous regardless of the working
            // directory.
            val classFile = new File(outputDir, fileRelativePath).getAbsoluteFile();
            getLogger().info("Generating {}", classFile);

            try {
                try (
                    val outputStream = new FileOutputStream(createParentDirectories(classFile));
                    val writer = new OutputStreamWriter(outputStream, getTextFilesEncoding());
                ) {
                    action.accept(writer);
                }
            } catch (IOException e) {
                // Rethrows the checked IOException unchanged from inside the lambda, which cannot
                // declare it.
                sneakyThrow(e);
            }
        });
    }

    @SuppressWarnings("unused")
    public void addClassSourceGeneration(@Nullable String packageName, @NotNull String simpleClassName, @NotNull Consumer<Writer> action) {
        Objects.requireNonNull(simpleClassName, "simpleClassName");

        // Dots in the class name become '$' and dots in the package become '/'. For example,
        // package "com.example", class "Outer.Inner" and extension "java" give
        // "com/example/Outer$Inner.java". A null or empty package places the file at the directory
        // root.
        String fileRelativePath = simpleClassName.replace('.', '$') + '.' + getNotNullClassFileExtension();
        if (isNotEmpty(packageName)) {
            fileRelativePath = packageName.replace('.', '/') + '/' + fileRelativePath;
        }

        addTextSourceGeneration(fileRelativePath, action);
    }

    public void addSourceGenerator(@NotNull G generator) {
        Objects.requireNonNull(generator, "generator");
        // The generator's file name goes through the same dot-to-'$' rewriting as a class name.
        addClassSourceGeneration(generator.getPackageName(), generator.getFileName(), generator::generate);
    }


    {
        // Output caching is turned off whenever the task reports custom actions.
        getOutputs().doNotCacheIf("Task has custom actions", task -> isHasCustomActions());
    }

}
