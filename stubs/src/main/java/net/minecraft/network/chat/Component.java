// Stand-in for Minecraft's Component: a piece of chat text (literal or translatable) with a style and appended siblings.
package net.minecraft.network.chat;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.google.gson.Strictness;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;

import net.minecraft.ChatFormatting;
import net.minecraft.core.HolderLookup;

import java.io.IOException;
import java.io.StringReader;
import java.math.BigDecimal;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

public interface Component {
    static MutableComponent translatable(String key, Object... args) {
        return new MutableComponent(new TranslatableContents(key, args == null ? new Object[0] : args));
    }

    static MutableComponent literal(String text) {
        return new MutableComponent(new LiteralContents(text));
    }

    static MutableComponent empty() {
        return literal("");
    }

    /** The plain text: the literal, or the translation with its arguments filled in, then the siblings' text. */
    String getString();

    Style getStyle();

    List<Component> getSiblings();

    Contents getContents();

    /** A copy whose style and siblings can be changed without touching this one. */
    MutableComponent copy();

    /** What a component says before its style and siblings: a literal text or a translation key. */
    sealed interface Contents permits LiteralContents, TranslatableContents {
    }

    record LiteralContents(String text) implements Contents {
        public LiteralContents {
            Objects.requireNonNull(text, "text");
        }
    }

    /**
     * A translation key and its arguments. Arguments are kept when they are components, numbers, booleans
     * or strings; anything else is turned into its string. Numbers compare by value, so 5 equals 5L.
     */
    record TranslatableContents(String key, Object[] args) implements Contents {
        public TranslatableContents {
            Objects.requireNonNull(key, "key");
            args = args.clone();
            for (int i = 0; i < args.length; i++) {
                Object arg = args[i];
                if (!(arg instanceof Component || arg instanceof Number || arg instanceof Boolean || arg instanceof String)) {
                    args[i] = String.valueOf(arg);
                }
            }
        }

        @Override
        public Object[] args() {
            return args.clone();
        }

        @Override
        public boolean equals(Object other) {
            return other instanceof TranslatableContents that && key.equals(that.key)
                    && Arrays.asList(comparable(args)).equals(Arrays.asList(comparable(that.args)));
        }

        @Override
        public int hashCode() {
            return 31 * key.hashCode() + Arrays.hashCode(comparable(args));
        }

        @Override
        public String toString() {
            return "TranslatableContents[key=" + key + ", args=" + Arrays.toString(args) + "]";
        }

        private static Object[] comparable(Object[] args) {
            Object[] out = new Object[args.length];
            for (int i = 0; i < args.length; i++) {
                out[i] = args[i] instanceof Number number ? numberValue(number) : args[i];
            }
            return out;
        }

        private static Object numberValue(Number number) {
            try {
                return new BigDecimal(number.toString()).stripTrailingZeros();
            } catch (NumberFormatException e) {
                return number.doubleValue();
            }
        }
    }

    /** Writes components as the game's JSON text and reads them back. */
    final class Serializer {
        private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

        private Serializer() {
        }

        public static String toJson(Component component, HolderLookup.Provider registries) {
            // The registries argument is ignored here, while the game passes it to the codec that
            // encodes the component.
            return GSON.toJson(write(component));
        }

        /** The component the JSON describes, or null when the text is not JSON of a component. */
        public static MutableComponent fromJson(String json, HolderLookup.Provider registries) {
            if (json == null) {
                return null;
            }
            try {
                JsonReader reader = new JsonReader(new StringReader(json));
                reader.setStrictness(Strictness.STRICT);
                JsonElement element = JsonParser.parseReader(reader);
                if (reader.peek() != JsonToken.END_DOCUMENT) {
                    return null;
                }
                return read(element);
            } catch (IOException | RuntimeException e) {
                return null;
            }
        }

        private static JsonObject write(Component component) {
            JsonObject object = new JsonObject();
            switch (component.getContents()) {
                case LiteralContents literal -> object.addProperty("text", literal.text());
                case TranslatableContents translatable -> {
                    object.addProperty("translate", translatable.key());
                    if (translatable.args().length > 0) {
                        JsonArray with = new JsonArray();
                        for (Object arg : translatable.args()) {
                            with.add(writeArg(arg));
                        }
                        object.add("with", with);
                    }
                }
            }
            // Only colour, bold and italic are written here, while the game's JSON also carries
            // other style fields such as underlined, click and hover events.
            Style style = component.getStyle();
            if (style.getColor() != null) {
                object.addProperty("color", colorName(style.getColor()));
            }
            if (style.isBold()) {
                object.addProperty("bold", true);
            }
            if (style.isItalic()) {
                object.addProperty("italic", true);
            }
            if (!component.getSiblings().isEmpty()) {
                JsonArray extra = new JsonArray();
                for (Component sibling : component.getSiblings()) {
                    extra.add(write(sibling));
                }
                object.add("extra", extra);
            }
            return object;
        }

        private static JsonElement writeArg(Object arg) {
            return switch (arg) {
                case Component component -> write(component);
                case Boolean flag -> new JsonPrimitive(flag);
                case Number number when Double.isFinite(number.doubleValue()) -> new JsonPrimitive(number);
                default -> new JsonPrimitive(String.valueOf(arg));
            };
        }

        private static MutableComponent read(JsonElement element) {
            if (element instanceof JsonPrimitive primitive && primitive.isString()) {
                return Component.literal(primitive.getAsString());
            }
            // A JSON array is refused here, while the game reads one as its first element with the
            // remaining elements appended as siblings.
            if (!(element instanceof JsonObject object)) {
                throw new JsonParseException("Not a component: " + element);
            }
            MutableComponent component;
            if (object.get("text") instanceof JsonPrimitive text) {
                component = Component.literal(text.getAsString());
            } else if (object.get("translate") instanceof JsonPrimitive key) {
                JsonArray with = object.has("with") ? object.getAsJsonArray("with") : new JsonArray();
                Object[] args = new Object[with.size()];
                for (int i = 0; i < args.length; i++) {
                    args[i] = readArg(with.get(i));
                }
                component = Component.translatable(key.getAsString(), args);
            } else {
                throw new JsonParseException("Component has neither text nor translate: " + object);
            }
            Style style = Style.EMPTY;
            if (object.has("color")) {
                style = style.withColor(parseColor(object.get("color").getAsString()));
            }
            if (object.has("bold") && object.get("bold").getAsBoolean()) {
                style = style.applyFormat(ChatFormatting.BOLD);
            }
            if (object.has("italic") && object.get("italic").getAsBoolean()) {
                style = style.applyFormat(ChatFormatting.ITALIC);
            }
            component.setStyle(style);
            if (object.has("extra")) {
                for (JsonElement sibling : object.getAsJsonArray("extra")) {
                    component.append(read(sibling));
                }
            }
            return component;
        }

        private static Object readArg(JsonElement element) {
            if (element instanceof JsonPrimitive primitive) {
                if (primitive.isBoolean()) {
                    return primitive.getAsBoolean();
                }
                if (primitive.isNumber()) {
                    String text = primitive.getAsString();
                    try {
                        return Integer.valueOf(text);
                    } catch (NumberFormatException notInt) {
                        try {
                            return Long.valueOf(text);
                        } catch (NumberFormatException notLong) {
                            return Double.valueOf(text);
                        }
                    }
                }
                return primitive.getAsString();
            }
            return read(element);
        }

        private static String colorName(int rgb) {
            for (ChatFormatting format : ChatFormatting.values()) {
                if (format.isColor() && format.getColor() == rgb) {
                    return format.getName();
                }
            }
            return String.format("#%06X", rgb);
        }

        private static int parseColor(String name) {
            // Only the six-digit form is read as hex here, while the game accepts any hex number
            // after # as long as it fits in 24 bits.
            if (name.startsWith("#") && name.length() == 7) {
                return Integer.parseInt(name.substring(1), 16);
            }
            for (ChatFormatting format : ChatFormatting.values()) {
                if (format.isColor() && format.getName().equals(name)) {
                    return format.getColor();
                }
            }
            throw new JsonParseException("Unknown colour: " + name);
        }
    }
}
