// Stand-in for the Engage SDK (com.google.android.engage), which no reachable registry serves:
// the "continue reading" cluster of entities.
package com.google.android.engage.common.datamodel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * No getEntities(), unlike the Engage class.
 */
public final class ContinuationCluster {

    private final List<Entity> entities;

    private ContinuationCluster(List<Entity> entities) {
        this.entities = Collections.unmodifiableList(new ArrayList<>(entities));
    }

    public static final class Builder {
        private final List<Entity> entities = new ArrayList<>();

        public Builder addEntity(Entity entity) {
            entities.add(entity);
            return this;
        }

        public ContinuationCluster build() {
            return new ContinuationCluster(entities);
        }
    }
}
