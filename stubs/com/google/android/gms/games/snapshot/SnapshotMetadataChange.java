/** Stand-in for Google Play services' SnapshotMetadataChange (not the real library). */
package com.google.android.gms.games.snapshot;

/**
 * A change of a snapshot's description; the stand-in keeps no metadata.
 */
public class SnapshotMetadataChange {
    public static final SnapshotMetadataChange EMPTY_CHANGE = new SnapshotMetadataChange();
}
