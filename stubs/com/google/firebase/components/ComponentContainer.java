// Stand-in for Firebase's ComponentContainer (firebase-components), which can't be had here; zzb calls none
// of its members.
package com.google.firebase.components;

/**
 * Empty; Firebase's interface has get() and getProvider().
 */
public interface ComponentContainer {
}
