/*
 * Empty CarEvent subtype that declares no constants or methods.
 */
package com.prilania.opensdk.protocol.car.event;

public interface VehicleInfoEvent extends CarEvent {

}
