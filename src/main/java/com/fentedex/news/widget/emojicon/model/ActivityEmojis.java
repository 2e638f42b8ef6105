/*
 * Fixed table of 34 Emoji values, 32 built from supplementary code points and 2 from single chars,
 * created when the class loads.
 */
package com.fentedex.news.widget.emojicon.model;

/**
 * Activity
 */
public final class ActivityEmojis {

    /**
     * EmojiSelectLayout appends these after the people and animal tables, so they take merged
     * positions 142 to 175, running from page 7, cell 2 to page 8, cell 15 (0-based); that last
     * page leaves 4 blank cells.
     */
    public static final Emoji[] emojis = {
            Emoji.fromCodePoint(0x1F393), Emoji.fromCodePoint(0x1F47B), Emoji.fromCodePoint(0x1F385), Emoji.fromCodePoint(0x1F381),
            Emoji.fromCodePoint(0x1F389), Emoji.fromCodePoint(0x1F4F1), Emoji.fromCodePoint(0x1F4A3), Emoji.fromCodePoint(0x1F4B0),
            Emoji.fromCodePoint(0x1F4B5), Emoji.fromCodePoint(0x1F0CF), Emoji.fromCodePoint(0x1F3B2), Emoji.fromCodePoint(0x1F3C0),
            Emoji.fromChar('\u26BD'), Emoji.fromChar('\u26BE'),
            Emoji.fromCodePoint(0x1F3BE), Emoji.fromCodePoint(0x1F3B1), Emoji.fromCodePoint(0x1F3C9), Emoji.fromCodePoint(0x1F3C1),
            Emoji.fromCodePoint(0x1F3C7), Emoji.fromCodePoint(0x1F3C6), Emoji.fromCodePoint(0x1F3C2), Emoji.fromCodePoint(0x1F3CA),
            Emoji.fromCodePoint(0x1F3C4), Emoji.fromCodePoint(0x1F37C), Emoji.fromCodePoint(0x1F37B), Emoji.fromCodePoint(0x1F377),
            Emoji.fromCodePoint(0x1F355), Emoji.fromCodePoint(0x1F354), Emoji.fromCodePoint(0x1F356), Emoji.fromCodePoint(0x1F366),
            Emoji.fromCodePoint(0x1F382), Emoji.fromCodePoint(0x1F34A), Emoji.fromCodePoint(0x1F349), Emoji.fromCodePoint(0x1F34C)
    };
}
