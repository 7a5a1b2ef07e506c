package name.selvaza.gradle_plugins.internal._relocated.io.github.classgraph;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import name.selvaza.gradle_plugins.dsl.internal.Generated;
import name.selvaza.gradle_plugins.dsl.internal.RelocatedClass;

import org.jetbrains.annotations.ApiStatus;

@RelocatedClass
@SuppressFBWarnings
@ApiStatus.Internal
@Generated
public interface HasName {

    String getName();

}
