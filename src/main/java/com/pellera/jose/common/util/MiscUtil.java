package com.pellera.jose.common.util;

public class MiscUtil {

	/**
	 * Returns the argument that follows the given option, keytool style
	 * ("-storetype JCEKS"); null when the option is absent or last.
	 */
	public static String getPrefixedOption(String option, String[] args) {
		// Stops one short of the end, so args[i + 1] always exists.
		for (int i = 0; i < args.length - 1; i++) {
			if (option.equals(args[i])) {
				return args[i + 1];
			}
		}
		return null;
	}

}
