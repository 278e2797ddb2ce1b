package com.renvenia.clicktoread.entity;

import java.io.Serializable;
import java.util.List;

/**
 * The voices that read a sentence, each with its audio and avatar URLs.
 */
public class Speakers implements Serializable {
    private List<SpeakerItem> Items;

    public List<SpeakerItem> getItems() {
        return Items;
    }

    public static class SpeakerItem implements Serializable {
        private String Audio;
        private String Avatar;

        public String getAudio() {
            return Audio;
        }

        public String getAvatar() {
            return Avatar;
        }
    }
}
