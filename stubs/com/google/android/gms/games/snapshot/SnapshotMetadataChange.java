// Stand-in for a Play Games save's metadata change (play-services-games-v2 is not served). The
// saves stand-in resolves no conflicts, so it keeps none of these values.
package com.google.android.gms.games.snapshot;

public class SnapshotMetadataChange {
    public static class Builder {
        public Builder setProgressValue(long progressValue) { return this; }
        public Builder setPlayedTimeMillis(long playedTimeMillis) { return this; }
        public Builder setDescription(String description) { return this; }
        public SnapshotMetadataChange build() { return new SnapshotMetadataChange(); }
    }
}
