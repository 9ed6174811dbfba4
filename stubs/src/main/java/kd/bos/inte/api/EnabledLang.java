// Stand-in for the business platform: a language enabled in the system.
package kd.bos.inte.api;

public class EnabledLang {
    private final String number;

    public EnabledLang(String number) {
        this.number = number;
    }

    /** The language number, e.g. zh_CN. */
    public String getNumber() {
        return number;
    }
}
