package in.zalralio.education.middaymeal.school.custom;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class TitalliumTextView extends TextView {

    public TitalliumTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/Titillium-Regular.ttf"));
    }
}
