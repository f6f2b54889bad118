// Stand-in for Jade's ITooltip: the lines of one tooltip.
package snownee.jade.api;

import net.minecraft.network.chat.Component;

public interface ITooltip {
    void add(Component line);
}
