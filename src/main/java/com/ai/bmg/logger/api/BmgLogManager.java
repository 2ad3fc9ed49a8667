/*
 * Holds one process-wide IBmgLogger implementation, resolved once when the class loads, and hands
 * it out through a static getter.
 */
package com.ai.bmg.logger.api;

import com.ai.bmg.logger.util.ApplicationUtil;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * <p>对外提供获取日志操作对象</p>
 * <p>本类提供获取接口IBmgLogger实现类对象的方法</p>
 */
public class BmgLogManager {

    private static final Log log = LogFactory.getLog(BmgLogManager.class);
    private static IBmgLogger logger = null;

    static {
        // 获取接口IBmgLogger的实现类
        try {
            // If this lookup throws, the error is logged and logger stays null, so getLogger then
            // returns null.
            logger = ApplicationUtil.getLoggerImpl();
        } catch (Exception e) {
            log.error("BmgLogManager.static--{}获取日志记录接口IBmgLogger的实现类出现异常>" ,e);
        }
    }

    private BmgLogManager() {

    }

    /**
     * 获取日志记录接口IBmgLogger的实现类实例
     *
     * @return IBmgLogger接口实现类实例
     */
    public static IBmgLogger getLogger() {
        return logger;
    }
}
