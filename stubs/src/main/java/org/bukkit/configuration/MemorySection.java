// Part of the stand-in game server: the in-memory configuration tree, keys kept in insertion order.
package org.bukkit.configuration;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MemorySection implements ConfigurationSection {
    private final Map<String, Object> map = new LinkedHashMap<>();
    private final MemorySection root;
    private final String path;

    /** A root section: a whole configuration. */
    protected MemorySection() {
        root = this;
        path = "";
    }

    private MemorySection(MemorySection parent, String key) {
        root = parent.root;
        path = parent.path.isEmpty() ? key : parent.path + "." + key;
    }

    /** The defaults of the whole tree, or null; a configuration with defaults overrides this. */
    protected ConfigurationSection defaults() {
        return null;
    }

    /** Whether the defaults count as content for getKeys and saving. */
    protected boolean copyDefaults() {
        return false;
    }

    private ConfigurationSection defaultSection() {
        ConfigurationSection defaults = root.defaults();
        return defaults == null || path.isEmpty() ? defaults : defaults.getConfigurationSection(path);
    }

    /** The value set in this tree itself, defaults left out. */
    private Object own(String path) {
        if (path.isEmpty()) {
            return this;
        }
        int dot = path.indexOf('.');
        if (dot < 0) {
            return map.get(path);
        }
        return map.get(path.substring(0, dot)) instanceof MemorySection section ? section.own(path.substring(dot + 1)) : null;
    }

    @Override
    public Object get(String path) {
        Object value = own(path);
        ConfigurationSection defaults = value == null ? defaultSection() : null;
        return defaults == null ? value : defaults.get(path);
    }

    @Override
    public Set<String> getKeys(boolean deep) {
        Set<String> keys = new LinkedHashSet<>();
        map.forEach((key, value) -> {
            keys.add(key);
            if (deep && value instanceof MemorySection section) {
                section.getKeys(true).forEach(sub -> keys.add(key + "." + sub));
            }
        });
        ConfigurationSection defaults = root.copyDefaults() ? defaultSection() : null;
        if (defaults != null) {
            keys.addAll(defaults.getKeys(deep));
        }
        return keys;
    }

    @Override
    public boolean contains(String path) {
        return get(path) != null;
    }

    @Override
    public boolean isSet(String path) {
        // Defaults never count here, unlike Bukkit, which answers with contains when the root
        // copies defaults.
        return own(path) != null;
    }

    @Override
    public String getString(String path) {
        Object value = get(path);
        // A path holding a section gives null; Bukkit returns the section's toString text.
        return value == null || value instanceof ConfigurationSection ? null : value.toString();
    }

    @Override
    public int getInt(String path) {
        return get(path) instanceof Number number ? number.intValue() : 0;
    }

    @Override
    public double getDouble(String path) {
        return get(path) instanceof Number number ? number.doubleValue() : 0;
    }

    @Override
    public boolean getBoolean(String path) {
        return getBoolean(path, false);
    }

    @Override
    public boolean getBoolean(String path, boolean def) {
        return get(path) instanceof Boolean value ? value : def;
    }

    /** A new mutable list, empty when the path holds no list. */
    @Override
    public List<String> getStringList(String path) {
        List<String> list = new ArrayList<>();
        if (get(path) instanceof List<?> values) {
            for (Object value : values) {
                // Any other non-null element is kept as its toString, while Bukkit keeps only
                // strings and primitive wrappers.
                if (value != null && !(value instanceof Map) && !(value instanceof List)) {
                    list.add(value.toString());
                }
            }
        }
        return list;
    }

    @Override
    public List<Integer> getIntegerList(String path) {
        List<Integer> list = new ArrayList<>();
        if (get(path) instanceof List<?> values) {
            for (Object value : values) {
                if (value instanceof Number number) {
                    list.add(number.intValue());
                } else if (value instanceof String text && text.trim().matches("-?\\d+")) {
                    list.add(Integer.parseInt(text.trim()));
                }
            }
        }
        return list;
    }

    @Override
    public ConfigurationSection getConfigurationSection(String path) {
        return get(path) instanceof ConfigurationSection section ? section : null;
    }

    /** Null removes the path; a Map or a section becomes a new section holding a copy, a list is copied. */
    @Override
    public void set(String path, Object value) {
        // The separator is fixed at '.' and an empty path is accepted, while Bukkit reads the
        // separator from the root's options and rejects empty paths.
        int dot = path.indexOf('.');
        if (dot < 0) {
            if (value == null) {
                map.remove(path);
            } else {
                map.put(path, wrap(path, value));
            }
            return;
        }
        String key = path.substring(0, dot);
        MemorySection child;
        if (map.get(key) instanceof MemorySection section) {
            child = section;
        } else if (value == null) {
            return;
        } else {
            child = new MemorySection(this, key);
            map.put(key, child);
        }
        child.set(path.substring(dot + 1), value);
    }

    private Object wrap(String key, Object value) {
        // Bukkit's set stores a section, map or list as given; here each is copied, so later
        // changes to the argument don't reach this tree.
        if (value instanceof ConfigurationSection section) {
            MemorySection copy = new MemorySection(this, key);
            for (String sub : section.getKeys(false)) {
                copy.map.put(sub, copy.wrap(sub, section.get(sub)));
            }
            return copy;
        }
        if (value instanceof Map<?, ?> values) {
            MemorySection copy = new MemorySection(this, key);
            values.forEach((sub, subValue) -> {
                if (subValue != null) {
                    copy.map.put(String.valueOf(sub), copy.wrap(String.valueOf(sub), subValue));
                }
            });
            return copy;
        }
        return value instanceof List<?> list ? new ArrayList<>(list) : value;
    }

    @Override
    public ConfigurationSection createSection(String path) {
        set(path, Map.of());
        return (ConfigurationSection) own(path);
    }

    /** The tree as nested maps, for writing out; with defaults, keys only found there are added. */
    protected Map<String, Object> values(boolean withDefaults) {
        Map<String, Object> values = new LinkedHashMap<>();
        map.forEach((key, value) -> values.put(key, value instanceof MemorySection section ? section.values(withDefaults) : value));
        if (withDefaults && defaultSection() instanceof MemorySection defaults) {
            defaults.values(false).forEach(values::putIfAbsent);
        }
        return values;
    }
}
