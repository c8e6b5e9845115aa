package app.strings;

/**
 * Class StringConstants.
 */
public class StringConstants {

  /** Attribute decryptedFirst. */
  public static final String decryptedFirst = decode("");

  /** Attribute decryptedSecond. */
  public static final String decryptedSecond = decode("");

  public static boolean enabled = false;

  /**
   * Deobfuscates a string
   * 
   * @param s Obfuscated string
   * @return the deobfuscated string
   */
  private static String decode(String s) {
    char[] chars = s.toCharArray();
    for (int i = 0, j = chars.length; i < j; i++) {
      switch (i % 5) {
      case 0:
        chars[ i ] ^= 0x18;
        break;
      case 1:
        chars[ i ] ^= 0x36;
        break;
      case 2:
        chars[ i ] ^= 0x4a;
        break;
      case 3:
        chars[ i ] ^= 0x31;
        break;
      default:
        chars[ i ] ^= 0x64;
      }
    }
    return new String(chars).intern();
  }
}
