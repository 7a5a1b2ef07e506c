package name.selvaza.gradle_plugins.internal._relocated.name.selvaza.json.data_format;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import name.selvaza.gradle_plugins.api.AutoService;
import name.selvaza.gradle_plugins.dsl.internal.Generated;
import name.selvaza.gradle_plugins.dsl.internal.RelocatedClass;
import name.selvaza.gradle_plugins.internal._relocated.com.fasterxml.jackson.core.JsonFactory;
import name.selvaza.gradle_plugins.internal._relocated.com.fasterxml.jackson.databind.ObjectMapper;
import name.selvaza.gradle_plugins.internal._relocated.name.selvaza.json.api.DataFormat;
import name.selvaza.gradle_plugins.internal._relocated.name.selvaza.json.internal.Utils;
import name.selvaza.log.LogUtils;

import org.jetbrains.annotations.ApiStatus;
import org.jetbrains.annotations.NotNull;

/**
 * JSON {@link DataFormat}
 */
@RelocatedClass
@SuppressFBWarnings
@ApiStatus.Internal
@Generated
@AutoService(DataFormat.class)
public class DataFormatJSON implements DataFormat {

    @NotNull
    public static final DataFormat JSON_DATA_FORMAT = new DataFormatJSON();

    @NotNull
    private static final JsonFactory JSON_FACTORY;
    @NotNull
    private static final ObjectMapper OBJECT_MAPPER;

    @NotNull
    private static final List<@NotNull String> MIME_TYPES;
    @NotNull
    private static final List<@NotNull String> FILE_EXTENSIONS;

    static {
        LogUtils.logDebug(DataFormatJSON.class, "Configuring JsonFactory");
        JSON_FACTORY = Utils.configure(new JsonFactory());

        LogUtils.logDebug(DataFormatJSON.class, "Configuring ObjectMapper");
        OBJECT_MAPPER = Utils.configure(new ObjectMapper(JSON_FACTORY));
        OBJECT_MAPPER.setDefaultPrettyPrinter(new CustomJSONPrettyPrinter());

        MIME_TYPES = Collections.unmodifiableList(Arrays.asList(
            "application/json",
            "application/x-json",
            "application/javascript",
            "application/x-javascript",
            "text/json",
            "text/x-json",
            "text/javascript",
            "text/x-javascript"
        ));

        FILE_EXTENSIONS = Collections.unmodifiableList(Arrays.asList(
            "json",
            "js"
        ));
    }


    @Override
    @NotNull
    public ObjectMapper getObjectMapper() {
        return OBJECT_MAPPER;
    }

    @Override
    @NotNull
    public List<@NotNull String> getSupportedMimeTypes() {
        return MIME_TYPES;
    }

    @Override
    @NotNull
    public List<@NotNull String> getSupportedFileExtensions() {
        return FILE_EXTENSIONS;
    }

}
