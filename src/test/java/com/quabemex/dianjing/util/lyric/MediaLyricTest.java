/*
 * Checks that Lyric parses an LRC file into list, giving each line a fromTime in ms and its
 * content, and checks getNowSentenceIndex. parse() writes the text as UTF-8 to a fresh file in the
 * TemporaryFolder, which is deleted after each test, and builds a Lyric from it with a
 * PlayListItem.
 */
package com.quabemex.dianjing.util.lyric;

import static org.junit.Assert.assertEquals;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** LRC parsing and the lookup of the line playing at a time. */
@RunWith(RobolectricTestRunner.class)
public class MediaLyricTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Lyric parse(String text) throws Exception {
        File file = folder.newFile();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return new Lyric(file, new PlayListItem("歌", "http://x/1.lrc", 0, true));
    }

    @Test
    public void linesAreSortedByTimeAndSharedTagsRepeatTheText() throws Exception {
        // The ti and ar tags and the untagged line give no entries, so four lines remain.
        // [00:01.5] gives 1500 ms and [01:00.125] gives 60125 ms. A line with two time tags gives
        // one entry per tag with the same text, and the entries are sorted by time.
        Lyric lyric = parse("[ti:歌]\n[ar:人]\n[00:10.50]第二句\n[00:01.5][01:00.125]副歌\nno tag line\n[00:05]第一句\n");
        assertEquals(4, lyric.list.size());
        assertEquals(1500, lyric.list.get(0).fromTime);
        assertEquals("副歌", lyric.list.get(0).content);
        assertEquals(5000, lyric.list.get(1).fromTime);
        assertEquals(10500, lyric.list.get(2).fromTime);
        assertEquals(60125, lyric.list.get(3).fromTime);
        assertEquals("副歌", lyric.list.get(3).content);
    }

    @Test
    public void offsetMovesEveryLineEarlier() throws Exception {
        // An offset of 500 is subtracted from every time: 2000 gives 1500, and b at 200 ms is
        // expected as 0, not as -300.
        Lyric lyric = parse("[offset:500]\n[00:02.00]a\n[00:00.20]b\n");
        assertEquals(0, lyric.list.get(0).fromTime);
        assertEquals(1500, lyric.list.get(1).fromTime);
    }

    @Test
    public void timeLookupGivesTheLastLineStartedOrMinusOne() throws Exception {
        Lyric lyric = parse("[00:01.00]a\n[00:03.00]b\n[00:06.00]c\n");
        assertEquals(-1, lyric.getNowSentenceIndex(999));
        assertEquals(0, lyric.getNowSentenceIndex(1000));
        assertEquals(0, lyric.getNowSentenceIndex(2999));
        assertEquals(1, lyric.getNowSentenceIndex(3000));
        assertEquals(2, lyric.getNowSentenceIndex(600000));
    }

    @Test
    public void missingFileGivesNoLines() {
        // A missing file and a null url must not throw; the result is an empty list and index -1.
        Lyric lyric = new Lyric(new File(folder.getRoot(), "none.lrc"), new PlayListItem("x", null, 0, true));
        assertEquals(0, lyric.list.size());
        assertEquals(-1, lyric.getNowSentenceIndex(5000));
    }
}
