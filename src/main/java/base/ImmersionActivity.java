package base;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

/**
 * A BaseActivity whose content is drawn behind a transparent status bar, as for a full-bleed
 * header image.
 */
public abstract class ImmersionActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        getWindow().setStatusBarColor(Color.TRANSPARENT);
    }
}
