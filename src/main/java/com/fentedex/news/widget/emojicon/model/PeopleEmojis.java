/*
 * Fixed table of 103 Emoji values, 100 from supplementary code points and 3 from single chars,
 * built once when the class loads and shared by every EmojiSelectLayout.
 */
package com.fentedex.news.widget.emojicon.model;

/**
 * People
 */
public final class PeopleEmojis {

    /**
     * These come first in the merged list EmojiSelectLayout builds, so they fill positions 0 to
     * 102: pages 0 to 4 completely at 20 per page, then cells 0 to 2 of page 5. Arrays.asList
     * wraps this array without copying and addAll copies its element references into a new list,
     * so the picker holds these same Emoji objects while later changes to array slots would not
     * reach it. Any change in length here moves every animal and activity emoji that follows, and
     * with the other two tables the total of 176 gives ceil(176 / 20) = 9 pages.
     */
    public static final Emoji[] emojis = {
            Emoji.fromCodePoint(0x1F604), Emoji.fromCodePoint(0x1F603), Emoji.fromCodePoint(0x1F600), Emoji.fromCodePoint(0x1F60A),
            Emoji.fromCodePoint(0x1F609), Emoji.fromCodePoint(0x1F60D), Emoji.fromCodePoint(0x1F618), Emoji.fromCodePoint(0x1F61A),
            Emoji.fromCodePoint(0x1F617), Emoji.fromCodePoint(0x1F619), Emoji.fromCodePoint(0x1F61C), Emoji.fromCodePoint(0x1F61D),
            Emoji.fromCodePoint(0x1F61B), Emoji.fromCodePoint(0x1F633), Emoji.fromCodePoint(0x1F601), Emoji.fromCodePoint(0x1F614),
            Emoji.fromCodePoint(0x1F60C), Emoji.fromCodePoint(0x1F612), Emoji.fromCodePoint(0x1F61E), Emoji.fromCodePoint(0x1F623),
            Emoji.fromCodePoint(0x1F622), Emoji.fromCodePoint(0x1F602), Emoji.fromCodePoint(0x1F62D), Emoji.fromCodePoint(0x1F62A),
            Emoji.fromCodePoint(0x1F625), Emoji.fromCodePoint(0x1F630), Emoji.fromCodePoint(0x1F605), Emoji.fromCodePoint(0x1F613),
            Emoji.fromCodePoint(0x1F629), Emoji.fromCodePoint(0x1F62B), Emoji.fromCodePoint(0x1F628), Emoji.fromCodePoint(0x1F631),
            Emoji.fromCodePoint(0x1F620), Emoji.fromCodePoint(0x1F621), Emoji.fromCodePoint(0x1F624), Emoji.fromCodePoint(0x1F616),
            Emoji.fromCodePoint(0x1F606), Emoji.fromCodePoint(0x1F60B), Emoji.fromCodePoint(0x1F637), Emoji.fromCodePoint(0x1F60E),
            Emoji.fromCodePoint(0x1F634), Emoji.fromCodePoint(0x1F635), Emoji.fromCodePoint(0x1F632), Emoji.fromCodePoint(0x1F61F),
            Emoji.fromCodePoint(0x1F626), Emoji.fromCodePoint(0x1F627), Emoji.fromCodePoint(0x1F608), Emoji.fromCodePoint(0x1F47F),
            Emoji.fromCodePoint(0x1F62E), Emoji.fromCodePoint(0x1F62C), Emoji.fromCodePoint(0x1F610), Emoji.fromCodePoint(0x1F615),
            Emoji.fromCodePoint(0x1F62F), Emoji.fromCodePoint(0x1F636), Emoji.fromCodePoint(0x1F607), Emoji.fromCodePoint(0x1F60F),
            Emoji.fromCodePoint(0x1F611), Emoji.fromCodePoint(0x1F46E), Emoji.fromCodePoint(0x1F476), Emoji.fromCodePoint(0x1F47D),
            Emoji.fromCodePoint(0x1F4A9), Emoji.fromCodePoint(0x1F4A4), Emoji.fromCodePoint(0x1F4A8), Emoji.fromCodePoint(0x1F442),
            Emoji.fromCodePoint(0x1F440), Emoji.fromCodePoint(0x1F443), Emoji.fromCodePoint(0x1F444), Emoji.fromCodePoint(0x1F44D),
            Emoji.fromCodePoint(0x1F44E), Emoji.fromCodePoint(0x1F44C), Emoji.fromCodePoint(0x1F44A), Emoji.fromChar('\u270A'),
            Emoji.fromChar('\u270C'), Emoji.fromCodePoint(0x1F44B), Emoji.fromChar('\u270B'), Emoji.fromCodePoint(0x1F450),
            Emoji.fromCodePoint(0x1F64C), Emoji.fromCodePoint(0x1F64F), Emoji.fromCodePoint(0x1F44F), Emoji.fromCodePoint(0x1F4AA),
            Emoji.fromCodePoint(0x1F3C3), Emoji.fromCodePoint(0x1F483), Emoji.fromCodePoint(0x1F46B), Emoji.fromCodePoint(0x1F46A),
            Emoji.fromCodePoint(0x1F46C), Emoji.fromCodePoint(0x1F46D), Emoji.fromCodePoint(0x1F48F), Emoji.fromCodePoint(0x1F491),
            Emoji.fromCodePoint(0x1F451), Emoji.fromCodePoint(0x1F460), Emoji.fromCodePoint(0x1F454), Emoji.fromCodePoint(0x1F457),
            Emoji.fromCodePoint(0x1F456), Emoji.fromCodePoint(0x1F459), Emoji.fromCodePoint(0x1F453), Emoji.fromCodePoint(0x1F484),
            Emoji.fromCodePoint(0x1F494), Emoji.fromCodePoint(0x1F497), Emoji.fromCodePoint(0x1F493), Emoji.fromCodePoint(0x1F498),
            Emoji.fromCodePoint(0x1F48B), Emoji.fromCodePoint(0x1F48D), Emoji.fromCodePoint(0x1F48E)
    };
}
