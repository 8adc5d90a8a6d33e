package app.lock;

import java.io.Serializable;

/**
 * What the profile password unlocks when playback of it is protected: a programme (Epg) or a
 * title or recording (Content). The password dialog carries it and, on the right password, lifts
 * the restriction (RestrictedService) and resumes playback.
 */
public interface PasswordTarget extends Serializable {
}
