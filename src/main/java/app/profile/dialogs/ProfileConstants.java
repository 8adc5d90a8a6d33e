/*
 * Declares an empty final class with no fields, methods or nested types.
 */
package app.profile.dialogs;

public final class ProfileConstants
{
}
