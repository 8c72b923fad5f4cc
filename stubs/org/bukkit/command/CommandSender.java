// Stand-in for the Paper API: no Paper server can be had here (see README).
package org.bukkit.command;

import net.kyori.adventure.audience.Audience;

public interface CommandSender extends Audience {

    String getName();
}
