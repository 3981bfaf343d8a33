// Stand-in for the game server's plug-in API.
package org.bukkit.entity;

import java.util.Collection;

public class Player {

    private final String name;
    private final boolean op;
    private final Collection<String> permissions;

    public Player(String name, boolean op, Collection<String> permissions) {
        this.name = name;
        this.op = op;
        this.permissions = permissions;
    }

    public String getName() {
        return name;
    }

    public boolean isOp() {
        return op;
    }

    /**
     * Only listed names count; in Bukkit an op also holds any unregistered permission.
     */
    public boolean hasPermission(String permission) {
        return permissions.contains(permission);
    }
}
