package app.util;

/**
 * app.core.KeyValueConfig with the members CRSetting3 builds a config with: an empty config, and
 * setters that write one "key=value" line each (a key already present has its line replaced).
 * Values are stored as given (CRSetting3 has already turned line breaks into "nnn").
 */
public class KeyValueConfig extends app.core.KeyValueConfig {

    public KeyValueConfig() {
        super("");
        lines.clear();
    }

    public KeyValueConfig(String source) {
        super(source);
    }

    public void setValue(String label, String value) {
        for (int i = 0; i < lines.size(); i++) {
            if (lines.get(i).startsWith(label + "=")) {
                lines.set(i, label + "=" + value);
                return;
            }
        }
        lines.add(label + "=" + value);
    }

    public void setBoolean(String label, boolean value) {
        setValue(label, String.valueOf(value));
    }
}
