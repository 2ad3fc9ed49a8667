/*
 * Wraps one record in a single-item list and starts a new thread running BmgLogAsynDBOutput on it,
 * so output returns without waiting for the REST call.
 */
package com.ai.bmg.logger.output.impl;

import com.ai.bmg.logger.api.BmgLoggerInfo;
import com.ai.bmg.logger.output.IBmgLogOutputSV;

import java.util.ArrayList;
import java.util.List;

public class BmgLogDBOutputImpl implements IBmgLogOutputSV{

	@Override
	public void output(BmgLoggerInfo info) throws Exception {
		List<BmgLoggerInfo> list = new ArrayList<BmgLoggerInfo>();
		list.add(info);
		BmgLogAsynDBOutput out = new BmgLogAsynDBOutput(list);
		new Thread(out).start();
	}

}
