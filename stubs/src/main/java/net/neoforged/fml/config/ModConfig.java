// Stand-in for FML's ModConfig: ties a ModConfigSpec to its TOML file and loads it.
package net.neoforged.fml.config;

import com.electronwill.nightconfig.core.file.CommentedFileConfig;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import net.neoforged.neoforge.common.ModConfigSpec;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class ModConfig {
    private static final Logger LOGGER = LoggerFactory.getLogger(ModConfig.class);

    public enum Type {
        COMMON, CLIENT, SERVER, STARTUP;

        public String extension() {
            return name().toLowerCase(Locale.ROOT);
        }
    }

    private final Type type;
    private final ModConfigSpec spec;
    private final String modId;

    public ModConfig(Type type, ModConfigSpec spec, String modId) {
        this.type = type;
        this.spec = spec;
        this.modId = modId;
    }

    public Type getType() {
        return type;
    }

    public String getModId() {
        return modId;
    }

    public String getFileName() {
        return modId + "-" + type.extension() + ".toml";
    }

    /**
     * Reads the file in configDir, creating it with the defaults when missing. Missing, mistyped
     * and out-of-range entries go back to their defaults and the corrected file is written back.
     */
    public void load(Path configDir) {
        // Loading here is a direct call that posts no config event and puts no watch on the file,
        // whereas NeoForge's config tracker opens the file itself, posts a loading event on the
        // mod bus and reloads the config when the file changes on disk.
        Path file = configDir.resolve(getFileName());
        boolean existed = Files.exists(file);
        try {
            Files.createDirectories(configDir);
        } catch (IOException e) {
            throw new UncheckedIOException("Cannot create config directory " + configDir, e);
        }
        Map<String, Object> loaded = new HashMap<>();
        try (CommentedFileConfig config = CommentedFileConfig.builder(file).sync().preserveInsertionOrder().build()) {
            config.load();
            boolean corrected = false;
            for (ModConfigSpec.ConfigValue<?> value : spec.getValues()) {
                Object raw = config.get(value.getPathParts());
                Object accepted = value.check(raw);
                if (accepted == null) {
                    accepted = value.getDefault();
                    config.set(value.getPathParts(), accepted);
                    corrected = true;
                    if (existed) {
                        LOGGER.warn("Config {}: {} is {}, reset to default {} (allowed {} to {})", getFileName(),
                                value.getPath(), raw == null ? "missing" : raw, accepted, value.getMin(),
                                value.getMax());
                    }
                }
                if (!value.getComment().isEmpty()) {
                    config.setComment(value.getPathParts(), commentText(value));
                }
                loaded.put(value.getPath(), accepted);
            }
            if (corrected) {
                config.save();
                if (!existed) {
                    LOGGER.info("Created config {} with defaults", file);
                }
            }
        }
        spec.acceptLoaded(loaded);
    }

    private static String commentText(ModConfigSpec.ConfigValue<?> value) {
        return " " + value.getComment().replace("\n", "\n ") + "\n Allowed: " + value.getMin() + " to " + value.getMax()
                + ", default " + value.getDefault();
    }
}
