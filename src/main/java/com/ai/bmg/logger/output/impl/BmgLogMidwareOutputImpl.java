/*
 * Writes each record into the middleware cache, which is obtained once from MidwareFactory when
 * the object is built, keyed by the record's unique code.
 */
package com.ai.bmg.logger.output.impl;

import com.ai.bmg.logger.api.BmgLoggerInfo;
import com.ai.bmg.logger.cache.Commands;
import com.ai.bmg.logger.cache.MidwareFactory;
import com.ai.bmg.logger.output.IBmgLogOutputSV;

public class BmgLogMidwareOutputImpl implements IBmgLogOutputSV{

	private Commands commands ;
	
	public BmgLogMidwareOutputImpl(){
		commands = MidwareFactory.getInstance();
	}
	
	@Override
	public void output(BmgLoggerInfo info) throws Exception {
		commands.put(info.getUniqueCode(), info);
	}

}
