// Stand-in for a Play Games save's metadata change (play-services-games-v2 is not served).
package com.google.android.gms.games.snapshot;

public class SnapshotMetadataChange {
    public final long progressValue;
    public final long playedTimeMillis;
    public final String description;

    private SnapshotMetadataChange(Builder builder) {
        progressValue = builder.progressValue;
        playedTimeMillis = builder.playedTimeMillis;
        description = builder.description;
    }

    public static class Builder {
        private long progressValue = 0;
        private long playedTimeMillis = 0;
        private String description = null;

        public Builder setProgressValue(long progressValue) { this.progressValue = progressValue; return this; }
        public Builder setPlayedTimeMillis(long playedTimeMillis) { this.playedTimeMillis = playedTimeMillis; return this; }
        public Builder setDescription(String description) { this.description = description; return this; }
        public SnapshotMetadataChange build() { return new SnapshotMetadataChange(this); }
    }
}
