/*
 * Makes a RestTemplate treat any raw status of 400 or more as an error and throw a
 * CustomException. The exception holds the status in its message and the whole body read as UTF-8.
 */
package com.ai.bmg.logger.util;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.springframework.http.client.ClientHttpResponse;
import org.springframework.util.StreamUtils;
import org.springframework.web.client.ResponseErrorHandler;

/**
 * 自定义错误处理：4xx、5xx状态抛出CustomException，带上返回内容
 */
public class CustomResponseErrorHandler implements ResponseErrorHandler {

	@Override
	public boolean hasError(ClientHttpResponse response) throws IOException {
		// Uses the raw integer, so non-standard codes such as 499 also count, while 3xx and below
		// pass through untouched.
		return response.getRawStatusCode() >= 400;
	}

	@Override
	public void handleError(ClientHttpResponse response) throws IOException {
		String body = StreamUtils.copyToString(response.getBody(), StandardCharsets.UTF_8);
		throw new CustomException("http status " + response.getRawStatusCode(), body);
	}

}
