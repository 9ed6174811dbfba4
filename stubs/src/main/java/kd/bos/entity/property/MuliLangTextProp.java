// Stand-in for the business platform: a multi-language text field.
package kd.bos.entity.property;

public class MuliLangTextProp extends TextProp {
    public MuliLangTextProp(String name, String displayName, boolean mustInput) {
        super(name, "mltext", displayName, mustInput);
    }
}
