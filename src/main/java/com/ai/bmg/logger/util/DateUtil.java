/*
 * Returns the current time in epoch milliseconds.
 */
package com.ai.bmg.logger.util;

import java.util.Date;

public class DateUtil {

	
	public static long getNowTime(){
		return new Date().getTime();
	}
	
}
