/*
 * Keeps one on/off value per MergeSetting in an EnumMap, starting from each setting's default or
 * from a copy of another instance.
 */
package dev.renlatia.settings;

import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;
import java.util.Set;

/**
 * Состояние всех переключателей сессии.
 */
public final class MergeSettings {

    private final EnumMap<MergeSetting, Boolean> values = new EnumMap<>(MergeSetting.class);

    public MergeSettings() {
        for (MergeSetting s : MergeSetting.values()) {
            values.put(s, s.isDefaultEnabled());
        }
    }

    public MergeSettings(MergeSettings other) {
        // Copies the entries, so toggling the copy leaves the original unchanged.
        this.values.putAll(other.values);
    }

    public boolean isEnabled(MergeSetting setting) {
        // Falls back to the setting's default for any key without an entry.
        return values.getOrDefault(setting, setting.isDefaultEnabled());
    }

    public void set(MergeSetting setting, boolean enabled) {
        values.put(setting, enabled);
    }

    public void toggle(MergeSetting setting) {
        set(setting, !isEnabled(setting));
    }

    public Set<MergeSetting> enabledSet() {
        // A new EnumSet in declaration order; changing it does not touch the map.
        EnumSet<MergeSetting> set = EnumSet.noneOf(MergeSetting.class);
        for (Map.Entry<MergeSetting, Boolean> e : values.entrySet()) {
            if (Boolean.TRUE.equals(e.getValue())) set.add(e.getKey());
        }
        return set;
    }

    public Map<MergeSetting, Boolean> asMap() {
        // Map.copyOf gives an unmodifiable snapshot; later toggles do not show in it.
        return Map.copyOf(values);
    }
}
