/*
 * Stand-in for the device's equalizer (a shadow for Robolectric, whose own reports a level range
 * of 0..0 and no presets): five bands with a range of -1500..1500 mB whose levels start at 0, and
 * a few presets whose levels usePreset applies.
 */
package com.pelnotra.mp3player.device;

import android.media.audiofx.AudioEffect;
import android.media.audiofx.Equalizer;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEqualizer;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Optional;

/**
 * Reads of the equalizer's parameters get fixed answers here, where a device reports its own; the
 * band or preset index is the key's second int, and any other key falls through to Robolectric's
 * shadow.
 */
@Implements(Equalizer.class)
public class DeviceEqualizer extends ShadowEqualizer {

    static final short MIN_LEVEL = -1500, MAX_LEVEL = 1500;
    static final String[] PRESETS = {"Normal", "Rock", "Jazz"};
    static final short[][] PRESET_LEVELS = {{0, 0, 0, 0, 0}, {500, 300, -100, 300, 500}, {400, 200, -200, 200, 500}};
    private static final int[] BAND_EDGES_HZ = {30, 120, 460, 1800, 7000, 20000};

    @Override
    protected Optional<ByteBuffer> getDefaultParameter(ByteBuffer key) {
        key.order(ByteOrder.nativeOrder());
        int index = key.limit() >= 8 ? key.getInt(4) : 0;
        ByteBuffer value = ByteBuffer.allocate(32).order(ByteOrder.nativeOrder());
        switch (key.getInt(0)) {
            case Equalizer.PARAM_NUM_BANDS:
                value.putShort((short) PRESET_LEVELS[0].length);
                break;
            case Equalizer.PARAM_LEVEL_RANGE:
                value.putShort(MIN_LEVEL).putShort(MAX_LEVEL);
                break;
            case Equalizer.PARAM_BAND_LEVEL:
                value.putShort((short) 0);
                break;
            case Equalizer.PARAM_BAND_FREQ_RANGE:
                // Band 2, for example, spans 460000..1800000, in the millihertz that Equalizer's
                // band ranges use.
                value.putInt(BAND_EDGES_HZ[index] * 1000).putInt(BAND_EDGES_HZ[index + 1] * 1000);
                break;
            case Equalizer.PARAM_CURRENT_PRESET:
                value.putShort((short) 0);
                break;
            case Equalizer.PARAM_GET_NUM_OF_PRESETS:
                value.putShort((short) PRESETS.length);
                break;
            case Equalizer.PARAM_GET_PRESET_NAME:
                value.put(PRESETS[index].getBytes(StandardCharsets.ISO_8859_1)).put((byte) 0);
                break;
            default:
                return super.getDefaultParameter(key);
        }
        value.flip();
        return Optional.of(value);
    }

    /**
     * Choosing a preset sets its band levels.
     */
    @Override
    protected int native_setParameter(int paramSize, byte[] param, int valueSize, byte[] value) {
        int status = super.native_setParameter(paramSize, param, valueSize, value);
        ByteOrder order = ByteOrder.nativeOrder();
        if (ByteBuffer.wrap(param).order(order).getInt(0) == Equalizer.PARAM_CURRENT_PRESET) {
            short[] levels = PRESET_LEVELS[ByteBuffer.wrap(value).order(order).getShort(0)];
            for (int band = 0; band < levels.length; band++) {
                byte[] key = AudioEffect.concatArrays(AudioEffect.intToByteArray(Equalizer.PARAM_BAND_LEVEL),
                        AudioEffect.intToByteArray(band));
                super.native_setParameter(key.length, key, 2, AudioEffect.shortToByteArray(levels[band]));
            }
        }
        return status;
    }
}
