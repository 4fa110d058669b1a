// Stand-in for a Play Games save (play-services-games-v2 is not served): an open save's metadata and contents.
package com.google.android.gms.games.snapshot;

public class Snapshot {
    private final SnapshotMetadata metadata;
    private final SnapshotContents contents;

    public Snapshot(SnapshotMetadata metadata, byte[] bytes) {
        this.metadata = metadata;
        this.contents = new SnapshotContents(bytes);
    }

    public SnapshotMetadata getMetadata() { return metadata; }
    public SnapshotContents getSnapshotContents() { return contents; }
}
