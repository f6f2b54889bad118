// Stand-in for Jade's IPluginConfig: the player's Jade settings; this host has none.
package snownee.jade.api.config;

public interface IPluginConfig {
}
