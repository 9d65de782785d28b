package com.renrolia.zombiesrevolution;

/**
 * The 22 achievements of the game, by id 0..21 (their names are string lines 54..75). unlocked is
 * saved in "game_data", viewed (seen on the achievements screen) in "system_data"; pending is
 * cleared by GameManager when an achievement is announced.
 */
final class Achievements {
    static final int COUNT = 22;

    static boolean[] unlocked = new boolean[COUNT];
    static boolean[] viewed = new boolean[COUNT];
    static boolean[] pending = new boolean[COUNT];
}
