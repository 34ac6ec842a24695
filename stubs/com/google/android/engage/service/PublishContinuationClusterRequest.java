// Stand-in for the Engage SDK (com.google.android.engage), which no reachable registry serves:
// the request that carries a continuation cluster to publish.
package com.google.android.engage.service;

import com.google.android.engage.common.datamodel.ContinuationCluster;

public final class PublishContinuationClusterRequest {

    private final ContinuationCluster continuationCluster;

    private PublishContinuationClusterRequest(ContinuationCluster cluster) {
        this.continuationCluster = cluster;
    }

    public static final class Builder {
        private ContinuationCluster continuationCluster;

        public Builder setContinuationCluster(ContinuationCluster cluster) {
            this.continuationCluster = cluster;
            return this;
        }

        public PublishContinuationClusterRequest build() {
            if (continuationCluster == null) throw new IllegalStateException("Cluster is required");
            return new PublishContinuationClusterRequest(continuationCluster);
        }
    }
}
