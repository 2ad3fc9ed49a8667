/*
 * Holds one log record as a serializable bean: a unique code, a node name, a status string, three
 * long timestamps, an optional Throwable and a free-form content map. Every field except content
 * is a plain get/set pair. Content has no setter and is filled only through addContent, so each
 * instance starts with its own empty HashMap.
 */
package com.ai.bmg.logger.api;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * 日志信息类：一条日志记录的唯一码、节点、状态、时间、异常和内容
 */
public class BmgLoggerInfo implements Serializable {

    /**
     * The id is fixed, so serialized records stay readable after compatible field changes;
     * changing it makes records serialized earlier fail to read back.
     */
    private static final long serialVersionUID = 1L;

    private String uniqueCode;
    private String nodeName;
    private String status;
    private long startTime;
    private long endTime;
    private long exceptionTime;
    /**
     * This is serialized with the record, so a stored Throwable and everything it references must
     * be serializable for the record to be written.
     */
    private Throwable throwable;
    /**
     * Created eagerly so addContent never meets null. getContent hands out this live map, so a
     * caller's changes land in the record, and every value must be serializable for the record to
     * serialize.
     */
    private Map<String, Object> content = new HashMap<String, Object>();

    public String getUniqueCode() {
        return uniqueCode;
    }

    public void setUniqueCode(String uniqueCode) {
        this.uniqueCode = uniqueCode;
    }

    public String getNodeName() {
        return nodeName;
    }

    public void setNodeName(String nodeName) {
        this.nodeName = nodeName;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public long getExceptionTime() {
        return exceptionTime;
    }

    public void setExceptionTime(long exceptionTime) {
        this.exceptionTime = exceptionTime;
    }

    public Throwable getThrowable() {
        return throwable;
    }

    public void setThrowable(Throwable throwable) {
        this.throwable = throwable;
    }

    public Map<String, Object> getContent() {
        return content;
    }

    /**
     * A repeated key overwrites the earlier value.
     */
    public void addContent(String key, Object value) {
        content.put(key, value);
    }
}
