package com.fentedex.news.data;

/**
 * A dotted version name such as "2.10.1", compared part by part as numbers; missing or
 * non-numeric parts count as 0.
 */
public class Version implements Comparable<Version> {

    private final String name;

    public Version(String name, int index) {
        // A null name becomes empty, which compares equal to "0".
        this.name = name == null ? "" : name;
    }

    @Override
    public int compareTo(Version other) {
        // split takes a regex, so the dot is escaped; "2.10" splits into 2 and 10.
        String[] mine = name.split("\\.");
        String[] theirs = other.name.split("\\.");
        // Walks the longer list; "2.10" against "2.9.1" compares 10 with 9 and answers above.
        for (int i = 0; i < Math.max(mine.length, theirs.length); i++) {
            int diff = Integer.compare(part(mine, i), part(theirs, i));
            if (diff != 0) {
                return diff;
            }
        }
        return 0;
    }

    private static int part(String[] parts, int i) {
        try {
            // trim lets " 3" read as 3; a part past the end counts as 0, so "2" equals "2.0".
            return i < parts.length ? Integer.parseInt(parts[i].trim()) : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
