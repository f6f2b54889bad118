// Stand-in for Minecraft's I18n: client-side lookups in the loaded Language.
package net.minecraft.client.resources.language;

import net.minecraft.locale.Language;
import net.minecraft.network.chat.Component;

public final class I18n {
    private I18n() {
    }

    public static boolean exists(String key) {
        return Language.getInstance().has(key);
    }

    /** The translation with its placeholders filled, formatted as a translatable Component would be. */
    public static String get(String key, Object... args) {
        return Component.translatable(key, args).getString();
    }
}
