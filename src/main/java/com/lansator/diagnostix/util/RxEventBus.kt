/*
 * Relays published objects through one shared PublishSubject to subscribers filtered by class;
 * earlier events are never replayed.
 */
package com.lansator.diagnostix.util

import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

object RxEventBus {
    private val publisher: PublishSubject<Any> = PublishSubject.create()

    fun publish(event: Any) = publisher.onNext(event)

    fun <T> listen(eventType: Class<T>): Observable<T> = publisher.ofType(eventType)
}
