/*
 * Pairs each numeric page type with its link name; toComponent searches values in order and
 * returns the first match.
 */
package com.tds.moment;

/**
 * The moment pages the dialog can open: type is the "show_type" code, component the page's name in
 * the moment deep link.
 */
public enum MomentComponent {
    COMMON(0, ""),
    MOMENT(1, "moment-editor"),
    VIDEO(2, "video-editor"),
    USER(3, "user"),
    SCENE(4, "scene");

    public final int type;
    public final String component;

    MomentComponent(int type, String component) {
        this.type = type;
        this.component = component;
    }

    /**
     * Unknown types give the common page's name, "".
     */
    public static String toComponent(int type) {
        for (MomentComponent value : values()) {
            if (value.type == type) {
                return value.component;
            }
        }
        // Example: toComponent(4) gives "scene", while toComponent(7) matches nothing and falls
        // through to "".
        return COMMON.component;
    }
}
