/*
 * Reads an LRC file as UTF-8 and turns every timed line into Sentence entries, sorted by start
 * time in milliseconds. The constructor reads the whole file into one string and hands it to
 * parse. parse first applies the offset tag and then expands each line's leading time tags.
 * getNowSentenceIndex scans the sorted list to find which sentence a playback time falls in. A
 * read failure is only logged, and list is left empty.
 */
package com.quabemex.dianjing.util.lyric;

import com.quabemex.dianjing.util.LogUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 解析LRC歌词文件，按时间排序成句子列表
 */
public class Lyric {

    private static final String TAG = "Lyric";
    // [mm:ss], [mm:ss.x], [mm:ss.xx], [mm:ss.xxx]
    private static final Pattern TIME_TAG = Pattern.compile("\\[(\\d{1,3}):(\\d{1,2})(?:[.:](\\d{1,3}))?\\]");
    private static final Pattern OFFSET_TAG = Pattern.compile("\\[offset:\\s*([+-]?\\d+)\\]", Pattern.CASE_INSENSITIVE);

    /** 按开始时间排好序的歌词句子 */
    public List<Sentence> list = new ArrayList<Sentence>();

    private PlayListItem info;

    public Lyric(File file, PlayListItem info) {
        this.info = info;
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "utf-8"));
            StringBuilder text = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                text.append(line).append('\n');
            }
            parse(text.toString());
        } catch (IOException e) {
            LogUtil.e(TAG, e);
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                }
            }
        }
    }

    private void parse(String content) {
        long offset = 0;
        Matcher offsetMatcher = OFFSET_TAG.matcher(content);
        // Only the first offset tag found anywhere in the file counts, and it shifts every
        // sentence.
        if (offsetMatcher.find()) {
            offset = Long.parseLong(offsetMatcher.group(1));
        }
        for (String line : content.split("\n")) {
            line = line.trim();
            // 一行可以带多个时间标签，共用同一句文字
            List<Long> times = new ArrayList<Long>();
            Matcher m = TIME_TAG.matcher(line);
            int textStart = 0;
            // Only tags packed at the start of the line count, because each must begin where the
            // previous one ended; a tag inside the text stays part of the text. A line with no
            // leading time tag adds nothing.
            while (m.find() && m.start() == textStart) {
                long ms = Long.parseLong(m.group(1)) * 60000 + Long.parseLong(m.group(2)) * 1000;
                String fraction = m.group(3);
                if (fraction != null) {
                    // .5 = 500ms, .25 = 250ms, .125 = 125ms
                    ms += Long.parseLong(fraction) * (fraction.length() == 1 ? 100 : fraction.length() == 2 ? 10 : 1);
                }
                // offset为正时歌词提前
                times.add(Math.max(0, ms - offset));
                textStart = m.end();
            }
            String text = line.substring(textStart).trim();
            for (Long time : times) {
                list.add(new Sentence(time, text));
            }
        }
        // Sorting is needed because one line can carry several times. Collections.sort is stable,
        // so sentences with equal times keep their file order.
        Collections.sort(list, new Comparator<Sentence>() {
            @Override
            public int compare(Sentence a, Sentence b) {
                return Long.compare(a.fromTime, b.fromTime);
            }
        });
    }

    /**
     * 给定播放时间(毫秒)所在的句子索引；第一句之前为-1
     */
    public int getNowSentenceIndex(long time) {
        int index = -1;
        // Relies on list being sorted and stops at the first later sentence. With starts 0, 5000
        // and 9000, time 6000 gives 1; an empty list gives -1.
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).fromTime <= time) {
                index = i;
            } else {
                break;
            }
        }
        return index;
    }

    /** 一句歌词 */
    public static class Sentence {
        public final long fromTime;
        public final String content;

        public Sentence(long fromTime, String content) {
            this.fromTime = fromTime;
            this.content = content;
        }
    }
}
