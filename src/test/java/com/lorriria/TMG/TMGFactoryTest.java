/*
 * Calls the three static factories under Robolectric and expects each one to fail with
 * UnsatisfiedLinkError instead of returning.
 */
package com.lorriria.TMG;

import static org.junit.Assert.assertThrows;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// The voice engine's native library is absent: each factory builds its tracker, whose first native call fails.
@RunWith(RobolectricTestRunner.class)
public class TMGFactoryTest {
    @Test
    public void factoriesReachTheAbsentNativeLibrary() {
        assertThrows(UnsatisfiedLinkError.class, () -> ITMGFaceTracker.CreateTracker("models", "config.json"));
        assertThrows(UnsatisfiedLinkError.class, () -> ITMGFaceRenderer.CreateRenderer("models", "config.json"));
        // Only the error type is asserted, so the six argument strings can hold any values.
        assertThrows(UnsatisfiedLinkError.class,
                () -> ITMGPoseTracker.CreateTracker("dir", "config", "model", "license", "shader", "lut"));
    }
}
