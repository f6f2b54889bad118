// Stand-in for Minecraft's SoundManager: keeps the playing sounds and ticks the tickable ones; nothing is heard.
package net.minecraft.client.sounds;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.resources.sounds.AbstractSoundInstance;
import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;

public class SoundManager {
    private final List<AbstractSoundInstance> playing = new ArrayList<>();

    /** A sound at volume 0 starts only if it may start silent. */
    public void play(AbstractSoundInstance sound) {
        if (sound.getVolume() > 0 || sound.canStartSilent()) {
            playing.add(sound);
        }
    }

    /** One client tick: tickable sounds tick; stopped ones and one-shot sounds end. */
    public void tick() {
        for (AbstractSoundInstance sound : List.copyOf(playing)) {
            if (sound instanceof AbstractTickableSoundInstance tickable && !tickable.isStopped()) {
                tickable.tick();
            }
        }
        playing.removeIf(sound -> !(sound instanceof AbstractTickableSoundInstance tickable) || tickable.isStopped());
    }

    public List<AbstractSoundInstance> playing() {
        return playing;
    }
}
