/*
 * A final class with no members, holding no constants or behavior.
 */
package com.news.player.control;

public final class PlayerConstants {
}
