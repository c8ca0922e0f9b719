/*
 * Callback contract between the plugin and its host: one request asking whether a URL may open,
 * then notifications for progress, cancel and error.
 */
package com.melravo.ocunityplugin;

public interface JavaMessageHandler
{
    ////////////// Requests
    public boolean CanOpenUrl(String url);
    
    ////////////// Notifications
    public void OnUrlStarted(String url);
    public void OnUrlUpdate(String url);
    public void OnCancel();
    public void OnError(String errorMsg);
}
