/*
 * Wraps the system vibration service. Init must run first, because Shake and ShakeWave use the
 * stored Vibrator without a null check. Shake plays one buzz of at most 1000 ms. On API 26+ it
 * uses full amplitude where amplitude control exists and amplitude 1 otherwise; older devices get
 * the plain duration call. ShakeWave plays a rising pulsed waveform, but only on API 26+ devices
 * with amplitude control; elsewhere it does nothing. Both return 0 whatever happens.
 */
package com.hs.util.sensor;

import android.content.Context;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;

import com.hs.util.file.CustomLog;

public class HSVibrator {
    protected Vibrator m_vibrator;
    protected int m_nLevel;

    public HSVibrator(){
    }

    public int Init(Context context){
        // Shake and ShakeWave read this field directly, so calling them before Init dereferences
        // null on the paths that use it.
        this.m_vibrator = (Vibrator)context.getSystemService(context.VIBRATOR_SERVICE);
        return 0;
    }


    public int ShakeWave(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if(m_vibrator.hasAmplitudeControl()){
                CustomLog.v("ouhe_vibrator", "hasAmplitudeControl ");
                // The ten segments alternate 0 ms and 1000 ms, and segment i gets amplitude i*10.
                // The audible odd segments therefore run at 10, 30, 50, 70 and 90, about five
                // seconds of steadily stronger pulses. A repeat index of -1 plays the waveform
                // once.
                long[] pat = new long[10];
                int[] amp = new int[10];
                for (int i = 0; i < pat.length; i++) {
                    amp[i] = (i) * 10;
                    if (i % 2 == 0){
                        pat[i] = 0;
                    }else{
                        pat[i] = 1000;
                    }

                }

                VibrationEffect effect = VibrationEffect.createWaveform(pat, amp, -1);
                m_vibrator.vibrate(effect);
            }
        }

        return 0;
    }

    public int Shake(int nMillisecond){
        CustomLog.v("ouhe_vibrator", "Shake:%d", nMillisecond);

        // Caps the duration at 1000 ms.
        if ( nMillisecond >= 1000 ){
            // Only the upper end is clamped; zero or negative values reach createOneShot, which
            // rejects a non-positive duration.
            nMillisecond = 1000;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if(m_vibrator.hasAmplitudeControl()){
                CustomLog.v("ouhe_vibrator", "hasAmplitudeControl ");
                // 255 is the maximum amplitude the platform accepts.
                VibrationEffect effect = VibrationEffect.createOneShot(nMillisecond,255);
                m_vibrator.vibrate(effect);
            }
            else{
                long[] pat = new long[1];
                int[] amp = new int[1];
                for (int i = 0; i < pat.length; i++) {
                    amp[i] = 1;
                    pat[i] = nMillisecond;
                }

                // Without amplitude control the device cannot vary strength, so 1 only asks for a
                // nonzero amplitude.
                VibrationEffect effect = VibrationEffect.createOneShot(nMillisecond,1);
                m_vibrator.vibrate(effect);
            }
        }
        else{
            // The legacy pattern starts with a delay, so a single entry would only wait nMillisecond ms;
            // the duration is passed directly instead.
            m_vibrator.vibrate((long) nMillisecond);
        }

        return 0;
    }
}
