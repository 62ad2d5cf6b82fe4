/*
 * Wraps one shared SoundPool, capped at five simultaneous streams, behind a lazily created
 * singleton. It maps caller-chosen sound keys to loaded sample IDs and to their latest stream IDs.
 * A key must go through loadSound before playSound does anything. A per-key flag blocks replaying
 * a sound that loops forever until stopSound clears it. release frees the pool and drops the
 * singleton, so the next getInstance builds a new one.
 */
package com.branozo.joytogetherchecker.utils;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;

import java.util.HashMap;

public class SoundUtils {
    private static final String TAG = "SoundUtils";
    private static SoundUtils instance;//单例模式
    private SoundPool soundPool;//播放器
    private HashMap<Integer, Integer> soundMap;//存储音效键和音频ID的映射
    private HashMap<Integer, Boolean> isPlayingMap;//存储每个音频的播放状态
    private HashMap<Integer, Integer> streamIdMap;//存储每个音频的流ID
    private Context context;//上下文

    public static SoundUtils getInstance(Context context) {//获取单例
        if (instance == null) {
            instance = new SoundUtils(context);
        }
        return instance;
    }
    private SoundUtils(Context context) {//构造函数
        // The application context is kept because the static instance can outlive the context that
        // was passed in.
        this.context = context.getApplicationContext();//获取应用程序上下文
        soundMap = new HashMap<>();//初始化映射
        streamIdMap = new HashMap<>();
        isPlayingMap = new HashMap<>();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {//判断版本
            AudioAttributes audioAttributes = new AudioAttributes.Builder()//创建音频属性
                    .setUsage(AudioAttributes.USAGE_MEDIA)//设置音频用途
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)//设置音频类型
                    .build();
            soundPool = new SoundPool.Builder()//创建播放器
                    .setMaxStreams(5)//设置最大流数量
                    .setAudioAttributes(audioAttributes)//设置音频属性
                    .build();
        } else {
            soundPool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);//创建播放器
        }
        // 设置加载完成监听器
        soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                // 音频加载完成后的处理
                for (int key : soundMap.keySet()) {//遍历映射
                    if (soundMap.get(key) == sampleId) {//如果找到对应的音频ID
                        isPlayingMap.put(key, false);//设置播放状态为false
                    }
                }
            }
        });
    }

    //加载音效
    public void loadSound(int resId, int soundKey) {
        // SoundPool.load returns a sample ID immediately while decoding continues in the
        // background; completion arrives in the listener above.
        int soundId = soundPool.load(context, resId, 1);//加载音效
        // Loading again under the same key overwrites the stored sample ID for that key.
        soundMap.put(soundKey, soundId);//存储音效键和音频ID的映射
        isPlayingMap.put(soundKey, false);//初始化播放状态为false
    }
    //播放音效
    public void playSound(int soundKey, int loop) {
        // loop follows SoundPool: 0 plays once, n plays n+1 times, and -1 repeats until stopped.
        if (soundMap.containsKey(soundKey) && !isPlaying(soundKey)) {//如果找到对应的音频
            int soundId = soundMap.get(soundKey);//获取音频ID
            int streamId = soundPool.play(soundId, 1.0f, 1.0f, 1, loop, 1.0f);//播放音效
            streamIdMap.put(soundKey, streamId);//存储流ID
            // Example: loop -1 sets the flag to true, so further playSound calls for that key are
            // ignored until stopSound. With loop 0 the flag stays false, so the key can play
            // again, and the new stream ID replaces the stored one.
            isPlayingMap.put(soundKey, loop < 0);//无限循环时设置播放状态为true，有限次的音效播完即可再播
        }
    }

    //停止音效
    public void stopSound(int soundKey) {
        // Only the most recent stream ID per key is stored, so this halts just that stream.
        if (streamIdMap.containsKey(soundKey)) {//如果找到对应的流
            soundPool.stop(streamIdMap.get(soundKey));//停止音效
            isPlayingMap.put(soundKey, false);//设置播放状态为false
            streamIdMap.remove(soundKey);//移除流ID
        }
    }

    //判断是否播放中
    public boolean isPlaying(int soundKey) {
        return isPlayingMap.containsKey(soundKey) && isPlayingMap.get(soundKey);//判断是否在播放中
    }

    //释放资源
    public void release() {
        if (soundPool != null) {//如果播放器不为空
            soundPool.release();//释放播放器
            soundPool = null;//将播放器置空
        }
        // Clearing the static reference makes the next getInstance call create a fresh SoundPool.
        instance = null;
    }
}
