package com.elveto.inoty.free;

import android.app.WallpaperManager;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.media.audiofx.AudioEffect;
import android.media.audiofx.Equalizer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEqualizer;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Optional;

/** What the phone has beyond Robolectric's own shadows; named in robolectric.properties. */
public class Phone {

    /** No wallpaper is set (Robolectric's own wallpaper shadow needs an SDK 36 class). */
    @Implements(WallpaperManager.class)
    public static class NoWallpaper {
        @Implementation
        protected Drawable getDrawable() {
            // With no drawable, ThemedActivity keeps backgroundBitmap null.
            return null;
        }
    }

    /** An equalizer with bands of -15..15 dB and the presets "Flat" and "Rock". */
    @Implements(Equalizer.class)
    public static class DeviceEqualizer extends ShadowEqualizer {
        @RealObject
        private Equalizer equalizer;

        @Override
        protected Optional<ByteBuffer> getDefaultParameter(ByteBuffer parameter) {
            // A preset index follows the 4-byte parameter id only in requests larger than 4 bytes;
            // otherwise it is 0. Both are read in native byte order.
            int preset = parameter.capacity() > 4 ? parameter.order(ByteOrder.nativeOrder()).getInt(4) : 0;
            switch (parameter.order(ByteOrder.nativeOrder()).getInt(0)) {
                case Equalizer.PARAM_LEVEL_RANGE:
                    // Millibels: -1500..1500 is -15..15 dB, returned as two shorts.
                    return Optional.of(ByteBuffer.wrap(AudioEffect.concatArrays(AudioEffect.shortToByteArray((short) -1500),
                            AudioEffect.shortToByteArray((short) 1500))));
                case Equalizer.PARAM_GET_NUM_OF_PRESETS:
                    return Optional.of(ByteBuffer.wrap(AudioEffect.shortToByteArray((short) 2)));
                case Equalizer.PARAM_GET_PRESET_NAME:
                    return Optional.of(ByteBuffer.wrap((preset == 0 ? "Flat\0" : "Rock\0").getBytes()));
            }
            // All other parameters fall back to ShadowEqualizer.
            return super.getDefaultParameter(parameter);
        }

        /** Preset n sets the bands to n * (-6, -3, 0, 3, 6) dB. */
        @Implementation
        protected void usePreset(short preset) {
            // Preset 1 gives -600, -300, 0, 300, 600 millibels across the bands; preset 0 sets all
            // bands to 0.
            for (short band = 0; band < 5; band++) equalizer.setBandLevel(band, (short) (preset * 300 * (band - 2)));
        }
    }

    /** The camera is held by another app. */
    @Implements(Camera.class)
    public static class BusyCamera extends ShadowCamera {
        @Implementation
        protected static Camera open() {
            // Every open() throws, so any camera tile must catch it.
            throw new RuntimeException("Fail to connect to camera service");
        }
    }
}
