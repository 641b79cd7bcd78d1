// Stand-in for the Play Games sign-in and game services: loaded data.
package com.google.android.gms.games;

public record AnnotatedData<T>(T get) { }
