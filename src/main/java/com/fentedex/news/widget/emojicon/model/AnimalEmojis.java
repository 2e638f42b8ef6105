/*
 * Fixed table of 39 Emoji values, 34 from supplementary code points and 5 from single chars, built
 * when the class loads.
 */
package com.fentedex.news.widget.emojicon.model;

/**
 * Animal & Nature
 */
public final class AnimalEmojis {

    /**
     * In the merged list built by EmojiSelectLayout these follow the 103 people entries, filling
     * positions 103 to 141, from page 5, cell 3 to page 7, cell 1 (0-based); adding or removing an
     * entry here shifts every activity emoji after it onto different cells.
     */
    public static final Emoji[] emojis = {
            Emoji.fromCodePoint(0x1F436), Emoji.fromCodePoint(0x1F43A), Emoji.fromCodePoint(0x1F431), Emoji.fromCodePoint(0x1F42D),
            Emoji.fromCodePoint(0x1F439), Emoji.fromCodePoint(0x1F430), Emoji.fromCodePoint(0x1F438), Emoji.fromCodePoint(0x1F42F),
            Emoji.fromCodePoint(0x1F428), Emoji.fromCodePoint(0x1F43B), Emoji.fromCodePoint(0x1F437), Emoji.fromCodePoint(0x1F43D),
            Emoji.fromCodePoint(0x1F42E), Emoji.fromCodePoint(0x1F435), Emoji.fromCodePoint(0x1F412), Emoji.fromCodePoint(0x1F434),
            Emoji.fromCodePoint(0x1F411), Emoji.fromCodePoint(0x1F418), Emoji.fromCodePoint(0x1F43C), Emoji.fromCodePoint(0x1F426),
            Emoji.fromCodePoint(0x1F414), Emoji.fromCodePoint(0x1F41E), Emoji.fromCodePoint(0x1F419), Emoji.fromCodePoint(0x1F420),
            Emoji.fromCodePoint(0x1F433), Emoji.fromCodePoint(0x1F404), Emoji.fromCodePoint(0x1F40F), Emoji.fromCodePoint(0x1F407),
            Emoji.fromCodePoint(0x1F40E), Emoji.fromCodePoint(0x1F415), Emoji.fromCodePoint(0x1F416), Emoji.fromCodePoint(0x1F408),
            Emoji.fromCodePoint(0x1F43E), Emoji.fromCodePoint(0x1F340), Emoji.fromChar('\u2600'), Emoji.fromChar('\u26c5'),
            Emoji.fromChar('\u2601'), Emoji.fromChar('\u2614'), Emoji.fromChar('\u26c4')
    };
}
