/*
 * Holds a track's variants twice: a final list that is filled in place, and a public array field
 * that can be replaced.
 */
package com.zalsatec.AVPro.Video;

import java.util.ArrayList;
import java.util.List;

// The variants of one video track; m_aVariants is the array last handed to Unity.
public class VideoTrackVariants {
    public final List<Variant> m_lVariantsForReturn = new ArrayList<>();
    public Object[] m_aVariants;
}
