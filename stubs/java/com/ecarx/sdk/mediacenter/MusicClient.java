// Stand-in for the Geely (ecarx) media-center client com.ecarx.sdk.mediacenter.MusicClient.
package com.ecarx.sdk.mediacenter;

public abstract class MusicClient {
    public boolean onPlay() {
        return false;
    }

    public boolean onPause() {
        return false;
    }

    public boolean onPrevious() {
        return false;
    }

    public boolean onNext() {
        return false;
    }
}
