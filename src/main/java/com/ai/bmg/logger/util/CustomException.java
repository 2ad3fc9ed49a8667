/*
 * Carries an HTTP error response's body next to the message, so a caller catching it can read what
 * the server sent.
 */
package com.ai.bmg.logger.util;

import org.springframework.web.client.RestClientException;

/**
 * 服务端返回错误状态时抛出，携带返回的内容
 */
public class CustomException extends RestClientException {

	private static final long serialVersionUID = 1L;

	private String body;

	public CustomException(String msg, String body){
		super(msg);
		this.body = body;
	}

	public String getBody(){
		return body;
	}

}
