// Stand-in for NeoForge's ModelEvent: models to load beside those the blockstates name.
package net.neoforged.neoforge.client.event;

import java.util.LinkedHashSet;
import java.util.Set;

import net.minecraft.client.resources.model.ModelResourceLocation;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public abstract class ModelEvent extends Event implements IModBusEvent {
    public static class RegisterAdditional extends ModelEvent {
        public final Set<ModelResourceLocation> models = new LinkedHashSet<>();

        public void register(ModelResourceLocation model) {
            models.add(model);
        }
    }
}
