// Stand-in for Minecraft's AbstractSoundInstance: a sound to play, with its volume, pitch and place.
package net.minecraft.client.resources.sounds;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;

public abstract class AbstractSoundInstance {
    protected final ResourceLocation location;
    protected float volume = 1;
    protected float pitch = 1;
    protected double x;
    protected double y;
    protected double z;
    protected boolean looping;
    protected int delay;

    protected AbstractSoundInstance(SoundEvent sound, SoundSource source) {
        this.location = sound.getLocation();
    }

    public ResourceLocation getLocation() {
        return location;
    }

    public double getX() {
        return x;
    }

    public float getVolume() {
        return volume;
    }

    /** Whether the sound manager starts it at volume 0. */
    public boolean canStartSilent() {
        return false;
    }
}
