// Stand-in for the business platform: a text in several languages.
package kd.bos.dataentity.entity;

import java.util.Map;

public interface ILocaleString {
    String get(String lang);

    String getLocaleValue();

    /** Language number -> text, for every language the value holds. */
    Map<String, String> toMap();
}
