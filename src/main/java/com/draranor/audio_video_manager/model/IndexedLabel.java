/*
 * Pairs a display label with an integer position; index starts at 0 until setIndex changes it.
 */
package com.draranor.audio_video_manager.model;

public class IndexedLabel {
    String label;
    int index;

    public IndexedLabel(String title) {
        label=title;
    }

    public String getLabel() {
        return label;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }
}
