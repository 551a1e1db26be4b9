/**
 * Stand-in for Google Play services' SnapshotContents: a saved game's bytes (not the real
 * library).
 */
package com.google.android.gms.games.snapshot;

import java.io.IOException;

public class SnapshotContents {
    byte[] bytes;

    SnapshotContents(byte[] bytes) {
        this.bytes = bytes;
    }

    public byte[] readFully() throws IOException {
        return bytes.clone();
    }

    /**
     * Replaces the contents. Nothing is stored until Snapshots.commitAndClose.
     */
    public void writeBytes(byte[] content) {
        bytes = content.clone();
    }
}
