/*
 * Defines the single sink step that writes one log record somewhere.
 */
package com.ai.bmg.logger.output;

import com.ai.bmg.logger.api.BmgLoggerInfo;

public interface IBmgLogOutputSV {

	public void output(BmgLoggerInfo loggerInfo)throws Exception;
	
}
