package com.pelnotra.mp3player.helper;

import com.pelnotra.mp3player.services.MusicService;

/**
 * Objects shared by the whole app.
 */
public class G {

    /**
     * The music service while it runs, else null. The service sets and clears it itself.
     */
    public static MusicService serviceMusic;
}
