package dialogs;

/**
 * The kinds of lists PickerDialog offers; a type's name is also the dialog's fragment tag.
 */
public class DialogTypes {

    public enum DialogType {
        /** Days of the guide, DayItem entries. */
        DATES_LIST,
        /** Content languages, ContentLanguage entries. */
        CONTENT_LANGUAGE_LIST,
        /** Packages to choose from, Package entries. */
        PACKAGES_LIST,
        /** TV channels, checked when a favourite. */
        FAVORITES_TV_LIST,
        /** Radio channels, checked when a favourite. */
        FAVORITES_RADIO_LIST;

        /**
         * @return whether the list toggles channel favourites instead of picking one item.
         */
        public boolean isFavorites() {
            return this == FAVORITES_TV_LIST || this == FAVORITES_RADIO_LIST;
        }
    }
}
