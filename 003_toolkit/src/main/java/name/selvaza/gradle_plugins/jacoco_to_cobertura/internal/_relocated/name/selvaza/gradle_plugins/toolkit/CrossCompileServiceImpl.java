package name.selvaza.gradle_plugins.jacoco_to_cobertura.internal._relocated.name.selvaza.gradle_plugins.toolkit;

import static lombok.AccessLevel.PACKAGE;
import static lombok.AccessLevel.PRIVATE;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.NoArgsConstructor;
import lombok.Value;

import name.selvaza.gradle_plugins.dsl.internal.Generated;
import name.selvaza.gradle_plugins.dsl.internal.RelocatedClass;

import org.jetbrains.annotations.ApiStatus;
import org.jetbrains.annotations.NotNull;

@ApiStatus.Internal
@Value
@Generated
@Builder
@AllArgsConstructor(access = PACKAGE)
@NoArgsConstructor(access = PRIVATE, force = true)
@RelocatedClass
@SuppressFBWarnings
class CrossCompileServiceImpl {

    @NotNull
    String className;

    @NotNull
    CrossCompileServiceDependencyVersion dependencyVersion;

    public boolean isFallback() {
        return getDependencyVersion().getVersion() == null;
    }

}
