package text;

import android.content.Context;
import android.graphics.Paint;
import android.text.TextPaint;
import android.widget.TextView;

/**
 * A TextPaint for text drawn on a canvas that uses the typeface the context's theme gives its
 * text views, so drawn text looks like the text around it.
 */
public class ThemedTextPaint extends TextPaint {

    public ThemedTextPaint(Context context) {
        super(Paint.ANTI_ALIAS_FLAG);
        setTypeface(new TextView(context).getTypeface());
        density = context.getResources().getDisplayMetrics().density;
    }
}
