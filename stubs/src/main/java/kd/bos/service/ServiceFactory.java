// Stand-in for the business platform: finds a platform service by its interface. The enabled languages
// come from the system property "enabledLangs" (comma separated, default zh_CN).
package kd.bos.service;

import java.util.Arrays;
import java.util.stream.Collectors;

import kd.bos.inte.api.EnabledLang;
import kd.bos.inte.api.IInteService;

public final class ServiceFactory {
    private ServiceFactory() {
    }

    public static <T> T getService(Class<T> type) {
        if (type == IInteService.class) {
            IInteService service = () -> Arrays.stream(System.getProperty("enabledLangs", "zh_CN").split(","))
                    .map(String::trim).filter(lang -> !lang.isEmpty()).map(EnabledLang::new).collect(Collectors.toList());
            return type.cast(service);
        }
        throw new IllegalArgumentException("no service " + type.getName());
    }
}
