/**
 * Stand-in for Google Play services' saved games (snapshots) API: kept in this process (not the
 * real library).
 */
package com.google.android.gms.games.snapshot;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Snapshots are keyed by name only, so any client reads what an earlier one committed. A
 * snapshot that was never committed opens empty.
 */
public class Snapshots {

    /** Committed bytes by snapshot name; tests may read or clear it. */
    public final Map<String, byte[]> saved = new ConcurrentHashMap<>();

    /** Names whose contents can't be read, as when the service fails; tests may fill it. */
    public final Set<String> unreadable = ConcurrentHashMap.newKeySet();

    public interface OpenSnapshotResult extends Result {
        Snapshot getSnapshot();
    }

    public interface CommitSnapshotResult extends Result {
    }

    public PendingResult<OpenSnapshotResult> open(GoogleApiClient client, String name, boolean create) {
        byte[] bytes = saved.get(name);
        final Snapshot snapshot = new Snapshot(name,
                unreadable.contains(name) ? null : bytes == null ? new byte[0] : bytes);
        return new PendingResult<OpenSnapshotResult>(new OpenSnapshotResult() {
            @Override
            public Snapshot getSnapshot() {
                return snapshot;
            }

            @Override
            public Status getStatus() {
                return new Status(0);
            }
        });
    }

    /**
     * Stores the bytes written to the snapshot's contents.
     */
    public PendingResult<CommitSnapshotResult> commitAndClose(GoogleApiClient client, Snapshot snapshot,
                                                              SnapshotMetadataChange change) {
        saved.put(snapshot.name, snapshot.getSnapshotContents().bytes);
        return new PendingResult<CommitSnapshotResult>(new CommitSnapshotResult() {
            @Override
            public Status getStatus() {
                return new Status(0);
            }
        });
    }

    /**
     * Closes the snapshot and keeps nothing that was written to its contents.
     */
    public void discardAndClose(GoogleApiClient client, Snapshot snapshot) {
        snapshot.getSnapshotContents().bytes = null;
    }
}
