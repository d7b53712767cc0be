/*
 * Holds string request parameters in a private HashMap, with chainable methods that return this.
 * Values are stored as their toString(). getMap and clone hand out new maps, so callers cannot
 * change the held entries through them. copyFrom and copyTo merge with putAll, so on duplicate
 * keys the incoming entries overwrite existing ones, and a null argument is ignored.
 */
package fm.pogo.net.params;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public final class OptionalParam implements Serializable {

    private static final long serialVersionUID = -1709890337329159315L;
    private Map<String, String> params;

    OptionalParam() {
        params = new HashMap<>();
    }

    public OptionalParam(String key, String value) {
        params = new HashMap<>();
        params.put(key, value);
    }

    private OptionalParam(Map<String, String> params) {
        this.params = new HashMap<>();
        copyFrom(params);
    }

    public OptionalParam copyFrom(Map<String, String> params) {
        if (params == null) {
            return this;
        }

        this.params.putAll(params);
        return this;
    }

    public OptionalParam copyFrom(OptionalParam params) {
        if (params == null) {
            return this;
        }

        return copyFrom(params.getMap());
    }

    public OptionalParam copyTo(Map<String, String> params) {
        if (params == null) {
            return this;
        }

        params.putAll(this.params);
        return this;
    }

    public Object get(String key) {
        return params.get(key);
    }

    public Map<String, String> getMap() {
        return new HashMap<>(this.params);
    }

    /**
     * value must be non-null, because toString is called on it before storing.
     */
    public OptionalParam put(String key, Object value) {
        params.put(key, value.toString());
        return this;
    }

    @Override
    public OptionalParam clone() {
        return new OptionalParam(getMap());
    }
}
