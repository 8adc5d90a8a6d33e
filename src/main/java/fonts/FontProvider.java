/*
 * Contract for creating a typeface, resolving font families by name and naming the provider.
 */
package fonts;

import android.content.Context;
import android.graphics.Typeface;

public interface FontProvider {

  Typeface createTypeface(Context context);

  FontFamily getFamily(String name);

  String getProviderName();
}
