// Replacement for the head application interface: the commands a wall head answers
package com.briberia.adapter.vroom.proxy;

import com.briberia.adapter.vroom.message.Message;
import com.briberia.adapter.vroom.message.Result;

import java.awt.Color;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;

public interface HeadApplication {

    void toggleSafeArea();

    void toggleAspectRatio();

    void toggleAspectRatio(String widgetName);

    void unlatchStatus();

    void toggleUnderScan();

    void triggerSourceSelection(int x, int y);

    String triggerAudioMonitoringSourceSelection();

    void loadHeadLayout(String layout);

    void saveLayout(String layout);

    void triggerLoadLayoutSelection();

    void triggerSaveLayoutSelection();

    boolean assignChannel(String channelUri, String widgetName) throws URISyntaxException;

    String getChannelUri(String widgetName);

    void setRoom(URL roomUrl);

    void toggleFullScreen(int x, int y, int userHash);

    void showFullscreen(FullscreenZoneInfo zone, URL layoutURL, URI channelURI);

    void hideFullscreen(String zoneUUID);

    void hideDashBoard();

    Result handleMessage(Message message);

    boolean setVideoBorderColor(String widgetName, Color color);
}
