package app.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TodayUtil {
    /**
     * Today as yyyy-MM-dd: the server's SignDay format and the date part of an app's CreateTime.
     */
    public static String today() {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }
}
