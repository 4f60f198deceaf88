/*
 * Marker interface with no members, extended by the car event constant groups.
 */
package com.prilania.opensdk.protocol.car.event;

public interface CarEvent {
}
