/*
 * Reply holding a refresh value and a map of Pos entries keyed by string, with a lookup that
 * tolerates a missing map.
 */
package com.talbeto.common.apis.entity;

import com.talbeto.common.manager.vo.Pos;

import java.util.Map;

public class SystemConfigResult {
    /**
     * Primitive int, so an absent value reads as 0, never null.
     */
    private int config_refresh;
    private Map<String, Pos> position;

    public int getConfig_refresh() {
        return config_refresh;
    }

    public void setConfig_refresh(int config_refresh) {
        this.config_refresh = config_refresh;
    }

    public Map<String, Pos> getPosition() {
        return position;
    }

    public void setPosition(Map<String, Pos> position) {
        this.position = position;
    }

    /**
     * Returns null both when the map is absent and when the key is missing, so callers cannot tell
     * the two cases apart.
     */
    public Pos getPos(String key) {
        if (position != null) {
            return position.get(key);
        }
        return null;
    }
}
