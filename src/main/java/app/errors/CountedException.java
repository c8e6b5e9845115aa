package app.errors;

import app.common.BaseException;
import shared.stats.counter.Tally;

/**
 * Class: CountedException<br>
 * CountedException description: An exception that bumps a shared tally
 * when created with a cause.
 *
 */
public class CountedException extends BaseException {
  /**
   * The Constant serialVersionUID.
   */
  private static final long serialVersionUID = 1L;
  
  /**
   * Variable errorCount: when non-zero, constructing with a cause
   * increments the shared tally.
   */
  public static int errorCount;
  
  /**
   * Instantiates a new counted exception.
   */
  public CountedException() {
	  super();
  } // end of constructor
  
  /**
   * Instantiates a new counted exception.
   *
   * @param message the exception message
   * @param lineNo the first number passed to the base class
   * @param classNo the second number passed to the base class
   */
  public CountedException(String message, int lineNo, int classNo) {
    super(message, lineNo, classNo);
  } // end of constructor
  
  /**
   * Instantiates a new counted exception.
   *
   * @param e the cause
   * @param message the exception message
   * @param lineNo the first number passed to the base class
   * @param classNo the second number passed to the base class
   */
  public CountedException(Exception e, 
    String message, int lineNo, int classNo) {
      super(e, message, lineNo, classNo);
        if(errorCount!=0 )Tally.count++; 
  } // end of constructor
  
} // end of CountedException class
