/*
 * Wraps the Android TextToSpeech engine in one shared instance that speaks queued Chinese text.
 * getInstance creates it on first use. The engine's init callback then sets the China locale,
 * normal pitch and rate, and registers this object as the progress listener; it clears the ready
 * flag when that language is unavailable. release stops and shuts down the engine and drops the
 * shared instance, so a later getInstance builds a new one.
 */
package com.zallevik.ebochong.map;

import android.annotation.SuppressLint;
import android.content.Context;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;

import java.util.Locale;

@SuppressLint("NewApi")
public class TtsSpeaker extends UtteranceProgressListener implements Speaker, TextToSpeech.OnUtteranceCompletedListener
{
    /**
     * Starts true and is cleared only by the init callback when Chinese data is missing or
     * unsupported.
     */
    private boolean ready;

    private Context context;
    private TextToSpeech tts;
    private static TtsSpeaker instance;

    private TtsSpeaker(Context context)
    {
        // Keeping the application context means the shared instance holds no Activity.
        this.context = context.getApplicationContext();
        ready = true;
        tts = new TextToSpeech(this.context, new TextToSpeech.OnInitListener()
        {
            @Override
            public void onInit(int status)
            {
                if (status == TextToSpeech.SUCCESS)
                {
                    int result = tts.setLanguage(Locale.CHINA);
                    tts.setPitch(1.0f);
                    tts.setSpeechRate(1.0f);
                    tts.setOnUtteranceProgressListener(TtsSpeaker.this);
                    tts.setOnUtteranceCompletedListener(TtsSpeaker.this);
                    if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED)
                    {
                        ready = false;
                    }
                }
            }
        });
    }

    @Override
    public boolean isPlaying()
    {
        return tts.isSpeaking();
    }

    /**
     * Double-checked locking: the inner check stops two threads that both saw null from each
     * building an engine. Once an instance exists, later calls ignore their context argument.
     */
    public static TtsSpeaker getInstance(Context context)
    {
        if (instance == null)
        {
            synchronized (TtsSpeaker.class)
            {
                if (instance == null)
                {
                    instance = new TtsSpeaker(context);
                }
            }
        }
        return instance;
    }

    @Override
    public void speak(String text)
    {
        if (!ready)
        {
            return;
        }
        // QUEUE_ADD appends the text after anything still speaking instead of cutting it off.
        if (tts != null)
            tts.speak(text, TextToSpeech.QUEUE_ADD, null, null);
    }

    @Override
    public void setListener(CompletionListener listener)
    {

    }

    public void reset()
    {

    }

    public void stop()
    {
        if (tts != null)
        {
            tts.stop();
        }
    }

    public void release()
    {
        stop();
        if (tts != null)
        {
            tts.shutdown();
        }
        // Clearing the shared instance is needed because this engine cannot be used after
        // shutdown.
        instance = null;

    }

    @Override
    public void onUtteranceCompleted(String utteranceId)
    {


    }


    @Override
    public void onStart(String utteranceId)
    {


    }


    @Override
    public void onError(String utteranceId)
    {


    }


    @Override
    public void onDone(String utteranceId)
    {


    }

}
