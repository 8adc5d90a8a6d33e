/*
 * Loads TrueType fonts from the app's assets once per name and keeps them in a process-wide cache,
 * so later lookups of the same name return the same Typeface instance. The named getters pick the
 * font family from ViewUtils.useIranSansFonts(). overrideSystemFonts builds a family-name map from
 * those same cached fonts and writes it into Typeface's static system font map through reflection,
 * so views that ask for families such as "serif" or "sans-serif" get the app's fonts.
 */
package app.util;

import android.content.Context;
import android.graphics.Typeface;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import androidx.collection.SimpleArrayMap;

public class FontManager {

	/**
	 * Keyed by asset base name; every read and write goes through loadFont while holding this
	 * map's monitor.
	 */
	private static final SimpleArrayMap<String, Typeface> fontCache = new SimpleArrayMap<>();

	public static Typeface loadFont(Context context, String fontname) {
		synchronized (fontCache) {
			if (!fontCache.containsKey(fontname)) {
				Typeface font;
				try {
					// A name such as "Roboto-Regular" resolves to the asset path
					// fonts/Roboto-Regular.ttf.
					font = Typeface.createFromAsset(context.getAssets(), String.format("fonts/%s.ttf", fontname));
				} catch (Exception e) {
					// Nothing is cached on failure, so a later call with the same name tries the
					// asset again.
					return null;
				}
				fontCache.put(fontname, font);
			}
			return fontCache.get(fontname);
		}
	}

	/**
	 * Get the regular app font.
	 */
	public static Typeface getAppFont(Context context) {
		return ViewUtils.useIranSansFonts() ? getIranSans(context) : getRobotoRegular(context);
	}

	public static Typeface getIranSans(Context context) {
		return FontManager.loadFont(context, "IRANSansMobile");
	}

	public static Typeface getIranSansBold(Context context) {
		return FontManager.loadFont(context, "IRANSansMobile_Bold");
	}

	public static Typeface getIranSansLight(Context context) {
		return FontManager.loadFont(context, "IRANSansMobile_Light");
	}

	public static Typeface getIranSansMedium(Context context) {
		return FontManager.loadFont(context, "IRANSansMobile_Medium");
	}

	public static Typeface getIranSansUltraLight(Context context) {
		return FontManager.loadFont(context, "IRANSansMobile_UltraLight");
	}

	public static Typeface getRobotoRegular(Context context) {
		return FontManager.loadFont(context, "Roboto-Regular");
	}

	public static void overrideSystemFonts(Context context) {
		try {
			Map<String, Typeface> newMap = new HashMap<>();
			if (ViewUtils.useIranSansFonts()) {
				newMap.put("serif", getIranSans(context));
				newMap.put("serif-thin", getIranSansUltraLight(context));
				newMap.put("serif-light", getIranSansLight(context));
				newMap.put("serif-medium", getIranSansMedium(context));
				newMap.put("serif-bold", getIranSansBold(context));
				// The black weights reuse the bold font, because no heavier IRANSans file is
				// loaded here.
				newMap.put("serif-black", getIranSansBold(context));
				newMap.put("sans-serif", getIranSans(context));
				newMap.put("sans-serif-thin", getIranSansUltraLight(context));
				newMap.put("sans-serif-light", getIranSansLight(context));
				newMap.put("sans-serif-medium", getIranSansMedium(context));
				newMap.put("sans-serif-bold", getIranSansBold(context));
				newMap.put("sans-serif-black", getIranSansBold(context));
			} else {
				newMap.put("serif", FontManager.loadFont(context, "Roboto-Regular"));
				newMap.put("serif-thin", FontManager.loadFont(context, "Roboto-Thin"));
				newMap.put("serif-light", FontManager.loadFont(context, "Roboto-Light"));
				newMap.put("serif-medium", FontManager.loadFont(context, "Roboto-Medium"));
				newMap.put("serif-bold", FontManager.loadFont(context, "Roboto-Bold"));
				newMap.put("serif-black", FontManager.loadFont(context, "Roboto-Black"));
				newMap.put("sans-serif", FontManager.loadFont(context, "Roboto-Regular"));
				newMap.put("sans-serif-thin", FontManager.loadFont(context, "Roboto-Thin"));
				newMap.put("sans-serif-light", FontManager.loadFont(context, "Roboto-Light"));
				newMap.put("sans-serif-medium", FontManager.loadFont(context, "Roboto-Medium"));
				newMap.put("sans-serif-bold", FontManager.loadFont(context, "Roboto-Bold"));
				newMap.put("sans-serif-black", FontManager.loadFont(context, "Roboto-Black"));
			}

			// replace the platform's font map through reflection
			final Field staticField = Typeface.class.getDeclaredField("sSystemFontMap");
			// setAccessible is required because the field is not public. Any exception is caught
			// below, and since the set call is the last step, a failure leaves the platform's map
			// as it was.
			staticField.setAccessible(true);
			staticField.set(null, newMap);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
