package kd.hr.haos.common.util;

/**
 * 校验链工具
 */
public class CheckChainUtils {

    /**
     * 校验链上下文：init 初始化，compute 汇入一次校验结果，get 取当前结果
     */
    public interface Context<T> {
        void init();

        void compute(T result);

        T get();
    }
}
