/*
 * Holds one Redis server's address, port and password, set only through the constructor because
 * there are no setters. The no-arg constructor leaves ip and requirepass null and port 0.
 */
package com.ai.bmg.logger.cache.factory;

/**
 * 一个Redis服务器的地址、端口和（加密存放的）密码
 */
public class RedisServer {
    private String ip;
    private int port;
    private String requirepass;

    public RedisServer() {
    }

    public RedisServer(String ip, int port, String requirepass) {
        this.ip = ip;
        this.port = port;
        this.requirepass = requirepass;
    }

    public String getIp() {
        return ip;
    }

    public int getPort() {
        return port;
    }

    public String getRequirepass() {
        return requirepass;
    }
}
