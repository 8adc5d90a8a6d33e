/*
 * Holds int constants that identify string resources, named for action bar, menu shortcut, search
 * view, share and toolbar text, so callers can pass them to Android resource lookups such as
 * Context.getString instead of using literal text.
 */
package androidx.appcompat;

public final class R$string {
    /**
     * Each field is a compile-time constant, so Java inlines its value into any code that reads
     * it; a changed value reaches such code only after it is rebuilt.
     */
    public static final int abc_action_bar_home_description = 2131953651;
	public static final int abc_action_bar_up_description = 2131953652;
	public static final int abc_action_menu_overflow_description = 2131953653;
	public static final int abc_action_mode_done = 2131953654;
	public static final int abc_activity_chooser_view_see_all = 2131953655;
	public static final int abc_activitychooserview_choose_application = 2131953656;
	public static final int abc_capital_off = 2131953657;
	public static final int abc_capital_on = 2131953658;
	public static final int abc_menu_alt_shortcut_label = 2131953659;
	public static final int abc_menu_ctrl_shortcut_label = 2131953660;
	public static final int abc_menu_delete_shortcut_label = 2131953661;
	public static final int abc_menu_enter_shortcut_label = 2131953662;
	public static final int abc_menu_function_shortcut_label = 2131953663;
	public static final int abc_menu_meta_shortcut_label = 2131953664;
	public static final int abc_menu_shift_shortcut_label = 2131953665;
	public static final int abc_menu_space_shortcut_label = 2131953666;
	public static final int abc_menu_sym_shortcut_label = 2131953667;
	public static final int abc_prepend_shortcut_label = 2131953668;
	public static final int abc_search_hint = 2131953669;
	public static final int abc_searchview_description_clear = 2131953670;
	public static final int abc_searchview_description_query = 2131953671;
	public static final int abc_searchview_description_search = 2131953672;
	public static final int abc_searchview_description_submit = 2131953673;
	public static final int abc_searchview_description_voice = 2131953674;
	public static final int abc_shareactionprovider_share_with = 2131953675;
	public static final int abc_shareactionprovider_share_with_application = 2131953676;
	public static final int abc_toolbar_collapse_description = 2131953677;
	/**
	 * This value lies outside the run of abc_ values, which rise by exactly one per field, so no
	 * ID here should be computed as an offset from another.
	 */
	public static final int search_menu_title = 2131956826;

	/**
	 * The private constructor and final class leave the class usable only as a holder of static
	 * fields.
	 */
	private R$string() {
	}

}
