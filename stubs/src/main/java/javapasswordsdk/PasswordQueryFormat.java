/*
 * Stand-in for CyberArk's Password SDK (javapasswordsdk), which no registry serves.
 * How a query is compared with an account's attributes.
 */
package javapasswordsdk;

public enum PasswordQueryFormat {
	EXACT,
	REGEXP
}
