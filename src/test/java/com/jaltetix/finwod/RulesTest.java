package com.jaltetix.finwod;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.jaltetix.finwod.util.HttpUtils;
import com.jaltetix.finwod.util.TimeUtil;
import com.jaltetix.finwod.util.Utils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class RulesTest extends SiteTestBase {

    @Test
    public void httpUtilsLeavesOutNullValuesAndThrowsOnFailure() throws Exception {
        Map<String, String> query = new HashMap<>();
        query.put("type", "image");
        query.put("pageNo", "1");
        query.put("keyword", null);
        assertEquals(8, new JSONArray(HttpUtils.get(Config.getSearchUrl(), query)).length());
        query.put("keyword", "花");
        assertEquals("荷花", new JSONArray(HttpUtils.get(Config.getSearchUrl(), query)).getJSONObject(0).getString("name"));
        try {
            HttpUtils.get(Config.getWordsViewUrl() + "?id=999");
            fail("404 must throw");
        } catch (IOException expected) {
        }
        site.stop();
        try {
            HttpUtils.post(Config.getAddCommentUrl(), query);
            fail("a closed port must throw");
        } catch (IOException expected) {
        } finally {
            site.start(0);
        }
    }

    @Test
    public void getRandomsGivesAPermutation() {
        for (int run = 0; run < 20; run++) {
            int[] randoms = Utils.getRandoms(9);
            Arrays.sort(randoms);
            assertArrayEquals(new int[] { 0, 1, 2, 3, 4, 5, 6, 7, 8 }, randoms);
        }
    }

    @Test
    public void getMinValueGivesIndexOfShortestColumn() {
        assertEquals(1, Utils.getMinValue(new int[] { 540, 120, 300 }));
        assertEquals(2, Utils.getMinValue(new int[] { 540, 120, 90 }));
        assertEquals(0, Utils.getMinValue(new int[] { 0, 0, 0 }));
    }

    @Test
    public void fileNamesAreFlatAndDifferForSmallAndBig() {
        String big = Utils.convertUrlToFileName("/p/1.jpg");
        String small = Utils.convertUrlToFileName(Utils.toSmallUrl("/p/1.jpg"));
        assertNotEquals(big, small);
        assertFalse(big.contains("/") || small.contains("/"));
        assertNotEquals(Utils.convertUrlToFileName("/p/1_s.jpg"), Utils.convertUrlToFileName("/p_1_s.jpg"));
    }

    @Test
    public void imageCacheKeepsTheNewestFifty() throws Exception {
        for (int i = 0; i < 51; i++) {
            ImageCache.addImageInfo(new ImageInfo(new JSONObject().put("id", String.valueOf(i))));
        }
        assertEquals(50, ImageCache.getImageList().size());
        assertEquals("1", ImageCache.getImageList().get(0).getId());
        assertEquals("50", ImageCache.getImageList().get(49).getId());
    }

    @Test
    public void timeUtilRanges() {
        long now = System.currentTimeMillis() / 1000;
        assertEquals("刚刚", TimeUtil.converTime(now - 30));
        assertEquals("2分钟前", TimeUtil.converTime(now - 150));
        assertEquals("2小时前", TimeUtil.converTime(now - 7300));
        assertEquals("1天前", TimeUtil.converTime(now - 86500));
        assertTrue(TimeUtil.converTime(now - 3 * 86400).matches("\\d\\d-\\d\\d \\d\\d:\\d\\d"));
    }
}
