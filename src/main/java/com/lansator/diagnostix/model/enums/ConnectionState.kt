/*
 * Two-state connection flag: disconnected or connected, nothing in between.
 */
package com.lansator.diagnostix.model.enums

enum class ConnectionState {
    DISCONNECTED,
    CONNECTED
}
