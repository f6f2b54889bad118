// Stand-in for Minecraft's SimpleSoundInstance: a one-shot sound.
package net.minecraft.client.resources.sounds;

import net.minecraft.core.Holder;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;

public class SimpleSoundInstance extends AbstractSoundInstance {
    private SimpleSoundInstance(SoundEvent sound, SoundSource source, float volume, float pitch) {
        super(sound, source);
        this.volume = volume;
        this.pitch = pitch;
    }

    /** A user-interface sound, not placed in the world. */
    public static SimpleSoundInstance forUI(Holder<SoundEvent> sound, float pitch) {
        return new SimpleSoundInstance(sound.value(), SoundSource.MASTER, 0.25f, pitch);
    }
}
