/*
 * Loads application.properties from the classpath once, at class load, and serves typed lookups
 * and Redis connection settings built from it. A load failure is only logged and leaves the
 * properties empty, so later lookups return null and the numeric getters then throw
 * NumberFormatException. getLoggerImpl instantiates by reflection the class named by
 * bmg.logger.impl, which needs a public no-argument constructor.
 */
package com.ai.bmg.logger.util;

import com.ai.bmg.logger.api.IBmgLogger;
import com.ai.bmg.logger.cache.factory.RedisServer;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import redis.clients.jedis.JedisPoolConfig;

public class ApplicationUtil {
	private static final Log log = LogFactory.getLog(ApplicationUtil.class);
	private static Properties properties = new Properties();
	
	static{
		try(InputStream is = ApplicationUtil.class.getClassLoader().getResourceAsStream("application.properties")){
			properties.load(is);
		}catch(Exception e){
			log.error("业务中台Redis配置文件application.properties加载失败");
		}
		
		
	}
	
	public static IBmgLogger getLoggerImpl()throws Exception{
		String loggerImpl = properties.getProperty("bmg.logger.impl");
		Class clazz = Class.forName(loggerImpl);
		return (IBmgLogger)clazz.newInstance();
	}
	
	
	public static String getStringVal(String key){
		return properties.getProperty(key);
	}
	
	public static Boolean getBooleanVal(String key){
		String b = properties.getProperty(key);
		// Anything other than a case-insensitive true, including a missing key, gives false.
		return Boolean.valueOf(b);
	}
	
	public static long getLongVal(String key){
		String longVal = properties.getProperty(key);
		return Long.valueOf(longVal);
	}
	
	public static int getIntVal(String key){
		String intVal = properties.getProperty(key);
		return Integer.valueOf(intVal);
	}

	
	

	
	public static RedisServer redis_single_server(){
		String hostName="", requirepass="";
		int port;
		
		hostName = properties.getProperty("spring.redis.host");
		String portStr = properties.getProperty("spring.redis.port");
		port = Integer.valueOf(portStr);
		requirepass = properties.getProperty("spring.redis.password");
		
		
		return new RedisServer(hostName, port, requirepass);
	}
	
	
	/**
	 * Expects comma-separated host:port pairs: hostA:7000,hostB:7001 gives two servers on ports
	 * 7000 and 7001. Every node gets an empty password, and an entry without a colon throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public static List<RedisServer> redis_cluster_servers(){
		String clusterNodes = properties.getProperty("spring.redis.cluster.nodes");
		String[] nodes = clusterNodes.split(",");
		List<RedisServer> redisServers = new ArrayList<RedisServer>();
		RedisServer redisServer = null;
		
		for(String node : nodes){
			String[] nodeArr = node.split(":");
			String ip = nodeArr[0];
			String portStr = nodeArr[1];
			int port = Integer.valueOf(portStr);
			
			redisServer = new RedisServer(ip,port,"");
			redisServers.add(redisServer);
		}
		
		return redisServers;

	}
	
	public static JedisPoolConfig getJedisPoolConfig(){
		JedisPoolConfig config = new JedisPoolConfig();
		config.setMaxTotal(getIntVal("spring.redis.jedis.pool.max-active"));
		config.setMaxIdle(getIntVal("spring.redis.jedis.pool.max-idle"));
		config.setMinIdle(getIntVal("spring.redis.jedis.pool.min-idle"));
		// max-wait is parsed as an int and taken as milliseconds, so a value beyond int range
		// fails to parse.
		config.setMaxWaitMillis(getIntVal("spring.redis.jedis.pool.max-wait"));
		config.setTestOnBorrow(getBooleanVal("bmg.redis.testOnBorrow"));
		return config;

		
		
	}
	
}
