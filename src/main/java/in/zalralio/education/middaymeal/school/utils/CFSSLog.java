package in.zalralio.education.middaymeal.school.utils;

import android.util.Log;

public class CFSSLog {

    public static void d(String tag, String message) {
        Log.d(tag, message);
    }
}
