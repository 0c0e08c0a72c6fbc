package in.zalralio.education.middaymeal.school.utils;

import android.content.SharedPreferences;

public class GlobalDeclarations {
    // the "MLS" preferences that hold the logged-in school
    public static SharedPreferences preferences;
    public static SharedPreferences.Editor editor;

    public static String schoolID, schoolName, villagename, mandalName, districtname;
    public static String classOneToFiveRoll, classSixToEightRoll, classNineAndTenRoll, totalRoll;
}
