package name.selvaza.gradle_plugins.internal._relocated.name.selvaza.json.api;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import name.selvaza.Ordered;
import name.selvaza.gradle_plugins.dsl.internal.Generated;
import name.selvaza.gradle_plugins.dsl.internal.RelocatedClass;
import name.selvaza.gradle_plugins.internal._relocated.com.fasterxml.jackson.databind.ObjectMapper;

import org.jetbrains.annotations.ApiStatus;
import org.jetbrains.annotations.NotNull;

@RelocatedClass
@SuppressFBWarnings
@ApiStatus.Internal
@Generated
public interface ObjectMapperConfigurer extends Ordered<ObjectMapperConfigurer> {

    void configure(@NotNull ObjectMapper objectMapper);

}
