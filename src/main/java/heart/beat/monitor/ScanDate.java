package heart.beat.monitor;

import java.util.Date;

public class ScanDate {

	/** Current date and time, cut off after the minutes
	 * @return date 
	 */
	public static String getDate(){

		String newString, newDate[];
		Date date = new Date();

		newString = date.toString();
		// Keeps the text up to the minutes and drops the seconds, zone and year.
		newDate = newString.split(":");

		return newDate[0]+":"+newDate[1];
	}

}
