/*
 * Follows the same per-thread lifecycle as the database logger, but finished records go to a
 * midware output service instead. The call order on one thread is: getLoggerInfo for an info
 * object with a new unique code, then start to stamp the start time and bind it. After that, end
 * sets a finish status, or exception sets an error status with the throwable attached, and either
 * one sends the record out.
 */
package com.ai.bmg.logger.api.impl;

import com.ai.bmg.logger.api.BmgLoggerInfo;
import com.ai.bmg.logger.api.IBmgLogger;
import com.ai.bmg.logger.constants.BmgLoggerConstants;
import com.ai.bmg.logger.output.IBmgLogOutputSV;
import com.ai.bmg.logger.output.impl.BmgLogMidwareOutputImpl;
import com.ai.bmg.logger.util.DateUtil;
import com.ai.bmg.logger.util.UUIDUtil;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.stereotype.Component;
import org.springframework.util.StringUtils;

/**
 * IBmgLogger的中间件输出实现
 *
 */
@Component
public class BmgMidwareLogger implements IBmgLogger {
    
    private final static Log log = LogFactory.getLog(BmgMidwareLogger.class);
    
    /**
     * Static and separate from the database logger's slot, so the two loggers never see each
     * other's records; one slot per thread is shared by all instances of this class.
     */
    private static ThreadLocal<BmgLoggerInfo> bmgLogInfo = new ThreadLocal<BmgLoggerInfo>();
    //日志输出接口实现类
    private IBmgLogOutputSV outputSV = new BmgLogMidwareOutputImpl();

    /**
     * 获取带唯一码的日志信息对象
     */
    @Override
    public BmgLoggerInfo getLoggerInfo() {
        BmgLoggerInfo bmgLoggerInfo = new BmgLoggerInfo();

        bmgLoggerInfo.setUniqueCode(UUIDUtil.getUUID());
        bmgLogInfo.remove();

        return bmgLoggerInfo;
    }

    /**
     * 启动中间件日志组件入口，提供日志设置初始化对象BmgLoggerInfo
     */
    @Override
    public void start(BmgLoggerInfo info) {
    	String uniCode = info.getUniqueCode();
        // Spring's isEmpty treats null and the empty string as empty, so either one fails here.
        if(StringUtils.isEmpty(uniCode)){
            log.error("BmgMidwareLogger.start--{}唯一码uniqueCode不能为空，BmgLoggerInfo对象必须通过方法IBmgLogger.getLoggerInfo()方式获得");
            throw new RuntimeException("BmgMidwareLogger.start--{}唯一码uniqueCode不能为空，BmgLoggerInfo对象必须通过方法IBmgLogger.getLoggerInfo()方式获得");
        }
        info.setStartTime(DateUtil.getNowTime());
        bmgLogInfo.set(info);
    }

    /**
     * 结束中间件日志输出
     */
    @Override
    public void end() {
        BmgLoggerInfo infoEnd = bmgLogInfo.get();

        infoEnd.setEndTime(DateUtil.getNowTime());
        infoEnd.setStatus(BmgLoggerConstants.LOG_STATUS.finish);

        try {
            outputSV.output(infoEnd);
        } catch (Exception e) {
            log.error("BmgMidwareLogger.end--{}日志输出到中间件出现异常",e);
            throw new RuntimeException("BmgMidwareLogger.end--{}日志输出到中间件出现异常", e);
        }
    }

    /**
     * 异常信息结束记录、记录异常信息
     */
    @Override
    public void exception(Throwable e) {
        // Needs a prior start on this thread; after getLoggerInfo without start the slot is empty.
        BmgLoggerInfo infoException = bmgLogInfo.get();

        infoException.setExceptionTime(DateUtil.getNowTime());
        infoException.setStatus(BmgLoggerConstants.LOG_STATUS.exception);
        infoException.setThrowable(e);

        try {
            outputSV.output(infoException);
        } catch (Exception t) {
            log.error("BmgMidwareLogger.exception--{}日志输出到中间件出现异常",t);
            throw new RuntimeException("BmgMidwareLogger.exception--{}日志输出到中间件出现异常", t);
        }
    }

}
