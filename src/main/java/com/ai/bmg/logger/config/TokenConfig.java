/*
 * Builds this service's own token and a set of accepted tokens from the classpath file token.xml,
 * once at class load, then answers lookups through a single instance. The static block runs
 * initConfig before the instance is created, so getMyToken and testToken see filled fields from
 * the first call. The root's name and pwd attributes give the own token, and each auth child adds
 * one token to the set; an empty pwd is replaced by the name. Any parse or attribute failure is
 * only logged, leaving the fields as far as they were filled.
 */
package com.ai.bmg.logger.config;

import com.ai.bmg.logger.util.TokenUtil;
import com.ai.bmg.logger.util.XmlUtil;

import java.io.InputStream;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.dom4j.Attribute;
import org.dom4j.Element;
import org.springframework.util.CollectionUtils;
import org.springframework.util.StringUtils;

/**
 * token管理
 */
public class TokenConfig {
	
	private static final Log log = LogFactory.getLog(TokenConfig.class);
	
	private static final String _file = "token.xml";
	
	private static TokenConfig _instance = null;
	
	private static String myToken = null;
	
	private static Set<String> tokenSet = new HashSet<String>();
	
	static {
		initConfig();
		_instance = new TokenConfig();
	}

	private TokenConfig(){
		
	}
	
	@SuppressWarnings("unchecked")
	private static void initConfig(){
		InputStream in = TokenConfig.class.getClassLoader().getResourceAsStream(_file);
		try{
			Element root = XmlUtil.parseXml(in);
			Attribute attr = root.attribute("name");
			String myName = attr.getValue();
			attr = root.attribute("pwd");
			String myPwd = attr.getValue();
			if(StringUtils.isEmpty(myPwd)){
				myPwd = myName;
			}
			
			myToken = TokenUtil.getToken(myName, myPwd);
			
			List<Element> authList = root.elements("auth");
			// With no auth elements the set stays empty, so testToken returns false for every
			// input.
			if(CollectionUtils.isEmpty(authList)){
				return;
			}
			
			for(Element ele : authList){
				attr = ele.attribute("name");
				String name = attr.getValue();
				attr = ele.attribute("pwd");
				String pwd = attr.getValue();
				if(StringUtils.isEmpty(pwd)){
					pwd = name;
				}
				String token = TokenUtil.getToken(name, pwd);
				
				tokenSet.add(token);
			}
			

		}catch(Exception e){
			log.error("中台缓存文件token.xml初始化出现异常>>"+e);
		}
		
	}
	
	public static TokenConfig getInstance(){
		if(_instance == null){
			synchronized(TokenConfig.class){
				if(_instance == null){
					_instance = new TokenConfig();
				}
			}
		}
		return _instance;
	}
	
	
	public String getMyToken(){
		return myToken;
	}
	
	public boolean testToken(String token){
		return tokenSet.contains(token);
	}
	
}
