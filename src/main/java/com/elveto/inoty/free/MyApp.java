/*
 * Holds player state that the screens share through getApplication(). It keeps the song list, a
 * playOrder that maps each play slot to an index in songs, the current slot currentIndex, and the
 * shuffle, repeat, playing and equalizer flags. songs and playOrder stay null until onCreate runs.
 * toggleShuffle and setSongs both rebuild playOrder as 0 to n-1, shuffle it when shuffle is on,
 * and move currentIndex to the slot of the song that was current.
 */
package com.elveto.inoty.free;

import android.app.Application;

import java.util.ArrayList;
import java.util.Collections;

import unnamed.SongInfo;

public class MyApp extends Application {

    public ArrayList<SongInfo> songs;
    public int currentIndex;
    public ArrayList<Integer> playOrder;
    public boolean shuffleOn;
    public int originalIndex;
    public int repeatMode;
    public boolean playing;
    public boolean equalizerOn;

    public void toggleShuffle() {
        shuffleOn = !shuffleOn;
        // Example: with three songs, shuffle off and currentIndex 1, originalIndex becomes 1. If
        // the shuffle yields [2, 0, 1], currentIndex becomes 2. Turning shuffle off again sets
        // currentIndex straight to the song index, because the order is then the identity.
        originalIndex = playOrder.get(currentIndex);
        playOrder.clear();
        for (int i = 0; i < songs.size(); i++) playOrder.add(i);
        if (shuffleOn) {
            Collections.shuffle(playOrder);
            for (int i = 0; i < playOrder.size(); i++) {
                if (playOrder.get(i) == originalIndex) {
                    currentIndex = i;
                    break;
                }
            }
        } else {
            currentIndex = originalIndex;
        }
    }

    public void setSongs(ArrayList<SongInfo> songs) {
        // The current song stays current if the new list still holds its index, else the first.
        originalIndex = currentIndex < playOrder.size() ? playOrder.get(currentIndex) : 0;
        // With an empty new list, originalIndex and currentIndex end as 0 while playOrder stays
        // empty.
        if (originalIndex >= songs.size()) originalIndex = 0;
        this.songs.clear();
        this.songs.addAll(songs);
        playOrder.clear();
        for (int i = 0; i < songs.size(); i++) {
            playOrder.add(i);
        }
        if (shuffleOn) {
            Collections.shuffle(playOrder);
            for (int i = 0; i < playOrder.size(); i++) {
                // currentIndex is remapped to the slot holding originalIndex.
                if (playOrder.get(i) == originalIndex) {
                    currentIndex = i;
                    break;
                }
            }
        } else currentIndex = originalIndex;
    }

    // Cycles the repeat mode 0 -> 1 -> 2 -> 0
    public void cycleRepeatMode() {
        if (repeatMode == 0) repeatMode = 1;
        else if (repeatMode == 1) repeatMode = 2;
        else repeatMode = 0;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        songs = new ArrayList<>();
        playOrder = new ArrayList<>();
    }
}
