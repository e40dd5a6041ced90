/*
 * Each constant carries its config name, the same text as the constant's own name, read back
 * through getTypeName.
 */
package com.xd.intl.common.base;

/**
 * The region the game's config file names: "CN" for mainland China, "Global" for the rest.
 */
public enum RegionType {
    CN("CN"),
    Global("Global");

    private final String typeName;

    RegionType(String typeName) {
        this.typeName = typeName;
    }

    public String getTypeName() {
        return typeName;
    }
}
