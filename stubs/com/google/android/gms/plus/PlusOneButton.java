// Stand-in for the Google+ +1 button (play-services-plus, retired). The app only declares a
// field of this type and never uses it.
package com.google.android.gms.plus;

/**
 * Not a View here; the real button is a FrameLayout.
 */
public class PlusOneButton
{
}
