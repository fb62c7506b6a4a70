/*
 * Checks the city picker's rules on data and lookup. The bundled city list is read through
 * CityDbHelper's DAO, and CitySortAdapter maps a section letter to a list position.
 * CityFilterAdapter.matches is checked against a single City. The first two tests read the same
 * bundled list, while the third builds its City by hand with the city helper, so it needs no
 * database.
 */
package com.quabemex.dianjing.ui.searchcity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.quabemex.dianjing.ui.searchcity.citysidebar.db.City;
import com.quabemex.dianjing.ui.searchcity.citysidebar.db.CityDbHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** The city picker's rules: the bundled list, the A-Z sections and the text filter. */
@RunWith(RobolectricTestRunner.class)
public class LifeCityRulesTest {

    /**
     * The letter is the upper-cased first character of the pinyin, e.g. "beijing" gives "B"; the
     * id and the fifth field are fixed.
     */
    private static City city(String name, String pinyin, String py) {
        return new City("1", name, pinyin, py, "", pinyin.substring(0, 1).toUpperCase());
    }

    @Test
    public void bundledCitiesComeSortedByLetterThenPinyin() {
        List<City> cities = new CityDbHelper(RuntimeEnvironment.getApplication()).getCityDao().getAllCities();
        assertEquals(54, cities.size());
        // Compares the letter+pinyin strings of each neighbouring pair, so the list must be
        // ordered by letter first and pinyin second; equal neighbours pass because of <= 0.
        for (int i = 1; i < cities.size(); i++) {
            String a = cities.get(i - 1).getLetter() + cities.get(i - 1).getPinyin();
            String b = cities.get(i).getLetter() + cities.get(i).getPinyin();
            assertTrue(a + " before " + b, a.compareTo(b) <= 0);
        }
        assertEquals("安庆", cities.get(0).getCity());
        assertEquals("A", cities.get(0).getLetter());
    }

    @Test
    public void letterJumpsToTheFirstCityOfItsSectionOrReportsNone() {
        List<City> cities = new CityDbHelper(RuntimeEnvironment.getApplication()).getCityDao().getAllCities();
        CitySortAdapter adapter = new CitySortAdapter(RuntimeEnvironment.getApplication(), cities);
        assertEquals(0, adapter.getPositionForSection('A'));
        // B's position is confirmed as a section boundary: its city has letter B and the one
        // before it has letter A.
        int b = adapter.getPositionForSection('B');
        assertEquals("B", cities.get(b).getLetter());
        assertEquals("A", cities.get(b - 1).getLetter());
        // Letters with no cities give -2 rather than a position; E and V are expected to be absent
        // from the bundled list.
        assertEquals(-2, adapter.getPositionForSection('E'));
        assertEquals(-2, adapter.getPositionForSection('V'));
    }

    @Test
    public void filterMatchesNamePinyinPrefixOrInitials() {
        City beijing = city("北京", "beijing", "bj");
        // The name matches on any substring and the pinyin only as a prefix ("jing" fails).
        // Initials match without regard to case, input is trimmed, and blank input matches
        // nothing.
        assertTrue(CityFilterAdapter.matches(beijing, "北"));
        assertTrue(CityFilterAdapter.matches(beijing, "京"));
        assertTrue(CityFilterAdapter.matches(beijing, "bei"));
        assertTrue(CityFilterAdapter.matches(beijing, "BJ"));
        assertTrue(CityFilterAdapter.matches(beijing, " beijing "));
        assertFalse(CityFilterAdapter.matches(beijing, "jing"));
        assertFalse(CityFilterAdapter.matches(beijing, "上"));
        assertFalse(CityFilterAdapter.matches(beijing, "  "));
    }
}
