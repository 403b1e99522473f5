/*
 * Holds one shared, public static string setting.
 */
package tv.mivivio;

public class Constants {

	/**
	 * Not final, so any code can reassign it at runtime.
	 */
	public static String API_ID = "YOUR_VK_APP_ID";

}
