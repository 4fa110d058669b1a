// Stand-in for a Play Games save's contents (play-services-games-v2 is not served).
package com.google.android.gms.games.snapshot;

import java.io.IOException;

public class SnapshotContents {
    private byte[] bytes;

    SnapshotContents(byte[] bytes) { this.bytes = bytes.clone(); }

    public boolean writeBytes(byte[] content) {
        bytes = content.clone();
        return true;
    }

    public byte[] readFully() throws IOException { return bytes.clone(); }
}
