package name.selvaza.building.gradle_plugins.utils

import org.jtwig.environment.EnvironmentConfiguration
import org.jtwig.environment.EnvironmentConfigurationBuilder

/**
 * Jtwig settings for templates of Java sources: an unknown variable is an error, and the output is
 * written in the text file charset.
 */
@Suppress("FunctionName")
fun JavaEnvironmentConfiguration(): EnvironmentConfiguration = EnvironmentConfigurationBuilder.configuration()
    .render().withStrictMode(true).withOutputCharset(Constants.TEXT_FILE_CHARSET).and()
    .build()
