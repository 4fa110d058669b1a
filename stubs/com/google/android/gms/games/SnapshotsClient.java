// Stand-in for the Play Games saved-games service (play-services-games-v2 is not served): a small working replacement that
// keeps saves for the process's life.
package com.google.android.gms.games;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class SnapshotsClient {
    private static final Map<String, byte[]> saves = new HashMap<>();
    /** While true, each call fails as it would without a connection. Only a test sets it. */
    public static boolean offline = false;

    private static <T> Task<T> offlineFailure() {
        return Tasks.forException(new ApiException(new Status(CommonStatusCodes.NETWORK_ERROR)));
    }

    public static class DataOrConflict<T> {
        private final T data;

        DataOrConflict(T data) { this.data = data; }

        public T getData() { return data; }
    }

    /** Opens the named save, or creates an empty one when createIfNotFound is true. */
    public Task<DataOrConflict<Snapshot>> open(String name, boolean createIfNotFound, int conflictPolicy) {
        if (offline) return offlineFailure();
        byte[] bytes = saves.get(name);
        if (bytes == null) {
            if (!createIfNotFound) {
                return Tasks.forException(new ApiException(new Status(CommonStatusCodes.ERROR, "No save named " + name)));
            }
            saves.put(name, bytes = new byte[0]);
        }
        return Tasks.forResult(new DataOrConflict<>(new Snapshot(new SnapshotMetadata(name), bytes)));
    }

    /** Stores the snapshot's bytes. */
    public Task<SnapshotMetadata> commitAndClose(Snapshot snapshot, SnapshotMetadataChange change) {
        if (offline) return offlineFailure();
        try {
            String id = snapshot.getMetadata().getSnapshotId();
            saves.put(id, snapshot.getSnapshotContents().readFully());
            return Tasks.forResult(snapshot.getMetadata());
        } catch (IOException e) {
            return Tasks.forException(e);
        }
    }

    /** Closes a snapshot that was only read; the stored save stays as it was. */
    public Task<Void> discardAndClose(Snapshot snapshot) {
        return Tasks.forResult(null);
    }

    /** Removes the save and answers its id. */
    public Task<String> delete(SnapshotMetadata metadata) {
        if (offline) return offlineFailure();
        saves.remove(metadata.getSnapshotId());
        return Tasks.forResult(metadata.getSnapshotId());
    }
}
