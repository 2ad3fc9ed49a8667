/*
 * Records one unit of work per thread and writes it through a database output service. Calls must
 * come in order on one thread: getLoggerInfo creates an info object with a fresh unique code, and
 * start stamps its start time and binds it to the thread. Then end or exception stamps the finish
 * and sends the record to the output. The thread-bound slot is static, so all instances of this
 * class share it per thread.
 */
package com.ai.bmg.logger.api.impl;

import com.ai.bmg.logger.api.BmgLoggerInfo;
import com.ai.bmg.logger.api.IBmgLogger;
import com.ai.bmg.logger.constants.BmgLoggerConstants;
import com.ai.bmg.logger.output.IBmgLogOutputSV;
import com.ai.bmg.logger.output.impl.BmgLogDBOutputImpl;
import com.ai.bmg.logger.util.DateUtil;
import com.ai.bmg.logger.util.UUIDUtil;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.stereotype.Component;

/**
 * IBmgLogger的数据库输出实现
 *
 */
@Component
public class BmgDBLogger implements IBmgLogger {
    private final static Log log = LogFactory.getLog(BmgDBLogger.class);

    /**
     * Not cleared after output; only the next getLoggerInfo on the same thread removes the entry.
     */
    private static ThreadLocal<BmgLoggerInfo> bmgLogInfo = new ThreadLocal<BmgLoggerInfo>();

    // 日志输出接口实现类
    private IBmgLogOutputSV outputSV = new BmgLogDBOutputImpl();

    /**
     * 获取带唯一码的日志信息对象
     */
    @Override
    public BmgLoggerInfo getLoggerInfo() {
        BmgLoggerInfo bmgLoggerInfo = new BmgLoggerInfo();

        bmgLoggerInfo.setUniqueCode(UUIDUtil.getUUID());
        // Drops any info left from an earlier run on this thread, so end or exception called
        // before a new start finds no entry.
        bmgLogInfo.remove();

        return bmgLoggerInfo;
    }

    /**
     * 启动日志组件入口，提供日志设置初始化对象BmgLoggerInfo
     */
    @Override
    public void start(BmgLoggerInfo info) {
        String uniCode = info.getUniqueCode();
        // Null or empty codes fail, so an info object built directly rather than by getLoggerInfo
        // is refused unless a code was set by hand.
        if (StringUtils.isEmpty(uniCode)) {
            log.error("BmgDBLogger.start--{}唯一码uniqueCode不能为空，BmgLoggerInfo对象必须通过方法IBmgLogger.getLoggerInfo()方式获得");
            throw new RuntimeException("BmgDBLogger.start--{}唯一码uniqueCode不能为空，BmgLoggerInfo对象必须通过方法IBmgLogger.getLoggerInfo()方式获得");
        }
        info.setStartTime(DateUtil.getNowTime());
        bmgLogInfo.set(info);
    }

    /**
     * 结束日志输出
     */
    @Override
    public void end() {
        BmgLoggerInfo info = bmgLogInfo.get();
        info.setEndTime(DateUtil.getNowTime());
        info.setStatus(BmgLoggerConstants.LOG_STATUS.finish);

        try {
            outputSV.output(info);
        } catch (Exception e) {
            log.error("BmgDBLogger.end--{}日志输出到中间件出现异常",e);
            // Output failures are logged and rethrown unchecked, so the caller sees them.
            throw new RuntimeException("BmgDBLogger.end--{}日志输出到中间件出现异常", e);
        }
    }

    /**
     * 异常信息结束记录、记录异常信息
     */
    @Override
    public void exception(Throwable e) {
        BmgLoggerInfo infoException = bmgLogInfo.get();

        infoException.setExceptionTime(DateUtil.getNowTime());
        infoException.setStatus(BmgLoggerConstants.LOG_STATUS.exception);
        infoException.setThrowable(e);

        try {
            outputSV.output(infoException);
        } catch (Exception t) {
            log.error("BmgDBLogger.exception--{}日志输出到中间件出现异常",t);
            throw new RuntimeException("BmgDBLogger.exception--{}日志输出到中间件出现异常", t);
        }
    }

}
