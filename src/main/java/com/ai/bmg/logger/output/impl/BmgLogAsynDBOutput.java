/*
 * Turns a batch of log records into flat maps and posts them in one REST call, as a Runnable meant
 * for its own thread. Each map holds formatted start and finish times and an isFail flag, plus the
 * error message on failure, and is then overlaid with the record's content entries. A failed REST
 * call is logged and rethrown as a RuntimeException, which ends the running thread.
 */
package com.ai.bmg.logger.output.impl;

import com.ai.bmg.logger.api.BmgLoggerInfo;
import com.ai.bmg.logger.client.BmgControllerEnum;
import com.ai.bmg.logger.client.RestTemplateClient;
import com.ai.bmg.logger.constants.BmgLoggerConstants;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class BmgLogAsynDBOutput implements Runnable {
    private static final Log log = LogFactory.getLog(BmgLogAsynDBOutput.class);
    private List<BmgLoggerInfo> loggerInfos;

    public BmgLogAsynDBOutput(List<BmgLoggerInfo> loggerInfos) {
        this.loggerInfos = loggerInfos;
    }

    @Override
    public void run() {
        if (null != loggerInfos && !loggerInfos.isEmpty()) {
            List<Map> list = new ArrayList<Map>();
            Map map = null;
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            for (BmgLoggerInfo bmgLoggerInfo : loggerInfos) {
                map = new HashMap();
                long startTimeInMill = bmgLoggerInfo.getStartTime();
                long endTimeInMill = bmgLoggerInfo.getEndTime();
                Date startDate = new Date();
                startDate.setTime(startTimeInMill);
                Date endDate = new Date();
                endDate.setTime(endTimeInMill);
                map.put("startDate", sdf.format(startDate));
                map.put("finishDate", sdf.format(endDate));
                String status = bmgLoggerInfo.getStatus();
                // Any status other than finish, including null, takes the failure branch, which
                // replaces finishDate with the exception time: start 10:00:00 and exception
                // 10:00:05 give finishDate 10:00:05 and isFail 1.
                if (BmgLoggerConstants.LOG_STATUS.finish.equals(status)){
                    map.put("isFail", "0");
                } else {
                    long exceptionTime = bmgLoggerInfo.getExceptionTime();
                    Date exceptionDate = new Date();
                    exceptionDate.setTime(exceptionTime);

                    map.put("isFail", "1");
                    // 定义错误时间
                    map.put("finishDate", sdf.format(exceptionDate));
                    // 错误信息内容
                    map.put("errorMsg", bmgLoggerInfo.getThrowable().getMessage());
                }
                Map content = bmgLoggerInfo.getContent();
                // putAll runs last, so a content key such as isFail or startDate overwrites the
                // computed value.
                map.putAll(content);
                list.add(map);
            }
            try {
                RestTemplateClient.mod(BmgControllerEnum.bmgLogController, "saveProcessBmgLog", list);
            } catch (Exception e) {
                log.error("BmgLogAsynDBOutput.run--{}调用restfull协议进行日志DB输出出现异常", e);
                throw new RuntimeException("BmgLogAsynDBOutput.run--{}调用restfull协议进行日志DB输出出现异常", e);
            }
        } else {
            log.info("BmgLogAsynDBOutput.run--{}异步输出日志数据到数据库内，检查出来日志数据为空，无需同步!");
        }
    }
}
