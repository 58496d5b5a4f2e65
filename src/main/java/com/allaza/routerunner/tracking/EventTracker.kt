/*
 * Accepts content and event tracking calls; both method bodies are empty.
 */
package com.allaza.routerunner.tracking

class EventTracker {

    fun trackContent(contentId: String, contentName: String) {

    }

    fun trackEvent(eventName: String, map: Map<String, String>?) {
    }
}
