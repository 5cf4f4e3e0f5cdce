package com.dorvarel.turkpetrol.api;

import rx.Observable;

/**
 * Produces the observable of an api service call.
 */
public interface ObservableGenerator<T extends OneResponse> {
    /**
     * Bounded to OneResponse, so callers can read RC and RCDesc from any result.
     */
    Observable<T> generate();
}
