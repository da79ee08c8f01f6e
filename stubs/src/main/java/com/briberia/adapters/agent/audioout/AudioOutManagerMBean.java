// Replacement for the audio-out manager interface: audio routing, mode and volume per output
package com.briberia.adapters.agent.audioout;

public interface AudioOutManagerMBean {

    void assignAudioOut(String sourceUri, String outUri);

    /** The source routed to the output, or null. */
    String getAudioOut(String outUri);

    /** The audio output of the user in the room, or null. */
    String getOutputUriForUserInRoom(String userUid, String roomUuid);

    void setOutputUriForUserInRoom(String userUid, String roomUuid, String outUri);

    String getAudioMode(String outUri);

    void setAudioMode(String mode, String outUri);

    double getAudioVolume(String outUri);

    /** Sets the volume, kept within 0..100; gives the volume set. */
    double setAudioVolume(double volume, String outUri);
}
