/*
 * Stand-in for the device's bass boost (a shadow for Robolectric, whose own has no strength
 * until one is set): a supported strength that starts at 0.
 */
package com.pelnotra.mp3player.device;

import android.media.audiofx.BassBoost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioEffect;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Optional;

@Implements(BassBoost.class)
public class DeviceBassBoost extends ShadowAudioEffect {

    @Override
    protected Optional<ByteBuffer> getDefaultParameter(ByteBuffer key) {
        ByteBuffer value = ByteBuffer.allocate(4).order(ByteOrder.nativeOrder());
        switch (key.order(ByteOrder.nativeOrder()).getInt(0)) {
            case BassBoost.PARAM_STRENGTH_SUPPORTED:
                value.putInt(1);
                break;
            case BassBoost.PARAM_STRENGTH:
                value.putShort((short) 0);
                break;
            default:
                return super.getDefaultParameter(key);
        }
        value.flip();
        return Optional.of(value);
    }
}
