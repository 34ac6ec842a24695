// Stand-in for the Engage SDK (com.google.android.engage), which no reachable registry serves:
// the base class of the entities a cluster holds.
package com.google.android.engage.common.datamodel;

public abstract class Entity {

    private final String name;

    protected Entity(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
