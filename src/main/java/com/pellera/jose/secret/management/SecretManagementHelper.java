/*
 * Formats the current local time as year/month/day hours:minutes:seconds, used in cache-clear
 * messages.
 */
package com.pellera.jose.secret.management;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class SecretManagementHelper {
	
	public static String currentSystemTime() {
		DateFormat fmt = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		return fmt.format(Calendar.getInstance().getTime());
	}
	
}
