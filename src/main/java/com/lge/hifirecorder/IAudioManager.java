package com.lge.hifirecorder;

/**
 * Audio settings pushed to the audio manager. None takes arguments, so each works from the
 * implementer's current settings.
 */
public interface IAudioManager {
    // enable reverb effect for record mode
    void enableReverbEffect(boolean enable);

    // set Current PresetMode to mAudioManager
    void setCurrentPresetmode();

    // set Mic Configuration for Audio manager
    void setMicConfiguration();

    // set autogain value to mAudioManager
    void setAutogain();

    // set low,middle cut setting value to mAudioManager
    void setDefaultAutogain();
    
    // set USB Mic path for recording
    void setUSBMic();

    // set Phone Mic path for recording
    void setPhoneMic();

    // init Mic path setting value
    void initMicpathSetting();

    //set Latest(previous) preset prarametr
    void setLastMicConfiguration();

    //set current seek
    void sendCurrentSeek();
}
