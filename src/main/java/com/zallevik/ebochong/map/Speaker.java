/*
 * Contract for speaking text aloud, checking whether playback is running and registering a
 * completion listener.
 */
package com.zallevik.ebochong.map;

public interface Speaker
{
    void speak(String text);

    boolean isPlaying();

    void setListener(CompletionListener listener);
}
