// Stand-in for the HR base platform: calls a micro-service of another HR app. Only the personnel
// service's IHRPIDepempService is known here; another service is an error.
package kd.hr.hbp.business.servicehelper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;

import kd.bos.exception.KDBizException;
import kd.hr.hrpi.mservice.HRPIDepempService;

public final class HRMServiceHelper {
    private HRMServiceHelper() {
    }

    public static Object invokeHRMPService(String appId, String serviceName, String methodName, Object[] params) {
        if (!"hrpi".equals(appId) || !"IHRPIDepempService".equals(serviceName)) {
            throw new KDBizException("unknown service " + appId + "." + serviceName);
        }
        Object service = new HRPIDepempService();
        Method method = Arrays.stream(service.getClass().getMethods())
                .filter(m -> m.getName().equals(methodName) && m.getParameterCount() == params.length)
                .findFirst()
                .orElseThrow(() -> new KDBizException("unknown method " + serviceName + "." + methodName));
        try {
            // The service method runs in-process through reflection, whereas the platform
            // dispatches the call to the other app's micro-service.
            return method.invoke(service, params);
        } catch (InvocationTargetException e) {
            throw e.getCause() instanceof RuntimeException ? (RuntimeException) e.getCause() : new IllegalStateException(e.getCause());
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
