// Replacement for the wall-control proxy: room-wide commands sent to every head of a room
package com.briberia.adapter.vroom.proxy;

import com.briberia.adapter.vroom.message.Message;

import java.net.URI;

public interface VroomProxy {

    /** UUID of the user's fullscreen zone in the room. */
    String getZoneUUID(String roomUUID, int userHash);

    /** Hides the zone on the room's heads; a null zone is the user's zone. */
    void dispatchHideFullscreen(String roomUUID, String zoneUUID, int userHash);

    /** Shows the channel in the user's zone with the room's first headless layout. */
    void dispatchShowFullscreen(String roomUUID, URI channelURI, int userHash);

    /** Loads the layout on every head of the room and stores it as the room's current one. */
    void dispatchLoadLayout(String roomUUID, String layout);

    void dispatchHideDashBoard(String roomUUID);

    void dispatchMessageToRoom(Message message, String roomUUID);

    /** Stores the room's current layout when it differs. */
    void currentLayoutChangedNotification(String roomUUID, String currentLayoutUrl);
}
