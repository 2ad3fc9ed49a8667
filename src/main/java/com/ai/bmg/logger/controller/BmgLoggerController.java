/*
 * Exposes one GET endpoint that exercises the logging API end to end. It fills a logger info with
 * a fixed unique code, node name and three content entries, calls start and then end, and routes
 * any exception to logger.exception. It returns the string 1 whether logging succeeded or the
 * catch path ran. Requests from any origin with any header are allowed.
 */
package com.ai.bmg.logger.controller;

import com.ai.bmg.logger.api.BmgLogManager;
import com.ai.bmg.logger.api.BmgLoggerInfo;
import com.ai.bmg.logger.api.IBmgLogger;

import javax.servlet.http.HttpServletResponse;

import org.springframework.web.bind.annotation.CrossOrigin;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;

@CrossOrigin(origins="*",allowedHeaders="*")
@RestController
@RequestMapping("/bmgLogger/bmgLoggerController")
public class BmgLoggerController {
	
	@GetMapping(value = { "/test" }, produces = { "application/json;charset=utf-8" }) 
    public @ResponseBody String test(HttpServletResponse response) {
		IBmgLogger logger = BmgLogManager.getLogger();
		BmgLoggerInfo loggerInfo = logger.getLoggerInfo();
		loggerInfo.setUniqueCode("123");
		loggerInfo.setNodeName("TEST");
		loggerInfo.addContent("method","test");
		loggerInfo.addContent("abilityCode","testAbility");
		loggerInfo.addContent("tenantCode","tenantCode");
		
		try{
			logger.start(loggerInfo);
			logger.end();
		}catch(Exception e){
			logger.exception(e);
		}
		
		return "1";
	}

}
