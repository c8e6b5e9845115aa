/*
 * Converts between byte arrays and hexadecimal text through DatatypeConverter, with a main method
 * that tries a decode and encode round trip.
 */
package com.pellera.jose.common.util;

import java.util.Arrays;

import javax.xml.bind.DatatypeConverter;

public class HexUtil {

	/**
	 * parseHexBinary needs an even number of hex digits; odd-length input or a non-hex character
	 * throws IllegalArgumentException.
	 */
	public static byte[] decode(String hexStr) {
		return DatatypeConverter.parseHexBinary(hexStr);
	}

	/**
	 * printHexBinary writes two uppercase digits per byte, so compare its output with lowercase
	 * hex using equalsIgnoreCase.
	 */
	public static String encode(byte[] bytes) {
		return DatatypeConverter.printHexBinary(bytes);
	}

	public static void main(String[] args) {
		
		String str = "9B7D2C34A366BF890C730641E6CECF6F";
		
		byte[] bytes = DatatypeConverter.parseHexBinary(str);
		str = "9B7D2C34A366BF890C730641E6CECF6F11";
		
		byte[] bytes2 = decode(str);
		
		System.out.println("is equal="+Arrays.equals(bytes, bytes2));
		
		String hex = DatatypeConverter.printHexBinary(bytes);
		System.out.println("hex1="+hex);
		System.out.println("is hex1 equal="+str.equals(hex));
		
		String hex2 = encode(bytes2);
		System.out.println("hex2="+hex2);
		System.out.println("is hex2 equal="+str.equalsIgnoreCase(hex2));
		
	}

}
