// Stand-in for Minecraft's Language: the loaded translations, read from each namespace's en_us.json on the classpath.
package net.minecraft.locale;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

public final class Language {
    /**
     * Until load runs, the instance holds no translations, unlike the game, whose starting
     * instance already holds its bundled English ones.
     */
    private static volatile Language instance = new Language(Map.of());

    private final Map<String, String> translations;

    private Language(Map<String, String> translations) {
        this.translations = translations;
    }

    public static Language getInstance() {
        return instance;
    }

    /** Reads assets/<namespace>/lang/en_us.json for each namespace (later files win) and makes it the instance. */
    public static void load(Collection<String> namespaces) {
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        if (loader == null) {
            loader = Language.class.getClassLoader();
        }
        Map<String, String> translations = new HashMap<>();
        try {
            for (String namespace : namespaces) {
                Enumeration<URL> files = loader.getResources("assets/" + namespace + "/lang/en_us.json");
                while (files.hasMoreElements()) {
                    readInto(files.nextElement(), translations);
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        instance = new Language(Map.copyOf(translations));
    }

    private static void readInto(URL file, Map<String, String> translations) throws IOException {
        try (Reader reader = new InputStreamReader(file.openStream(), StandardCharsets.UTF_8)) {
            JsonObject object = JsonParser.parseReader(reader).getAsJsonObject();
            for (Map.Entry<String, JsonElement> entry : object.entrySet()) {
                // Values are stored exactly as written, while the game rewrites number format
                // specifiers such as %d to %s when it loads a file.
                translations.put(entry.getKey(), entry.getValue().getAsString());
            }
        }
    }

    /** The translation, or the key itself when there is none. */
    public String getOrDefault(String key) {
        return getOrDefault(key, key);
    }

    public String getOrDefault(String key, String fallback) {
        return translations.getOrDefault(key, fallback);
    }

    public boolean has(String key) {
        return translations.containsKey(key);
    }
}
