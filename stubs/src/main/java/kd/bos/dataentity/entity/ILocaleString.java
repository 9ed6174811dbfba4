// Stand-in for the business platform: a text in several languages.
package kd.bos.dataentity.entity;

public interface ILocaleString {
    String get(String lang);

    String getLocaleValue();
}
