/*
 * Inflates each screen layout on the JVM under Robolectric and walks the resulting binding object
 * by reflection, failing on the first public view field that is null. One theme-wrapped context,
 * inflater and parent serve every inflation. assertViews recurses through nested bindings, and the
 * single test method calls it once per layout.
 */
package app.ui.binding;

import static org.junit.Assert.assertNotNull;

import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import tv.perception.android.elshasha.R;

import binding.PackageConfirmBinding;
import databinding.BookmarksBinding;
import databinding.FragmentListBinding;
import databinding.PackageDetailsBinding;
import databinding.ProfileManagementBinding;
import databinding.RecordingDetailsBinding;

/** The layouts of the screens in the build inflate through their binding classes, which find every view. */
@RunWith(RobolectricTestRunner.class)
public class ScreenBindingsTest {
    /**
     * Wrapping the application context in AppTheme lets the theme attributes used by the layouts
     * resolve when they inflate.
     */
    private final ContextThemeWrapper context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
    private final LayoutInflater inflater = LayoutInflater.from(context);
    /**
     * This is passed as the parent with attach set to false, so root layout parameters are built
     * from it while it stays empty across all inflations.
     */
    private final FrameLayout parent = new FrameLayout(context);

    /** Every public view of the binding (and of its nested bindings) is there. */
    private static void assertViews(Object binding) throws Exception {
        // getFields returns only public fields, inherited ones included. Static fields are
        // skipped, which leaves the binding's views and nested bindings.
        for (Field f : binding.getClass().getFields()) {
            if (Modifier.isStatic(f.getModifiers())) continue;
            Object view = f.get(binding);
            // The message is the binding's simple name, a dot and the field name, so a failure
            // names the exact view that was not found.
            assertNotNull(binding.getClass().getSimpleName() + "." + f.getName(), view);
            // A nested binding is recognised by a type name ending in Binding and is checked the
            // same way. It was asserted non-null just before, so the recursion never receives
            // null.
            if (f.getType().getSimpleName().endsWith("Binding")) assertViews(view);
        }
    }

    /**
     * All layouts share one test, so the first missing view stops it and the later bindings go
     * unchecked in that run.
     */
    @Test
    public void screensFindTheirViews() throws Exception {
        assertViews(BookmarksBinding.inflate(inflater, parent, false));
        assertViews(ChannelListBinding.inflate(inflater, parent, false));
        assertViews(ContentLanguageBinding.inflate(inflater, parent, false));
        assertViews(DeviceManagementFragmentBinding.inflate(inflater, parent, false));
        assertViews(DialogEditTextBinding.inflate(inflater, parent, false));
        assertViews(FavoritesFragmentBinding.inflate(inflater, parent, false));
        assertViews(FavoritesGridviewBinding.inflate(inflater, parent, false));
        assertViews(FragmentAboutBinding.inflate(inflater, parent, false));
        assertViews(FragmentHomeContentBinding.inflate(inflater, parent, false));
        assertViews(FragmentLanguageBinding.inflate(inflater, parent, false));
        assertViews(FragmentListBinding.inflate(inflater, parent, false));
        assertViews(FragmentRemindersTimeBinding.inflate(inflater, parent, false));
        // The one-argument inflate has no parent, so these layouts inflate without root layout
        // parameters.
        assertViews(PackageConfirmBinding.inflate(inflater));
        assertViews(PackageDetailsBinding.inflate(inflater));
        assertViews(PlaybackSettingsBinding.inflate(inflater, parent, false));
        assertViews(PlayerEndScreenBinding.inflate(inflater, parent, false));
        assertViews(ProfileDeleteBinding.inflate(inflater));
        assertViews(ProfileListLayoutBinding.inflate(inflater, parent, false));
        assertViews(ProfileManagementBinding.inflate(inflater, parent, false));
        assertViews(ProfilePasswordChangeBinding.inflate(inflater));
        assertViews(ProfileResetSettingsBinding.inflate(inflater));
        assertViews(ProfileSettingsBinding.inflate(inflater, parent, false));
        assertViews(PromotionsActivityBinding.inflate(inflater));
        assertViews(PvrPortalBinding.inflate(inflater, parent, false));
        assertViews(PvrScheduleDetailsBinding.inflate(inflater, parent, false));
        assertViews(RadioPlayerBinding.inflate(inflater));
        assertViews(RecordingDetailsBinding.inflate(inflater));
        assertViews(RecordingEpgBinding.inflate(inflater));
        assertViews(SearchFragmentBinding.inflate(inflater, parent, false));
        assertViews(UserLoginBinding.inflate(inflater, parent, false));
        assertViews(VisionCameraxLivePreviewBinding.inflate(inflater, parent, false));
        assertViews(VodConfirmBinding.inflate(inflater));
        assertViews(VodDetailsBinding.inflate(inflater));
        assertViews(VodPortalBinding.inflate(inflater, parent, false));
        // This covers the bind path too: the layout is inflated directly, and bind looks up the
        // views inside it.
        assertViews(EpgItemBinding.bind(inflater.inflate(R.layout.epg_item, parent, false)));
    }
}
