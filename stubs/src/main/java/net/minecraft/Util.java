// Stand-in for Minecraft's Util: make(), which runs an initialiser on a fresh object.
package net.minecraft;

import java.util.function.Consumer;

public final class Util {
    private Util() {}

    public static <T> T make(T object, Consumer<? super T> init) {
        init.accept(object);
        return object;
    }
}
