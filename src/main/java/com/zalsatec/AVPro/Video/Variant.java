/*
 * Holds one rendition's track info in a final field, set once when the Variant is built.
 */
package com.zalsatec.AVPro.Video;

// One variant (a bitrate/resolution rendition) of a video track, with the info handed to Unity.
public class Variant {
    public final Player_Base.TrackInfoForReturn m_Variant;

    public Variant(Player_Base.TrackInfoForReturn variant) {
        m_Variant = variant;
    }
}
