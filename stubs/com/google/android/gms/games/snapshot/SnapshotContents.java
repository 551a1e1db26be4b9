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

    /**
     * Fails for contents that can't be read or were closed.
     */
    public byte[] readFully() throws IOException {
        if (bytes == null) {
            throw new IOException("The snapshot's contents can't be read");
        }
        return bytes.clone();
    }

    /**
     * Replaces the contents. Nothing is stored until Snapshots.commitAndClose.
     */
    public void writeBytes(byte[] content) {
        bytes = content.clone();
    }
}
