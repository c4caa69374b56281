/*
 * Unchecked exception that carries an alert title alongside its message text.
 */
package QuadaNex;

public class QuadaNexException extends RuntimeException
{
	QuadaNexException(String title, String message)
	{ super(message); alertTitle = title; }

	String getAlertTitle() { return alertTitle; }
	
	private String alertTitle;
}
