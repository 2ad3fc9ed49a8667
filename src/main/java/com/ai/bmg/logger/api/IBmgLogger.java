package com.ai.bmg.logger.api;

/**
 * 提供日志记录操作接口
 */
public interface IBmgLogger {

    /**
     * 获取日志信息类对象
     */
    BmgLoggerInfo getLoggerInfo();

    /**
     * 启动记录、提供BmgLoggerInfo对象、记录启动时的一些基本信息
     */
    void start(BmgLoggerInfo loggerInfo);

    /**
     * 结束记录
     */
    void end();

    /**
     * 异常记录、提供Throwable对象、记录异常信息
     * 
     */
    void exception(Throwable e);
}
