/*
 * Holds the string constants shared by the logger: Redis deployment modes, middleware kinds, and
 * the log status values that the DB output compares against.
 */
package com.ai.bmg.logger.constants;

public interface BmgLoggerConstants {


    public interface REDIS_GROUP_TYPE{
        public static final String single="single";
        public static final String cluster="cluster";
    }

    /**
     * 中间件类型
     */
    public interface MID_WARE{
        public static final String redis="redis";
        public static final String kafka="kafka";
    }

    /**
     * log日志状态
     */
    public interface LOG_STATUS{
        public static final String finish = "log_finish";
        public static final String exception = "log_exception";
    }

}
