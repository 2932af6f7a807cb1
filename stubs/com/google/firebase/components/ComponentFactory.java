// Stand-in for Firebase's ComponentFactory (firebase-components), which can't be had here.
package com.google.firebase.components;

public interface ComponentFactory<T> {
    T create(ComponentContainer container);
}
