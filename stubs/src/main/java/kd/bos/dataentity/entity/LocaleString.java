// Stand-in for the business platform: a text in several languages, keyed by language number.
package kd.bos.dataentity.entity;

import java.util.LinkedHashMap;
import java.util.Map;

public class LocaleString implements ILocaleString {
    /** The language of this run. */
    public static final String CURRENT_LANG = "zh_CN";

    private final Map<String, String> values = new LinkedHashMap<>();

    public LocaleString() {
    }

    public LocaleString(Map<String, ?> values) {
        values.forEach((lang, text) -> this.values.put(lang, text == null ? null : text.toString()));
    }

    @Override
    public String get(String lang) {
        return values.get(lang);
    }

    public void setItem(String lang, String text) {
        values.put(lang, text);
    }

    @Override
    public String getLocaleValue() {
        return values.get(CURRENT_LANG);
    }

    public Map<String, String> toMap() {
        return new LinkedHashMap<>(values);
    }

    @Override
    public String toString() {
        return getLocaleValue();
    }
}
