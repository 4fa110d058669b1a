// Stand-in for a Play Games save's metadata (play-services-games-v2 is not served).
package com.google.android.gms.games.snapshot;

public class SnapshotMetadata {
    private final String snapshotId;

    public SnapshotMetadata(String snapshotId) { this.snapshotId = snapshotId; }

    public String getSnapshotId() { return snapshotId; }
}
