// Stand-in for NeoForge's FluidType: a fluid's name and physical values.
package net.neoforged.neoforge.fluids;

import net.minecraft.network.chat.Component;

public class FluidType {
    private final String descriptionId;
    /**
     * Density and viscosity are stored, but nothing here reads them, unlike NeoForge, which has
     * getDensity and getViscosity.
     */
    private final int density;
    private final int viscosity;

    public FluidType(Properties properties) {
        this.descriptionId = properties.descriptionId;
        this.density = properties.density;
        this.viscosity = properties.viscosity;
    }

    public String getDescriptionId() {
        return descriptionId;
    }

    public Component getDescription() {
        return Component.translatable(descriptionId);
    }

    public static final class Properties {
        private String descriptionId = "fluid_type.unnamed";
        private int density = 1000;
        private int viscosity = 1000;

        public static Properties create() {
            return new Properties();
        }

        public Properties descriptionId(String id) {
            this.descriptionId = id;
            return this;
        }

        public Properties density(int value) {
            this.density = value;
            return this;
        }

        public Properties viscosity(int value) {
            this.viscosity = value;
            return this;
        }
    }
}
